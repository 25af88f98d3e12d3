/*
 * Shows a dialog that lets the user pick how move scores are announced: bubble, toast or nothing.
 * The choice is stored in default shared preferences as soon as a radio button is tapped. `show`
 * places the private `ScoreChoiceDialog` body inside a `DefaultDialog` with a single OK button.
 * After building, it measures the remaining height to cap the scroll area, then displays the
 * dialog and marks it as shown in a separate preference file.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.MyPreferences;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.ScrollViewWithMaxHeight;

import app.support.CrashLogger;
import app.support.MessageSpans;

public abstract class ScoreDialog {

    private static class ScoreChoiceDialog extends BaseDialog {
        private RadioButton bubbleRadio;
        private RadioButton nothingRadio;
        private View.OnClickListener choiceListener;
        private RadioButton toastRadio;

        /**
         * Caps the scroll area at 95% of the height left after the question and subtext, both
         * measured at the content width. Example: 1904 available, question 100, subtext 80 gives
         * (1904-180)*0.95 ≈ 1637.
         */
        private void fitContent(int contentWidth, int contentHeight) {
            int fixedWidth = View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST);
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            TextView questionView = (TextView) contentView.findViewById(R.id.dialog_choose_score_type_question);
            TextView subtextView = (TextView) contentView.findViewById(R.id.dialog_choose_score_type_subtext);
            questionView.measure(fixedWidth, unspecified);
            subtextView.measure(fixedWidth, unspecified);
            int scrollMaxHeight = (int) ((contentHeight - questionView.getMeasuredHeight() - subtextView.getMeasuredHeight()) * 0.95f);
            ((ScrollViewWithMaxHeight) contentView.findViewById(R.id.dialog_choose_score_type_scrollview)).setMaxHeight(scrollMaxHeight);
        }

        private ScoreChoiceDialog(Context context) {
            super(context);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = layoutInflater.inflate(R.layout.dialog_content_choose_type_of_score_notification, null);
            bubbleRadio = contentView.findViewById(R.id.radioButton1);
            toastRadio = contentView.findViewById(R.id.radioButton2);
            nothingRadio = contentView.findViewById(R.id.radioButton3);
            // Inside the preferences screen, the explanatory subtext is hidden.
            if (context instanceof MyPreferences) {
                contentView.findViewById(R.id.dialog_choose_score_type_subtext).setVisibility(View.GONE);
            }
            ((TextView) contentView.findViewById(R.id.toast_content)).setText(MessageSpans.build(new String[]{context.getString(R.string.droid_has_played), "TANGO", "12", null, null, null}, MessageSpans.MessageType.DROID_MOVE_RESULT));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Cases 0, 1 and 2 check the bubble, toast and nothing buttons. With no stored value,
            // the bubble ordinal is used; any other stored number leaves all three unchecked.
            switch (prefs.getInt(context.getString(R.string.key_score_notif_type), GameActivity.ScoreNotificationType.BUBBLE.ordinal())) {
                case 0:
                    bubbleRadio.setChecked(true);
                    break;
                case 1:
                    toastRadio.setChecked(true);
                    break;
                case 2:
                    nothingRadio.setChecked(true);
                    break;
            }
            // Sets all three check states explicitly, so only the tapped option stays checked, and
            // saves that option's ordinal at once. The save happens before OK, so closing with
            // Back still keeps the choice. The log line mirrors the "Dialog answer" format of
            // `DefaultDialog`.
            choiceListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CrashLogger.logMessage(Log.INFO, "CW_DefaultDialog",
                            "Dialog answer: score_display_choice -> "
                                    + (view == bubbleRadio ? "bubble" : view == toastRadio ? "toast" : "nothing"));
                    if (view == bubbleRadio) {
                        bubbleRadio.setChecked(true);
                        toastRadio.setChecked(false);
                        nothingRadio.setChecked(false);
                        prefs.edit().putInt(context.getString(R.string.key_score_notif_type), GameActivity.ScoreNotificationType.BUBBLE.ordinal()).apply();
                    } else if (view == toastRadio) {
                        bubbleRadio.setChecked(false);
                        toastRadio.setChecked(true);
                        nothingRadio.setChecked(false);
                        prefs.edit().putInt(context.getString(R.string.key_score_notif_type), GameActivity.ScoreNotificationType.TOAST.ordinal()).apply();
                    } else {
                        bubbleRadio.setChecked(false);
                        toastRadio.setChecked(false);
                        nothingRadio.setChecked(true);
                        prefs.edit().putInt(context.getString(R.string.key_score_notif_type), GameActivity.ScoreNotificationType.NOTHING.ordinal()).apply();
                    }
                }
            };
            bubbleRadio.setOnClickListener(choiceListener);
            toastRadio.setOnClickListener(choiceListener);
            nothingRadio.setOnClickListener(choiceListener);
        }
    }

    /**
     * `fitContent` must run after `build()`, because the height calculation reads the title and
     * button areas that `build()` creates. It must also run before `show()`, so the first layout
     * already uses the scroll cap.
     */
    public static void show(final Context context) {
        DefaultDialog.Builder dialogBuilder = new DefaultDialog.Builder(context);
        // This body has no buttons view, so `build()` uses the standard affirmative button for OK.
        ScoreChoiceDialog dialog = new ScoreChoiceDialog(context);
        DefaultDialog finalDialog = dialogBuilder
                .setLabel("score_display_choice")
                .setTitle(context.getString(R.string.dialog_score_type_title))
                .setCustomContent(dialog)
                .setAffirmativeButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int buttonId) {
                        // The dialog is dismissed before a GameActivity host is told that the
                        // choice is final.
                        dialogInterface.dismiss();
                        if (context instanceof GameActivity) {
                            ((GameActivity) context).onScoreTypeChosen();
                        }
                    }
                })
                .build();
        boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int height = finalDialog.computeHeightForOrientation(isPortrait);
        dialog.fitContent(finalDialog.getContentWidth(), height);
        finalDialog.show();
        // The "never shown" flag is cleared each time the dialog is shown, not only the first
        // time.
        context.getSharedPreferences("showcase_preference", Context.MODE_PRIVATE).edit().putBoolean("dialog_choose_type_score_never_shown", false).apply();
    }
}
