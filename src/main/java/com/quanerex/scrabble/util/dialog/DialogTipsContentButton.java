/*
 * Builds a tips dialog with a title, a text, and next, previous and close buttons. The constructor
 * inflates both layouts and creates the listener map; prepareContent sets the two texts, and
 * addButtonOnClickListener stores one listener per button type. Both return this, so the calls can
 * be chained.
 */
package com.quanerex.scrabble.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.R;

import java.util.HashMap;

public class DialogTipsContentButton extends DialogCustomContentButton {

    /**
     * Keys for the listener map; adding a listener for a key already present replaces the earlier
     * one.
     */
    public static final int BUTTON_NEXT = 1;
    public static final int BUTTON_CLOSE = 2;
    public static final int BUTTON_PREVIOUS = 3;

    public @interface BUTTON_TYPE {}


    public DialogTipsContentButton(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _contentView = inflater.inflate(R.layout.dialog_content_tips, null);
        _buttonsView = inflater.inflate(R.layout.dialog_button_tips, null);
        _buttonOnClickListeners = new HashMap<>();
    }


    public DialogTipsContentButton prepareContent(CharSequence title, CharSequence content) {

        TextView vTitle = (TextView) _contentView.findViewById(R.id.tip_title);
        vTitle.setText(title);

        TextView vContent = (TextView) _contentView.findViewById(R.id.tip_text);
        vContent.setText(content);

        return this;
    }


    /**
     * Add a listener for one button in the view.
     * @param listener
     * @param buttonType one of BUTTON_*
     */
    @Override
    public DialogTipsContentButton addButtonOnClickListener(DialogInterface.OnClickListener listener,
                                                            @BUTTON_TYPE int buttonType) {
        _buttonOnClickListeners.put(buttonType, listener);
        return this;
    }
}
