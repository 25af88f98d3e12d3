/*
 * Tip dialog built the same way as ChoiceDialog but with tip layouts: setTipText fills the title
 * and body, and putListener stores one click listener per button id, replacing any earlier one.
 * Both return the dialog so calls can be chained.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.R;

import java.util.HashMap;

public class TipDialog extends BaseDialog {

    public TipDialog(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_content_tips, null);
        buttonsView = inflater.inflate(R.layout.dialog_button_tips, null);
        buttonMap = new HashMap<>();
    }

    public TipDialog putListener(final DialogInterface.OnClickListener buttonTouchListener, int buttonID) {
        buttonMap.put(buttonID, buttonTouchListener);
        return this;
    }

    public TipDialog setTipText(CharSequence tipTitle, CharSequence tipText) {
        ((TextView)contentView.findViewById(R.id.tip_title)).setText(tipTitle);
        ((TextView)contentView.findViewById(R.id.tip_text)).setText(tipText);
        return this;
    }

}
