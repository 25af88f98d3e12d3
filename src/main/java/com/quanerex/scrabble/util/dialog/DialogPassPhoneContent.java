/*
 * Dialog content made of two text parts: the constructor inflates the layout into _contentView,
 * and prepareContent writes textP1 and textP2 into the first and second text views, returning this
 * for chaining.
 */
package com.quanerex.scrabble.util.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.R;

public class DialogPassPhoneContent extends DialogCustomContentButton {

    public DialogPassPhoneContent(Context context) {
        super(context);

        //region Layout inflation
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //noinspection ConstantConditions
        _contentView = layoutInflater.inflate(R.layout.dialog_content_pass_phone, null);
        //endregion
    }

    /**
     * Either text may be styled, since both are set as CharSequence.
     */
    public DialogPassPhoneContent prepareContent(CharSequence textP1, CharSequence textP2) {
        ((TextView)_contentView.findViewById(R.id.text_first_part)).setText(textP1);
        ((TextView)_contentView.findViewById(R.id.text_second_part)).setText(textP2);

        return this;
    }
}
