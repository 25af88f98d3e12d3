/*
 * Styled dialog that is built through its nested Builder. `build()` fills a fixed layout, either
 * embeds a `BaseDialog`'s views or sets up up to three standard buttons, and sizes the window to
 * 95% of the screen. Every button click goes through `runAnswer`, which logs the answer under the
 * dialog's label before calling the listener. It also survives a listener that throws by logging
 * the failure and dismissing. `onStart` and `onStop` log each showing, report it to the owning
 * activity when there is one, and track whether any answer was given. The listener setters are
 * overridden so that callback exceptions are logged instead of propagating.
 */
package dialog;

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

import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.util.MyBaseActivity;

import app.support.CrashLogger;
import game.PromptManager;

import java.util.Map;

public class DefaultDialog extends Dialog {

    private static final String TAG = "CW_DefaultDialog";
    private MyBaseActivity activity;
    private Resources resources;
    /**
     * Starts as `Other`; callers may reassign it to tell `Swap` and `Bag` dialogs apart.
     */
    public DialogType type;
    /**
     * Name used in every log line. It defaults to "?" until `build()` sets it.
     */
    private String label;
    /**
     * Set by `recordAnswer`, reset by `onStart`, and read by `onStop` to flag a dialog that closed
     * without an answer.
     */
    private boolean answered;

    /**
     * Collects settings in fields and applies all of them in `build()`. The dialog itself is
     * created in the constructor, so `getDialog()` returns the same instance before and after
     * building.
     */
    public static class Builder {
        private Context context;
        private DefaultDialog dialog;
        private String label;
        private OnClickListener affirmativeListener;
        private OnClickListener affirmativeLongClickListener;
        private OnClickListener dismissiveListener;
        private OnClickListener neutralListener;
        private String title;
        private String message;
        private String affirmativeText;
        private String dismissiveText;
        private String neutralText;
        private View contentView;
        private View buttonsView;
        private Map buttonMap;

        public Builder(Context context) {
            this.context = context;
            dialog = new DefaultDialog(context, R.style.DefaultDialog);
        }

        /**
         * The builder keeps the application context for creating views, while the dialog receives
         * the activity itself. That lets it report showings through `onDialogShown` and
         * `onDialogHidden`.
         */
        public Builder(MyBaseActivity activity) {
            context = activity.getApplicationContext();
            dialog = new DefaultDialog(activity, R.style.DefaultDialog);
        }

        /**
         * Produces a log description: the view's resource entry name when it has an id, otherwise
         * "button N", plus its text in brackets for a TextView. Any lookup failure is recorded,
         * and whatever was built so far is returned.
         */
        private static String describeButton(View view, int buttonIndex) {
            String buttonDesc = "button " + buttonIndex;
            try {
                if (view.getId() != View.NO_ID) {
                    buttonDesc = view.getResources().getResourceEntryName(view.getId());
                }
                if (view instanceof TextView) {
                    buttonDesc += " [" + ((TextView) view).getText() + "]";
                }
            } catch (Exception e) {
                CrashLogger.recordError(e);
            }
            return buttonDesc;
        }

        /**
         * Order matters here. `setContentView` must run before any `findViewById`, and the size
         * limits are applied before the wrap-content branch at the end, which can override the
         * width.
         */
        public DefaultDialog build() {
            // When no label is set, the title labels the log lines instead.
            dialog.label = label != null ? label : title;
            dialog.setContentView(R.layout.dialog_default);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
            Button affirmativeButton = (Button) dialog.findViewById(R.id.dialog_affirmtive_button);
            Button dismissiveButton = (Button) dialog.findViewById(R.id.dialog_dismissive_button);
            Button neutralButton = (Button) dialog.findViewById(R.id.dialog_neutral_button);
            dialog.limitHeight();
            dialog.limitWidth();
            // Custom content takes the place of the plain message text, which is hidden.
            if (contentView != null) {
                dialog.findViewById(R.id.dialog_message).setVisibility(View.GONE);
                String model = Build.MODEL;
                // Some Samsung models get an extra 160dp spacer below the custom content
                if (model.contains("SM-T87") || model.contains("SM-T97") || model.contains("SM-A13") || model.contains("SM-A73")) {
                    View viewSpace = new View(context);
                    float density = context.getResources().getDisplayMetrics().density;
                    viewSpace.setLayoutParams(new LinearLayout.LayoutParams(1, (int) (160 * density)));
                    try {
                        ((ViewGroup) contentView).addView(viewSpace);
                    } catch (Exception e) {
                        CrashLogger.recordError(e);
                    }
                }
                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout) dialog.findViewById(R.id.dialog_content_area)).addView(contentView, contentParams);
            }
            // Custom buttons replace the standard wrapper completely. Each map key is looked up as
            // a string tag inside `buttonsView`, and that same key is passed to the listener as
            // `whichButton`.
            if (buttonsView != null) {
                dialog.findViewById(R.id.dialog_buttons_wrapper).setVisibility(View.GONE);
                LinearLayout.LayoutParams dialogButtons = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout) dialog.findViewById(R.id.dialog_buttons_area)).addView(buttonsView, dialogButtons);
                // Each iteration captures its own `entry` and `desc`, so every button reports its
                // own key and listener.
                for (Object objEntry : buttonMap.entrySet()) {
                    Map.Entry entry = (Map.Entry) objEntry;
                    View button = buttonsView.findViewWithTag(String.valueOf(entry.getKey()));
                    String desc = describeButton(button, (int) (Integer) entry.getKey());
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.runAnswer((OnClickListener) entry.getValue(), (int) (Integer) entry.getKey(), desc);
                        }
                    });
                }
            } else {
                // Without a custom buttons view, each standard button is shown only when its text
                // is set. A button with text but no listener is still visible, but a click does
                // nothing.
                if (affirmativeText != null) {
                    affirmativeButton.setText(affirmativeText);
                    if (affirmativeListener != null) {
                        affirmativeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.runAnswer(affirmativeListener, DialogInterface.BUTTON_POSITIVE, "affirmative [" + affirmativeText + "]");
                            }
                        });
                    }
                    // A long press is reported to its listener as `BUTTON_POSITIVE`, the same code
                    // as a normal tap. Returning true consumes the event, so no normal click
                    // follows.
                    if (affirmativeLongClickListener != null) {
                        affirmativeButton.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                dialog.runAnswer(affirmativeLongClickListener, DialogInterface.BUTTON_POSITIVE, "affirmative (long click)");
                                return true;
                            }
                        });
                    }
                } else {
                    affirmativeButton.setVisibility(View.GONE);
                }
                if (dismissiveText != null) {
                    dismissiveButton.setText(dismissiveText);
                    if (dismissiveListener != null) {
                        dismissiveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.runAnswer(dismissiveListener, DialogInterface.BUTTON_NEGATIVE, "dismissive [" + dismissiveText + "]");
                            }
                        });
                    }
                } else {
                    dismissiveButton.setVisibility(View.GONE);
                }
                if (neutralText != null) {
                    neutralButton.setText(neutralText);
                    if (neutralListener != null) {
                        neutralButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.runAnswer(neutralListener, DialogInterface.BUTTON_NEUTRAL, "neutral [" + neutralText + "]");
                            }
                        });
                    }
                } else {
                    neutralButton.setVisibility(View.GONE);
                }
                // If no standard button has text, the whole buttons area is hidden.
                if (affirmativeText == null && dismissiveText == null && neutralText == null) {
                    dialog.findViewById(R.id.dialog_buttons_area).setVisibility(View.GONE);
                }
            }
            // For a plain title-and-message dialog, the window and each area shrink to wrap their
            // content. This replaces the fixed 95% width set by `limitWidth` above.
            if (contentView == null && buttonsView == null) {
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(params);
                LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.dialog_title_area);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                linearLayout.setLayoutParams(layoutParams);
                linearLayout = (LinearLayout) dialog.findViewById(R.id.dialog_content_area);
                layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                linearLayout.setLayoutParams(layoutParams);
                TextView textView = (TextView) dialog.findViewById(R.id.dialog_message);
                layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.setLayoutParams(layoutParams);
                linearLayout = (LinearLayout) dialog.findViewById(R.id.dialog_buttons_area);
                layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                linearLayout.setLayoutParams(layoutParams);
            }
            return dialog;
        }

        public DefaultDialog getDialog() {
            return dialog;
        }

        public Builder setAffirmativeButton(String str, OnClickListener listener) {
            affirmativeListener = listener;
            affirmativeText = str;
            return this;
        }

        /**
         * Only the parts the `BaseDialog` actually provides are copied; the button map comes along
         * only with a buttons view.
         */
        public Builder setCustomContent(BaseDialog dialog) {
            if (dialog.hasContent()) {
                contentView = dialog.getContentView();
            }
            if (dialog.hasButtons()) {
                buttonsView = dialog.getButtonsView();
                buttonMap = dialog.getButtonMap();
            }
            return this;
        }

        public Builder setDismissiveButton(String str, OnClickListener listener) {
            dismissiveListener = listener;
            dismissiveText = str;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNeutralButton(String str, OnClickListener listener) {
            neutralListener = listener;
            neutralText = str;
            return this;
        }

        /**
         * Each title set here is logged at info level, before the dialog is built.
         */
        public Builder setTitle(String text) {
            CrashLogger.logMessage(Log.INFO, DefaultDialog.TAG, "Build Dialog: " + text);
            title = text;
            return this;
        }
    }

    public enum DialogType {
        Other, Swap, Bag
    }

    /**
     * An activity passed as a plain Context is still detected, so its show and hide callbacks
     * fire.
     */
    private DefaultDialog(Context context, int themeResId) {
        super(context, themeResId);
        type = DialogType.Other;
        label = "?";
        answered = false;
        resources = context.getResources();
        if (context instanceof MyBaseActivity) {
            activity = (MyBaseActivity) context;
        }
    }

    private DefaultDialog(MyBaseActivity activity, int themeResId) {
        super(activity, themeResId);
        type = DialogType.Other;
        label = "?";
        answered = false;
        this.activity = activity;
        resources = activity.getResources();
    }

    /**
     * The answer is recorded before the listener runs, so the dialog counts as answered even when
     * the listener throws. On failure, the exception is logged with the label and button, and the
     * dialog is dismissed so it does not stay on screen. A failure during dismiss is recorded too.
     */
    private void runAnswer(OnClickListener listener, int whichButton, String buttonDesc) {
        recordAnswer(buttonDesc);
        try {
            listener.onClick(this, whichButton);
        } catch (Exception listenerFailure) {
            logListenerFailure(buttonDesc, listenerFailure);
            try {
                dismiss();
            } catch (Exception dismissFailure) {
                CrashLogger.recordError(dismissFailure);
            }
        }
    }

    private void logListenerFailure(String event, Exception e) {
        CrashLogger.logMessage(Log.ERROR, TAG, "Dialog listener failed: " + label + " (" + event + ")");
        CrashLogger.recordError(e);
    }

    @Override
    public void cancel() {
        if (isShowing()) {
            recordAnswer("Back or outside tap");
        }
        super.cancel();
    }

    /**
     * Returns the height left for custom content. A true argument starts from the screen's long
     * side, false from the short side; `ScoreDialog` passes true in portrait. The title is
     * measured at the dialog's width limit so its wrapping matches the real layout. Example:
     * 1080x2340, portrait, title 150, buttons 120, padding 24 gives 0.95*2340 - 150 - 120 - 1 - 48
     * = 1904. The layout must already be set by `build()`.
     */
    public int computeHeightForOrientation(boolean dialogFitsScreen) {
        int baseHeight = dialogFitsScreen
                ? Math.max(resources.getDisplayMetrics().heightPixels, resources.getDisplayMetrics().widthPixels)
                : Math.min(resources.getDisplayMetrics().heightPixels, resources.getDisplayMetrics().widthPixels);
        int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        LinearLayout titleArea = (LinearLayout) findViewById(R.id.dialog_title_area);
        LinearLayout buttonsArea = (LinearLayout) findViewById(R.id.dialog_buttons_area);
        int maxWidth = View.MeasureSpec.makeMeasureSpec((int) (0.95f * Math.min(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels)), View.MeasureSpec.AT_MOST);
        titleArea.measure(maxWidth, unspecifiedSpec);
        buttonsArea.measure(unspecifiedSpec, unspecifiedSpec);
        return (int) (0.95f * baseHeight
                - titleArea.getMeasuredHeight()
                - buttonsArea.getMeasuredHeight()
                - 1.0f
                - resources.getDimensionPixelSize(R.dimen.default_dialog_content_padding) * 2);
    }

    /**
     * Same usable width as in `BaseDialog`. For a 1080px short side and 24px padding, this is 978.
     */
    public int getContentWidth() {
        float widthPx = resources.getDisplayMetrics().widthPixels;
        float heightPx = resources.getDisplayMetrics().heightPixels;
        return (int) (0.95f * Math.min(heightPx, widthPx) - resources.getDimensionPixelSize(R.dimen.default_dialog_content_padding) * 2);
    }

    public void recordAnswer(String answer) {
        answered = true;
        String desc = label + " -> " + answer;
        CrashLogger.logMessage(Log.INFO, TAG, "Dialog answer: " + desc);
    }

    /**
     * Only shrinks the window. `MATCH_PARENT` (-1) and `WRAP_CONTENT` (-2) never exceed the limit,
     * so they stay unchanged.
     */
    public void limitHeight() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (attrs.height > resources.getDisplayMetrics().heightPixels * 0.95f) {
            attrs.height = (int) (resources.getDisplayMetrics().heightPixels * 0.95f);
        }
        getWindow().setAttributes(attrs);
    }

    /**
     * Always sets a fixed width, for example 1026px on a 1080px short side, in both orientations.
     */
    public void limitWidth() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.width = (int) (0.95f * Math.min(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels));
        getWindow().setAttributes(attrs);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each showing starts unanswered, so a dialog shown again reports its own outcome.
        answered = false;
        CrashLogger.logMessage(Log.INFO, TAG, "Dialog shown: " + label);
        if (activity != null) {
            activity.onDialogShown(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        CrashLogger.logMessage(Log.INFO, TAG, "Dialog closed: " + label + (answered ? "" : " (not answered)"));
        if (activity != null) {
            activity.onDialogHidden(this);
        }
        // Every close, answered or not, asks the prompt manager to start its quiet sign-in.
        PromptManager.getInstance().startSignInQuiet();
    }

    // Listener wrappers log failures instead of letting them propagate
    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // Passing null still clears the listener; only a real listener is wrapped.
        OnCancelListener wrapped = listener == null ? null
                : dialog -> {
            try {
                listener.onCancel(dialog);
            } catch (Exception e) {
                logListenerFailure("cancel", e);
            }
        };
        super.setOnCancelListener(wrapped);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        OnDismissListener wrapped = listener == null ? null
                : dialog -> {
            try {
                listener.onDismiss(dialog);
            } catch (Exception e) {
                logListenerFailure("dismiss", e);
            }
        };
        super.setOnDismissListener(wrapped);
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        DialogInterface.OnShowListener wrapped = listener == null ? null
                : dialog -> {
            try {
                listener.onShow(dialog);
            } catch (Exception e) {
                logListenerFailure("show", e);
            }
        };
        super.setOnShowListener(wrapped);
    }
}
