/*
 * Shows a dialog for choosing how a move's score is announced: bubble, toast or nothing. The
 * choice is kept as an ordinal in the default shared preferences. showDialog builds a
 * DefaultDialog around a content-only object, reads the content size limits from the created
 * dialog, and caps the options scroll view to fit before showing it. Each radio tap saves the
 * choice at once. OK dismisses the dialog and, in a GameActivity, reapplies the preferences.
 * Showing the dialog also clears a flag in the showcase preferences.
 */
package com.quanerex.scrabble.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.MyPreferences;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.ScrollViewWithMaxHeight;
import com.quanerex.scrabble.util.SpannableBuilder;

public class DialogChooseTypeOfScoreNotif
{
    /**
     * Supplies only a content view, so the dialog uses the builder's standard OK button. Its radio
     * buttons save the choice to shared preferences as soon as one is tapped.
     */
    private static class ScoreTypeContentButton extends DialogCustomContentButton
    {
        private View.OnClickListener _clickListener;

        private RadioButton _bubbleRadio;
        private RadioButton _toastRadio;
        private RadioButton _nothingRadio;

        /*-----------------------------------------------------------------------------------------
         |  Method:    resizeScrollView
         |  Purpose:   We need to resize the scroll view to fit with the size of the dialog.
         |             The max size of the scroll view is:
         |                  maxScrollViewHeight = availableHeight - topTextHeight - bottomTextHeight
         |
         |             With that max height, we then shrink it by 5%
         +---------------------------------------------------------------------------------------- */

        private void resizeScrollView(int availableWidth, int availableHeight)
        {
            // An AT_MOST width lets the texts wrap as they would in the dialog, so their measured
            // heights include every wrapped line.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            TextView view_line_1 = _contentView.findViewById(R.id.dialog_choose_score_type_question);
            TextView view_line_2 = _contentView.findViewById(R.id.dialog_choose_score_type_subtext);

            view_line_1.measure(widthSpec, heightSpec);
            view_line_2.measure(widthSpec, heightSpec);

            availableHeight -= view_line_1.getMeasuredHeight();
            availableHeight -= view_line_2.getMeasuredHeight();
            // The compound assignment truncates back to int. Example: 1500 available with lines of
            // 200 and 100 pixels gives (1500 - 300) * 0.95 = 1140.
            availableHeight *= .95F;

            ScrollViewWithMaxHeight view_scroll = _contentView.findViewById(R.id.dialog_choose_score_type_scrollview);
            view_scroll.setMaxHeight(availableHeight);
        }

        private ScoreTypeContentButton(final Context context)
        {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            _contentView = inflater.inflate(R.layout.dialog_content_choose_type_of_score_notification, null);

            _bubbleRadio = _contentView.findViewById(R.id.radioButton1);
            _toastRadio = _contentView.findViewById(R.id.radioButton2);
            _nothingRadio = _contentView.findViewById(R.id.radioButton3);

            // When the dialog is shown from the preferences screen, the subtext is hidden.
            if (context instanceof MyPreferences)
            {
                _contentView.findViewById(R.id.dialog_choose_score_type_subtext).setVisibility(View.GONE);
            }

            TextView view_toast_content = _contentView.findViewById(R.id.toast_content);
            // The toast preview is filled with a sample move result built by SpannableBuilder.
            view_toast_content.setText(SpannableBuilder.createBuilder(new String[]
                    {context.getString(R.string.droid_has_played), "TANGO", "12", null, null, null},
                    SpannableBuilder.Type.DROID_MOVE_RESULT));

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored value is an ordinal of TypeOfScoreNotif; when nothing is saved, BUBBLE's
            // ordinal is used.
            int option = prefs.getInt(context.getString(R.string.key_score_notif_type),
                    GameActivity.TypeOfScoreNotif.BUBBLE.ordinal());

            // The literal cases 0, 1 and 2 must match the ordinals of BUBBLE, TOAST and NOTHING
            // that the listener stores. Any other value leaves every radio unchecked.
            switch (option)
            {
                case 0:
                    _bubbleRadio.setChecked(true);
                    break;
                case 1:
                    _toastRadio.setChecked(true);
                    break;
                case 2:
                    _nothingRadio.setChecked(true);
                    break;
                default:
            }

            // Each tap checks one radio, clears the other two by hand and writes the choice at
            // once, so it persists even if the dialog is closed without OK. Any view other than
            // the first two counts as NOTHING.
            _clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (view == _bubbleRadio)
                    {
                        _bubbleRadio.setChecked(true);
                        _toastRadio.setChecked(false);
                        _nothingRadio.setChecked(false);

                        prefs.edit().putInt(context.getString(R.string.key_score_notif_type),
                                GameActivity.TypeOfScoreNotif.BUBBLE.ordinal()).apply();
                    }
                    else if (view == _toastRadio)
                    {
                        _bubbleRadio.setChecked(false);
                        _toastRadio.setChecked(true);
                        _nothingRadio.setChecked(false);

                        prefs.edit().putInt(context.getString(R.string.key_score_notif_type),
                                GameActivity.TypeOfScoreNotif.TOAST.ordinal()).apply();
                    }
                    else
                    {
                        _bubbleRadio.setChecked(false);
                        _toastRadio.setChecked(false);
                        _nothingRadio.setChecked(true);

                        prefs.edit().putInt(context.getString(R.string.key_score_notif_type),
                                GameActivity.TypeOfScoreNotif.NOTHING.ordinal()).apply();
                    }
                }
            };

            _bubbleRadio.setOnClickListener(_clickListener);
            _toastRadio.setOnClickListener(_clickListener);
            _nothingRadio.setOnClickListener(_clickListener);

        }
    }

    /*---------------------------------------------------------------------------------------------
     |  Method:    showDialog
     |  Purpose:   Show the dialog to choose how the score of a move is notified, and remember
     |             that it has been shown.
     +------------------------------------------------------------------------------------------ */

    public static void showDialog(final Context context)
    {
        // The Context overload is chosen by the parameter's static type even when an activity is
        // passed, so the dialog is not cached by a MyBaseActivity.
        DefaultDialog.Builder builder = new DefaultDialog.Builder(context);
        final ScoreTypeContentButton object_content =
                new ScoreTypeContentButton(context);

        DefaultDialog dialog = builder
                .setTitle(context.getString(R.string.dialog_score_type_title))
                .setCustomDialogContentButton(object_content)
                .setAffirmtiveButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // OK dismisses first; then a GameActivity rereads its preferences so the
                        // new notification type applies at once.
                        dialogInterface.dismiss();

                        if (context instanceof GameActivity)
                        {
                            ((GameActivity) context).getPrefsAndApply();
                        }

                    }
                }).create();

        // The size limits must be read after create(), which sets the layout they measure, and
        // before show().
        boolean is_portrait = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        int max_content_height = dialog.getContentMaximumHeight(is_portrait);
        int max_content_width = dialog.getContentMaximumWidth();

        // resizing the scroll view
        object_content.resizeScrollView(max_content_width, max_content_height);

        dialog.show();

        // Mode 0 is MODE_PRIVATE. The flag is written as false on every showing, not only the
        // first.
        SharedPreferences shared_prefs = context.getSharedPreferences("showcase_preference", 0);

        shared_prefs.edit()
                .putBoolean("dialog_choose_type_score_never_shown", false).apply();

    }
}
