/*
 * Builds the swap dialog's rack row. For each occupied rack slot it creates a dialog tile with the
 * same letter, adds it to the row and appends it to the caller's lettersToChange, so the caller
 * holds the very views that are shown.
 */
package com.quanerex.scrabble.util.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.LetterView;
import com.quanerex.scrabble.classicwords.LetterView_InDialog;
import com.quanerex.scrabble.classicwords.R;

import java.util.List;

public class DialogSwapLettersContent extends DialogCustomContentButton {
    public DialogSwapLettersContent(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _contentView = inflater.inflate(R.layout.dialog_content_swap_letters, null);
    }




    public DialogSwapLettersContent prepareContent(GameActivity activity,
                                                   List<LetterView> lettersOnRack,
                                                   List<LetterView_InDialog>  lettersToChange) {

        LinearLayout vLinearLayout = (LinearLayout) _contentView.findViewById(R.id.rack_in_dialog);

        float letterSize = computeTheSizeOfLetterViewInDialog();
        float horizontalMargin = .05f * letterSize;
        // Empty slots are skipped, so list positions need not match rack positions: a rack of A,
        // empty, B yields [A, B]. lettersToChange is appended to and never cleared.
        for (int i = 0; i < lettersOnRack.size(); i++) {
            LetterView letter = lettersOnRack.get(i);

            if (letter != null) {
                LetterView_InDialog letterFromRack;

                letterFromRack = new LetterView_InDialog(activity, letter.getChar(), letterSize);

                LinearLayout.LayoutParams layoutParams;
                layoutParams = new LinearLayout.LayoutParams((int) letterSize,
                        (int) letterSize);
                // The left and right margins are each 5% of the tile, so a 100 px tile takes 110
                // px of row width.
                layoutParams.setMargins((int) horizontalMargin, 0, (int) horizontalMargin, 0);

                lettersToChange.add(letterFromRack);
                vLinearLayout.addView(letterFromRack);

                letterFromRack.setLayoutParams(layoutParams);
            }
        }

        return this;
    }
}
