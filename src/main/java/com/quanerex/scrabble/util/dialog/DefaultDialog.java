/*
 * Builds the app's standard dialog from one layout: a title, then either a text message or a
 * custom content view, then either up to three standard buttons or a custom buttons view. A caller
 * stores text, listeners and optional custom views on the Builder and then calls create().
 * create() sets the layout, sizes the window from the display metrics and wires each button to its
 * DialogInterface listener. The dialog object is made when the Builder is constructed, so
 * getDialog() returns the same instance before and after create(). When built from a
 * MyBaseActivity, the dialog registers itself with that activity on construction and unregisters
 * in onStop().
 */
package com.quanerex.scrabble.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StyleRes;

import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.util.CrashlyticsUtils;
import com.quanerex.scrabble.util.MyBaseActivity;

import java.util.Map;

public class DefaultDialog extends Dialog
{
    /**
     * Share of the display the window may take in height; both getContentMaximumHeight and
     * resizeHeight apply it.
     */
    public static final float HEIGHT_RATIO = 0.95F;
    /**
     * Log tag used by setTitle when it records each dialog build.
     */
    public static final String TAG = "CW_DefaultDialog";
    /**
     * Share of the shorter display side used as the window width by resizeWidth, and as the base
     * of the content width limit here and in DialogCustomContentButton.
     */
    public static final float WIDTH_RATIO = 0.95F;
    public Type _type = Type.Other;
    private Resources _res;
    /**
     * Null unless the dialog was built from a MyBaseActivity, which is why onStop checks it before
     * unregistering.
     */
    private MyBaseActivity _activity;

    /*---------------------------------------------------------------------------------------------
     |  Method:    getContentMaximumHeight
     |  Purpose:   Calculate the maximum height of the content area, leaving room for the title,
     |             the buttons and the content padding.
     +------------------------------------------------------------------------------------------ */

    public int getContentMaximumHeight(boolean is_portrait)
    {
        int maxHeight;

        int screen_height, screen_width;
        screen_height = _res.getDisplayMetrics().heightPixels;
        screen_width = _res.getDisplayMetrics().widthPixels;

        // The flag picks the side: portrait takes the longer display side as the height and
        // landscape the shorter. Example: metrics of 1080x1920 give 1920 for portrait and 1080 for
        // landscape.
        if (is_portrait)
        {
            maxHeight = Math.max(screen_height, screen_width);
        }
        else
        {
            maxHeight = Math.min(screen_height, screen_width);
        }

        // Example: 1920 * 0.95 = 1824 pixels before the title, the buttons, the border and the
        // padding are taken off.
        float maxHeightForContent = maxHeight * HEIGHT_RATIO;
        // Unspecified specs measure the title and button areas at their natural size, so their
        // heights are what they would take with no limit.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // These views exist only after create() has called setContentView, so this method must be
        // called after create().
        LinearLayout view_title_area = findViewById(R.id.dialog_title_area);
        LinearLayout view_buttons_area = findViewById(R.id.dialog_buttons_area);

        view_title_area.measure(widthSpec, heightSpec);
        view_buttons_area.measure(widthSpec, heightSpec);

        maxHeightForContent -= view_title_area.getMeasuredHeight();
        maxHeightForContent -= view_buttons_area.getMeasuredHeight();

        // Padding is subtracted twice because it sits both above and below the content.
        maxHeightForContent -= /*border_height*/1;
        maxHeightForContent -= 2 * _res.getDimensionPixelSize(R.dimen.default_dialog_content_padding);

        // Example: 1824 - 120 (title) - 150 (buttons) - 1 - 2*24 (padding) = 1505 pixels.
        return (int) maxHeightForContent;
    }

    /*---------------------------------------------------------------------------------------------
     |  Method:    getContentMaximumWidth
     |  Purpose:   Calculate the maximum size of the content area
     +------------------------------------------------------------------------------------------ */

    public int getContentMaximumWidth()
    {
        // Uses the shorter side in either orientation, the same as resizeWidth, so the limit does
        // not change after rotation. Example: 1080x1920 gives 1080 * 0.95 = 1026, minus twice the
        // padding.
        int maxWidth = Math.min(_res.getDisplayMetrics().heightPixels, _res.getDisplayMetrics().widthPixels);

        float maxWidthForContent = maxWidth * WIDTH_RATIO;

        maxWidthForContent -= 2 * _res.getDimensionPixelSize(R.dimen.default_dialog_content_padding);

        return (int) maxWidthForContent;
    }

    /*---------------------------------------------------------------------------------------------
     |  Method:    onStop
     |  Purpose:   Make sure that the activity no longer keeps a reference to the dialog
     |             after it has been dismissed.
     |  Post:      This dialog is removed from the activity's cached dialogs.
     +------------------------------------------------------------------------------------------ */

    @Override
    protected void onStop()
    {
        // After the base stop, the activity's cache drops this dialog, undoing the cacheDialog
        // call made in the activity constructor.
        super.onStop();

        if (_activity != null)
        {
            _activity.removeDialog(this);
        }
    }

    /*---------------------------------------------------------------------------------------------
     |  Method:    resizeHeight
     |  Purpose:   The height will be 0.95 times the size of the screen, unless the actual height
     |             is smaller than that.
     +------------------------------------------------------------------------------------------ */

    public void resizeHeight()
    {
        WindowManager.LayoutParams params;

        // This only lowers the height. WRAP_CONTENT and MATCH_PARENT are negative constants, so
        // the cap applies only when a pixel height above 95% of the display is already set.
        // Example: a height of 2000 on a 1920 display becomes 1824.
        params = this.getWindow().getAttributes();

        if (params.height > _res.getDisplayMetrics().heightPixels * HEIGHT_RATIO)
        {
            params.height = (int) (_res.getDisplayMetrics().heightPixels * HEIGHT_RATIO);
        }

        // The attributes must be written back with setAttributes for the window to apply the
        // change.
        this.getWindow().setAttributes(params);
    }

    /*---------------------------------------------------------------------------------------------
     |  Method:    resizeWidth
     |  Purpose:   The width will be 0.95 times the size of the screen
     +------------------------------------------------------------------------------------------ */

    public void resizeWidth()
    {
        WindowManager.LayoutParams params;

        params = this.getWindow().getAttributes();

        // Unlike resizeHeight, this assigns without a check. The width becomes 95% of the shorter
        // side, e.g. 1026 on a 1080x1920 display, so the dialog keeps one width when the device
        // rotates.
        params.width = (int) (Math.min(_res.getDisplayMetrics().widthPixels, _res.getDisplayMetrics().heightPixels) * WIDTH_RATIO);

        this.getWindow().setAttributes(params);
    }

    // if theme is not used, then the dialog will have default title bar
    private DefaultDialog(Context context)
    {
        super(context);
        _res = context.getResources();
    }

    /**
     * Used by Builder(Context). _activity stays null, so onStop does no unregistering.
     */
    private DefaultDialog(Context context, @StyleRes int theme)
    {
        super(context, theme);
        _res = context.getResources();
    }

    private DefaultDialog(MyBaseActivity activity, @StyleRes int theme)
    {
        // Registration happens inside the constructor, so every dialog built through
        // Builder(MyBaseActivity) is cached even if create() or show() is never called.
        super(activity, theme);

        _activity = activity;
        _res = activity.getResources();

        // put this dialog in the list of cached dialogs of the activity so they can be removed when we leave such activity
        activity.cacheDialog(this);
    }

    /*---------------------------------------------------------------------------------------------
     |  Class:   DefaultDialog.BUILDER
     |  Purpose: The builder allows you to create different combinations of dialogs.
     |           This builder contains several variables for the definition of any dialog possible. At the
     |           same time, the selection of what variable is not required is easy.
     |
     |           To create a dialog, you just have to call the builder and select what feature you
     |           may need, at the end you use create() and a dialog will be returned.
     |
     |           Make sure you pass the activity to use it with this builder
     |
     +------------------------------------------------------------------------------------------ */

    public static class Builder
    {
        /**
         * Holds the application context when the builder is made from an activity. It is used only
         * inside create(), to make views and read the display density.
         */
        private Context _context;
        /**
         * Created by the constructor, so the setters only store values and create() fills in this
         * existing instance.
         */
        private DefaultDialog _dialog;

        private String _title;
        private String _message;
        private String _affirmtiveButtonText;
        private String _dismissiveButtonText;
        private String _neutralButtonText;
        private DialogInterface.OnClickListener _affirmtiveButtonOnClickListener;
        private DialogInterface.OnClickListener _dismissiveButtonOnClickListener;
        private DialogInterface.OnClickListener _neutralButtonOnClickListener;
        /**
         * Called on a long press of the affirmative button with BUTTON_POSITIVE; it uses the same
         * listener type as clicks.
         */
        private DialogInterface.OnClickListener _affirmativeButtonOnLongClickListener;
        private View _customContentView;
        private View _customButtonsView;
        /**
         * Keyed by button id. Each key must match a string tag inside _customButtonsView.
         */
        private Map<Integer, DialogInterface.OnClickListener> _buttonOnClickListeners;

        /*-----------------------------------------------------------------------------------------
         |  Method:    Builder
         |  Purpose:   Creating a dialog using a context activity (not MyBaseActivity)
         |
         |  Pre:      If you pass an activity that does not extend MyBaseActivity, then that dialog
         |             will not remove automatically when leaving the activity.
         +---------------------------------------------------------------------------------------- */

        public Builder(Context context)
        {
            _context = context;
            _dialog = new DefaultDialog(_context, R.style.DefaultDialog);
        }

        /*-----------------------------------------------------------------------------------------
         |  Method:    Builder
         |  Purpose:   Creating a dialog from a MyBaseActivity.
         +---------------------------------------------------------------------------------------- */

        public Builder(MyBaseActivity activity)
        {
            // The activity itself goes to the dialog so the dialog is cached and later
            // unregistered, while the builder keeps the application context for the views it
            // creates.
            _context = activity.getApplicationContext();
            _dialog = new DefaultDialog(activity, R.style.DefaultDialog);
        }

        /*-----------------------------------------------------------------------------------------
         |  Method:    create
         |  Purpose:   Pack all the dialog together to build what it was ordered.
         |
         |  Post:      If there were no buttons or no buttons set, then the buttons will be hidden.
         +---------------------------------------------------------------------------------------- */

        public DefaultDialog create()
        {
            // The layout must be set first, because every findViewById below and both resize
            // methods read views or window attributes from it.
            _dialog.setContentView(R.layout.dialog_default);

            ((TextView) (_dialog.findViewById(R.id.dialog_title))).setText(_title);
            ((TextView) (_dialog.findViewById(R.id.dialog_message))).setText(_message);

            final Button affirmative_button = _dialog.findViewById(R.id.dialog_affirmtive_button);
            final Button dismissive_button = _dialog.findViewById(R.id.dialog_dismissive_button);
            final Button neutral_button = _dialog.findViewById(R.id.dialog_neutral_button);

            // The height is capped and the width fixed before any custom views are added.
            _dialog.resizeHeight();
            _dialog.resizeWidth();

            // Custom content replaces the text message, which is hidden even if setMessage was
            // called.
            if (_customContentView != null)
            {
                _dialog.findViewById(R.id.dialog_message).setVisibility(View.GONE);

                String model = android.os.Build.MODEL;

                // This is a substring match on the device model string, so any model whose name
                // contains one of these values gets the extra view.
                if (model.contains("SM-T87") || model.contains("SM-T97") || model.contains("SM-A13")
                        || model.contains("SM-A73"))
                {
                    // on these models an empty 160dp high view is appended to the custom content
                    View view = new View(_context);

                    final float scale = _context.getResources().getDisplayMetrics().density;
                    // Converts 160dp to pixels; e.g. a density of 2.0 gives a view 320 pixels high
                    // and 1 pixel wide.
                    int pixels = (int) (160 * scale);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, pixels);
                    view.setLayoutParams(params);

                    // The cast fails when the custom content is not a ViewGroup. The exception is
                    // logged, and the content is still added without the extra view.
                    try
                    {
                        ViewGroup view_juniper = (ViewGroup) _customContentView;
                        view_juniper.addView(view);
                    }
                    catch (Exception e)
                    {
                        CrashlyticsUtils.logException(e);
                    }
                }

                LinearLayout.LayoutParams params;
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout content_area = _dialog.findViewById(R.id.dialog_content_area);
                // MATCH_PARENT width lets the custom content fill the content area, while
                // WRAP_CONTENT lets its height follow the content.
                content_area.addView(_customContentView, params);
            }

            // Custom buttons hide the built-in button row and go into the buttons area instead, so
            // any standard button text or listeners set on the builder are ignored.
            if (_customButtonsView != null)
            {
                _dialog.findViewById(R.id.dialog_buttons_wrapper).setVisibility(View.GONE);

                LinearLayout.LayoutParams params;
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout content_area = _dialog.findViewById(R.id.dialog_buttons_area);
                content_area.addView(_customButtonsView, params);

                // Each key is turned into a string tag, e.g. key 1 finds the view tagged "1". A
                // click on that view passes the dialog and the same key to the mapped listener.
                for (final Map.Entry<Integer, DialogInterface.OnClickListener> entry : _buttonOnClickListeners.entrySet())
                {
                    View button = _customButtonsView.findViewWithTag(String.valueOf(entry.getKey()));

                    button.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            entry.getValue().onClick(_dialog, entry.getKey());
                        }
                    });

                }
            }
            else
            {
                // A button appears only if its text was set; a null listener leaves it visible
                // with no click handler from the builder. None of these handlers dismisses the
                // dialog, so a listener must call dismiss itself.
                if (_affirmtiveButtonText != null)
                {
                    affirmative_button.setText(_affirmtiveButtonText);

                    if (_affirmtiveButtonOnClickListener != null)
                    {
                        affirmative_button.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                _affirmtiveButtonOnClickListener.onClick(_dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
                    }

                    if (_affirmativeButtonOnLongClickListener != null)
                    {
                        affirmative_button.setOnLongClickListener(new View.OnLongClickListener()
                        {
                            @Override
                            public boolean onLongClick(View view)
                            {
                                _affirmativeButtonOnLongClickListener.onClick(_dialog, DialogInterface.BUTTON_POSITIVE);
                                // Returning true consumes the long press, so the normal click
                                // listener does not also fire.
                                return true;
                            }
                        });

                    }

                }
                else
                {
                    affirmative_button.setVisibility(View.GONE);
                }

                if (_dismissiveButtonText != null)
                {
                    dismissive_button.setText(_dismissiveButtonText);

                    if (_dismissiveButtonOnClickListener != null)
                    {
                        dismissive_button.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                _dismissiveButtonOnClickListener.onClick(_dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
                    }
                }
                else
                {
                    dismissive_button.setVisibility(View.GONE);
                }

                if (_neutralButtonText != null)
                {
                    neutral_button.setText(_neutralButtonText);

                    if (_neutralButtonOnClickListener != null)
                    {
                        neutral_button.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                _neutralButtonOnClickListener.onClick(_dialog, DialogInterface.BUTTON_NEUTRAL);
                            }
                        });
                    }
                }
                else
                {
                    neutral_button.setVisibility(View.GONE);
                }

                // With no standard button text at all, the whole buttons area is hidden rather
                // than just the three buttons.
                if (_affirmtiveButtonText == null && _dismissiveButtonText == null && _neutralButtonText == null)
                {
                    _dialog.findViewById(R.id.dialog_buttons_area).setVisibility(View.GONE);
                }

                // Only plain title-and-message dialogs get here. The window and each area switch
                // to WRAP_CONTENT, so a short message gives a narrow dialog instead of the width
                // set by resizeWidth.
                if (_customContentView == null && _customButtonsView == null)
                {
                    WindowManager.LayoutParams window_params;

                    window_params = _dialog.getWindow().getAttributes();
                    window_params.width = WindowManager.LayoutParams.WRAP_CONTENT;

                    _dialog.getWindow().setAttributes(window_params);

                    // TITLE
                    LinearLayout view_title_area = _dialog.findViewById(R.id.dialog_title_area);

                    LinearLayout.LayoutParams params_title_area;
                    // The cast requires the parent of each area to be a LinearLayout; otherwise it
                    // throws ClassCastException.
                    params_title_area = (LinearLayout.LayoutParams) view_title_area.getLayoutParams();
                    params_title_area.width = LinearLayout.LayoutParams.WRAP_CONTENT;

                    view_title_area.setLayoutParams(params_title_area);

                    // CONTENT
                    LinearLayout view_content_area = _dialog.findViewById(R.id.dialog_content_area);

                    LinearLayout.LayoutParams params_content_area;
                    params_content_area = (LinearLayout.LayoutParams) view_content_area.getLayoutParams();
                    params_content_area.width = LinearLayout.LayoutParams.WRAP_CONTENT;

                    view_content_area.setLayoutParams(params_content_area);

                    // MESSAGE
                    TextView view_message = _dialog.findViewById(R.id.dialog_message);

                    LinearLayout.LayoutParams parms_message;
                    parms_message = (LinearLayout.LayoutParams) view_message.getLayoutParams();
                    parms_message.width = LinearLayout.LayoutParams.WRAP_CONTENT;

                    view_message.setLayoutParams(parms_message);

                    // BUTTONS
                    LinearLayout view_buttons_area = _dialog.findViewById(R.id.dialog_buttons_area);

                    LinearLayout.LayoutParams params_buttons_area;
                    params_buttons_area = (LinearLayout.LayoutParams) view_buttons_area.getLayoutParams();
                    params_buttons_area.width = LinearLayout.LayoutParams.WRAP_CONTENT;

                    view_buttons_area.setLayoutParams(params_buttons_area);

                }
            }

            // Returns the same instance that getDialog() gives; create() does not show it.
            return _dialog;
        }

        /*-----------------------------------------------------------------------------------------
         |  Method:    getDialog
         |  Purpose:   Return the dialog instance
         +---------------------------------------------------------------------------------------- */

        public DefaultDialog getDialog()
        {
            // Before create() this dialog has no content view yet.
            return _dialog;
        }

        public Builder setAffirmativeButtonLongClickListener(DialogInterface.OnClickListener listener)
        {
            _affirmativeButtonOnLongClickListener = listener;
            return this;
        }

        /**
         * A null text hides the affirmative button in create(), whatever listener is passed.
         */
        public Builder setAffirmtiveButton(String text, DialogInterface.OnClickListener listener)
        {
            _affirmtiveButtonOnClickListener = listener;
            _affirmtiveButtonText = text;
            return this;
        }

        public Builder setCustomDialogContentButton(DialogCustomContentButton object_custom)
        {
            // Only the parts the object provides are copied, so a missing part leaves any earlier
            // value on the builder in place.
            if (object_custom.hasCustomContent())
            {
                _customContentView = object_custom.getCustomContentView();
            }

            if (object_custom.hasCustomButton())
            {
                _customButtonsView = object_custom.getCustomButtonsView();
                // The listener map is taken together with the buttons view, and create() reads
                // every entry of it.
                _buttonOnClickListeners = object_custom.getButtonOnClickListeners();
            }

            return this;
        }

        public Builder setDismissiveButton(String text, DialogInterface.OnClickListener listener)
        {
            _dismissiveButtonOnClickListener = listener;
            _dismissiveButtonText = text;
            return this;
        }

        public Builder setMessage(String message)
        {
            _message = message;
            return this;
        }

        public Builder setNeutralButton(String neutral_button, DialogInterface.OnClickListener on_click_listener)
        {
            _neutralButtonOnClickListener = on_click_listener;
            _neutralButtonText = neutral_button;
            return this;
        }

        public Builder setTitle(String title)
        {
            // Each title is logged to Crashlytics at INFO level under TAG before it is stored.
            CrashlyticsUtils.log(Log.INFO, TAG, "Build Dialog: " + title);

            _title = title;
            return this;
        }
    }

    /**
     * Values a caller can put in _type; this class itself leaves it at Other.
     */
    public enum Type
    {
        Other, Swap, Bag
    }

}
