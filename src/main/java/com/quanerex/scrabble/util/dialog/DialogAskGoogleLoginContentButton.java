/*
 * Supplies both a custom content view and a custom buttons view, inflated in the constructor from
 * the ask_google_login layouts. Callers register one listener per button under BUTTON_CONFIRM or
 * BUTTON_REJECT. DefaultDialog.Builder.create() then finds each button by the tag equal to that
 * number and forwards its clicks with that number. prepareContent() wires the expand text so that
 * tapping it reveals the full message.
 */
package com.quanerex.scrabble.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.quanerex.scrabble.classicwords.R;

import java.util.HashMap;

public class DialogAskGoogleLoginContentButton extends DialogCustomContentButton
{
    /*---------------------------------------------------------------------------------------------
     |  Annotation: @BUTTON_TYPE
     |  Purpose: Simply for better readability, dictate the button available to be displayed/
     |           created/used
     +------------------------------------------------------------------------------------------ */

    @IntDef({BUTTON_CONFIRM,
            BUTTON_REJECT})

    public @interface BUTTON_TYPE
    {
    }

    ;

    /**
     * These are used both as map keys and as button tags: create() looks for views tagged "1" and
     * "2" in the buttons layout.
     */
    public static final int BUTTON_CONFIRM = 1;
    public static final int BUTTON_REJECT = 2;

    /*---------------------------------------------------------------------------------------------
     |  Method:    DialogAskGoogleLoginContentButton
     |  Purpose:   Constructor
     +------------------------------------------------------------------------------------------ */

    public DialogAskGoogleLoginContentButton(Context context)
    {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both views are inflated with no parent; DefaultDialog adds them with MATCH_PARENT width
        // and WRAP_CONTENT height.
        _contentView = inflater.inflate(R.layout.dialog_content_ask_google_login, null);
        _buttonsView = inflater.inflate(R.layout.dialog_button_ask_google_login, null);

        // A HashMap keeps one listener per button type, so adding the same type again replaces its
        // listener.
        _buttonOnClickListeners = new HashMap<>();
    }

    /*---------------------------------------------------------------------------------------------
     |  Method:    prepareContent
     |  Purpose:   Tapping the expand text shows the full message and hides the expand text.
     |
     |  Post:      Return the object to set the onCLick listeners
     +------------------------------------------------------------------------------------------ */

    public DialogAskGoogleLoginContentButton prepareContent()
    {
        final TextView view_message = (TextView)
                _contentView.findViewById(R.id.dialog_content_ask_google_login_message);

        // Once the expand text is tapped it is gone and the message stays visible; nothing here
        // hides the message again.
        final TextView view_expand = (TextView)
                _contentView.findViewById(R.id.dialog_content_ask_google_login_expand);

        view_expand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                view_message.setVisibility(View.VISIBLE);
                view_expand.setVisibility(View.GONE);
            }
        });

        return this;
    }

    /**
     * Narrows the return type so calls can chain after prepareContent(). The annotation limits
     * type to the two button constants.
     */
    @Override
    public DialogAskGoogleLoginContentButton addButtonOnClickListener(DialogInterface.OnClickListener listener,
                                                                      @BUTTON_TYPE int type)
    {
        _buttonOnClickListeners.put(type, listener);
        return this;
    }
}
