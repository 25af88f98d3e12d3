/*
 * Two-choice dialog: the constructor inflates a message layout and a two-button layout into the
 * inherited contentView and buttonsView fields and starts an empty listener map. putListener and
 * setChoiceTexts return the dialog so calls can be chained; listeners are keyed by an int, and a
 * second put with the same key replaces the first.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.R;

import java.util.HashMap;

public class ChoiceDialog extends BaseDialog {

    public ChoiceDialog(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_content_choice, null);
        buttonsView = inflater.inflate(R.layout.dialog_button_two_choices, null);
        buttonMap = new HashMap<>();
    }

    public ChoiceDialog putListener(final DialogInterface.OnClickListener buttonTouchListener, int choice) {
        buttonMap.put(choice, buttonTouchListener);
        return this;
    }

    public ChoiceDialog setChoiceTexts(CharSequence message, String firstChoice, String secondChoice) {
        ((TextView)contentView.findViewById(R.id.dialog_content_choice_message)).setText(message);
        ((Button)buttonsView.findViewById(R.id.dialog_two_choices_first)).setText(firstChoice);
        ((Button)buttonsView.findViewById(R.id.dialog_two_choices_second)).setText(secondChoice);
        return this;
    }

}
