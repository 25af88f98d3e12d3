/*
 * Builds the grid shown when a wildcard tile needs a letter. prepareContent turns the letter array
 * into one letter view per entry, wraps each in its own row and adds the rows to the grid in array
 * order. Every view gets the same target letter view and dialog. Sizes come from the current rack
 * tile size scaled by the bag dialog ratio, and the grid size is adjusted once all cells are in.
 */
package com.quanerex.scrabble.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.gridlayout.widget.GridLayout;

import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.LetterView;
import com.quanerex.scrabble.classicwords.LetterView_InBagDialog;
import com.quanerex.scrabble.classicwords.LetterView_InPickWilcardDialog;
import com.quanerex.scrabble.classicwords.R;

import java.util.ArrayList;

public class DialogPickWildcardContent extends DialogCustomContentButton {

    public DialogPickWildcardContent(Context context) {
        super(context);

        _contentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_content_pick_wildcard, null);
    }

    public DialogPickWildcardContent prepareContent(GameActivity gameActivity, char[] letterList, LetterView targetLetterView, Dialog dialog) {

        //Fill content with the grid of letter views
        GridLayout gridLayout = _contentView.findViewById(R.id.grid_letter_list);
        // Boxes the chars into a list; an empty array yields an empty grid.
        ArrayList<Character> formattedLetterList = new ArrayList<>();
        for (char letter : letterList)
            formattedLetterList.add(letter);

        final float sizeOfLetterViewOnRack  = LetterView._sizeWhenOnRack;
        final float sizeOfLetterViewInBag   = sizeOfLetterViewOnRack* LetterView_InBagDialog.LETTER_SIZE_RATIO;
        // The margin is 10% of the cell size on all four sides. For example, a 60-pixel letter
        // gets 6 pixels on each side, so each cell spans 72 pixels.
        final float marginOfLetterViewInBag = 0.1f * sizeOfLetterViewInBag;

        for (Character letter : formattedLetterList) {
            // The wrapper row lets the LinearLayout.LayoutParams with margins apply to the letter
            // view inside a GridLayout.
            LinearLayout row = new LinearLayout(gameActivity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            LetterView_InPickWilcardDialog letterViewInBagDialog = new LetterView_InPickWilcardDialog(gameActivity, letter, sizeOfLetterViewInBag);
            letterViewInBagDialog.setTargetLetterView(targetLetterView);
            letterViewInBagDialog.setDialog(dialog);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((int)sizeOfLetterViewInBag, (int)sizeOfLetterViewInBag);
            layout.setMargins((int)marginOfLetterViewInBag, (int)marginOfLetterViewInBag, (int)marginOfLetterViewInBag, (int)marginOfLetterViewInBag);

            gridLayout.addView(row);
            row.addView(letterViewInBagDialog);
            letterViewInBagDialog.setLayoutParams(layout);
        }

        adjustGridLayoutSize(gridLayout, 6);

        return this;
    }
}
