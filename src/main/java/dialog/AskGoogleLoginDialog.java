/*
 * Supplies the content and button views for a dialog that asks the user to log in. It also
 * collects per-button listeners in the inherited map, which
 * `DefaultDialog.Builder.setCustomContent` reads and wires to buttons by tag.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.R;

import java.util.HashMap;

public class AskGoogleLoginDialog extends BaseDialog {

    /**
     * Both views are inflated without a parent, so `DefaultDialog.Builder.build()` can attach them
     * to its own layout areas later.
     */
    public AskGoogleLoginDialog(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.dialog_content_ask_google_login, null);
        buttonsView = layoutInflater.inflate(R.layout.dialog_button_ask_google_login, null);
        buttonMap = new HashMap();
    }

    /**
     * The button type becomes the key that `build()` turns into a view tag (for example -1 becomes
     * tag "-1"). Adding the same type twice keeps only the last listener.
     */
    public AskGoogleLoginDialog addButton(DialogInterface.OnClickListener listener, int buttonType) {
        buttonMap.put(buttonType, listener);
        return this;
    }

    /**
     * Lets the user reveal the message on demand: one tap on the expand view shows the message and
     * removes the expand view for good.
     */
    public AskGoogleLoginDialog expandMessage() {
        TextView message = contentView.findViewById(R.id.dialog_content_ask_google_login_message);
        TextView expand = contentView.findViewById(R.id.dialog_content_ask_google_login_expand);
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message.setVisibility(View.VISIBLE);
                expand.setVisibility(View.GONE);
            }
        });
        return this;
    }
}
