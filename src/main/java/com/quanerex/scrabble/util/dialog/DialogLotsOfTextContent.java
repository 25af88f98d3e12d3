/*
 * Shows a single block of text in a dialog: the constructor inflates the layout into _contentView,
 * and prepareContent writes the given text into its message view and returns this for chaining.
 */
package com.quanerex.scrabble.util.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.quanerex.scrabble.classicwords.R;

public class DialogLotsOfTextContent extends DialogCustomContentButton {

    public DialogLotsOfTextContent(Context context) {
        super(context);

        //region Layout inflation
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //noinspection ConstantConditions
        _contentView = layoutInflater.inflate(R.layout.dialog_content_lots_of_text, null);
        //endregion
    }

    /**
     * Takes a CharSequence so styled text keeps its spans.
     */
    public DialogLotsOfTextContent prepareContent(CharSequence text) {
        ((TextView)_contentView.findViewById(R.id.dialog_content_message)).setText(text);

        return this;
    }
}
