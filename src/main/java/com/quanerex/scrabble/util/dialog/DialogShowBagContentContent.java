/*
 * Fills a grid with one cell per distinct letter of the game's full letter set, in the order each
 * letter first appears in letterInGame. Each cell holds a tile drawn as a pile whose height
 * follows how many copies are still in the bag, followed by a text of the form inBag/total. Both
 * counts come from two maps built before any view is made: one over the bag and one over the full
 * set. A letter that is in the bag but not in letterInGame gets no cell.
 */
package com.quanerex.scrabble.util.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.LetterView_InBagDialog;
import com.quanerex.scrabble.classicwords.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DialogShowBagContentContent extends DialogCustomContentButton {
    public DialogShowBagContentContent(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _contentView = inflater.inflate(R.layout.dialog_content_show_bag_content, null);
    }


    public DialogShowBagContentContent prepareContent(GameActivity activity, List<Character> currentBag, char[] letterInGame) {

        GridLayout gridLayout = (GridLayout) _contentView.findViewById(R.id.grid_show_bag_content);

        float density = _res.getDisplayMetrics().density;
        int totalWidth = _res.getDisplayMetrics().widthPixels;
        int totalHeight = _res.getDisplayMetrics().heightPixels;

        // The tile size comes from the rack tile size for the current screen, scaled by the bag
        // dialog's ratio; the margins and the offset between stacked tiles are all proportional to
        // it.
        float letterSize = GameActivity.computeSizeOfLetterOnRack(totalWidth, totalHeight, density) * LetterView_InBagDialog.LETTER_SIZE_RATIO;
        float horizontalMargin = .05f * letterSize;
        float deltaBetweenStackedLetter = LetterView_InBagDialog.STACK_WIDTH_RATIO * letterSize;
        float smallMargin = _res.getDimensionPixelSize(R.dimen.margin_small_show_bag_content);
        float fontSize = _res.getDimension(R.dimen.text_size_show_bag_content);

        Map<Character, Integer> map = new Hashtable<Character, Integer>();
        Map<Character, Integer> mapLetterInBag = new Hashtable<Character, Integer>();
        List<Character> lettersInGame = new ArrayList<Character>();
        List<Character> nonRepeatedLettersInGame = new ArrayList<Character>();

        // nonRepeatedLettersInGame keeps only first occurrences, so each letter gets one cell,
        // while lettersInGame keeps the duplicates needed for the totals.
        for (char l : letterInGame) {
            lettersInGame.add(l);
            if (! nonRepeatedLettersInGame.contains(l))
                nonRepeatedLettersInGame.add(l);
        }

        for (Character c : currentBag) {
            if (mapLetterInBag.containsKey(c))
                mapLetterInBag.put(c, mapLetterInBag.get(c) + 1);
            else
                mapLetterInBag.put(c, 1);
        }
        for (Character c : lettersInGame) {
            if (map.containsKey(c))
                map.put(c, map.get(c) + 1);
            else
                map.put(c, 1);
        }

        for (Character c : nonRepeatedLettersInGame) {
            int stackSize;

                // Add the letter.
                LinearLayout linearLayout = new LinearLayout(_context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                // Create a LetterView_InBagDialog for each non repeated letter in order to display a pile of it (max 4 letters - see below).
                if (mapLetterInBag.get(c) == null)
                    stackSize = 0;
                else
                    stackSize = mapLetterInBag.get(c);
                // With the stack switch off, any count above 1 is drawn as a single tile; the text
                // still shows the real count.
                if ((! GameActivity.SWITCH_SHOW_BAG_CONTENT_STACK_ON) && (stackSize > 1))
                    stackSize = 1;

                // "stackSize -1" since letter are stacked only by 3 or less
                // 0-based size of the pile to display
                stackSize = Math.min(3, stackSize - 1);
                LetterView_InBagDialog letterInSackDialog = new LetterView_InBagDialog(activity, c, letterSize, stackSize);

                LinearLayout.MarginLayoutParams layoutParams;
                stackSize = Math.max(0, stackSize); // Necessary if stackSize equal -1 (no letter)
                // The width grows with the pile while the left margin shrinks by the same amount,
                // so width plus left margin stays letterSize + 3 * deltaBetweenStackedLetter +
                // smallMargin, up to int truncation, and the counts line up. With letterSize 100,
                // delta 10 and smallMargin 4, a pile of 3 gives width 130 and margin 4, and a pile
                // of 0 gives width 100 and margin 34; both total 134.
                layoutParams = new LinearLayout.LayoutParams((int) (letterSize + (stackSize * deltaBetweenStackedLetter)),
                                                             (int) letterSize);
                // horizontalMargin is applied here as the top and bottom margin.
                layoutParams.setMargins((int) ((3 - stackSize) * deltaBetweenStackedLetter + smallMargin),
                                        (int) horizontalMargin,
                                        (int) smallMargin,
                                        (int) horizontalMargin);

                // Add the number of remaining letters
                TextView letterNumber = new TextView(_context);
                letterNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize); // ajust the font size
                letterNumber.setTextColor(Color.BLACK);

                LinearLayout.LayoutParams layoutParamsNumber = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsNumber.setMargins(0, 0, (int) smallMargin, 0);
                layoutParamsNumber.gravity = Gravity.CENTER;

                // Shows the copies left in the bag over the copies in the full set, for example
                // 2/9; a letter with none left shows 0/9 instead of failing on the null lookup.
                String toDisplay = String.format("%d/%d",
                        mapLetterInBag.get(c) == null ? 0 : mapLetterInBag.get(c),
                        map.get(c));
                letterNumber.setText(toDisplay);

                // The tile is added before the text, so the count sits to the right of the pile in
                // the horizontal row.
                gridLayout.addView(linearLayout);
                linearLayout.addView(letterInSackDialog);
                linearLayout.addView(letterNumber);

                letterInSackDialog.setLayoutParams(layoutParams);
                letterNumber.setLayoutParams(layoutParamsNumber);
            }

        adjustGridLayoutSize(gridLayout, LetterView_InBagDialog.GRID_MAX_COLUMN);

        return this;
    }

}
