/*
 * Builds a score sheet table that replays both sides' move histories turn by turn. prepareContent
 * copies the two lists, optionally writes names into the header and adds a 0 to 0 start row. It
 * then alternates between the lists, starting with the side given by isItPlayerTurn, keeps running
 * totals, and appends a separator plus a row from prepareNormalTableRow for each non-final move.
 * FINAL moves only change the totals and are held back; when both sides have one,
 * prepareGameEndRow adds a summary row. If a list runs out on its turn, the method logs, clears
 * _contentView and returns early.
 */
package com.quanerex.scrabble.util.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.movegenerator.Word;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.util.CrashlyticsUtils;
import com.quanerex.scrabble.util.ResourceManager;
import com.quanerex.scrabble.util.SpannableBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DialogScoreSheetContent extends DialogCustomContentButton {

    /**
     * Builds the end-of-game row. The first cell is a nine-part text passed to SpannableBuilder:
     * the title, each side's rack label and final word, then each side's points label and signed
     * adjustment. The two score cells get the final totals. Parts 1, 2, 5 and 6 use pseudo2 with
     * word2End, and parts 3, 4, 7 and 8 use pseudo1 with word1End.
     */
    private TableRow prepareGameEndRow(Word word1End, Word word2End, int score1End, int score2End, boolean showPseudo, String pseudo1, String pseudo2) {
        LayoutInflater layoutInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TableRow tableRow = (TableRow)layoutInflater.inflate(R.layout.game_score_sheet_tablerow, null);

        TextView firstCell      = tableRow.findViewWithTag(_res.getString(R.string.score_sheet_first_field_view_tab));
        TextView secondCell     = tableRow.findViewWithTag(_res.getString(R.string.score_sheet_second_field_view_tab));
        TextView thirdCell      = tableRow.findViewWithTag(_res.getString(R.string.score_sheet_thired_field_view_tab));

        final String [] text = new String[9];
        text[0]     = _res.getString(R.string.score_sheet_game_ends_row_title);
        text[1]     = String.format(_res.getString(R.string.score_sheet_game_ends_row_2racks), pseudo2);
        text[2]     = word2End.word;
        text[3]     = String.format(_res.getString(R.string.score_sheet_game_ends_row_2racks), pseudo1);
        text[4]     = word1End.word;
        text[5]     = String.format(_res.getString(R.string.score_sheet_game_ends_row_2points), pseudo2);
        text[6]     = String.valueOf(word2End.score);
        // A plus sign is added only for zero or positive scores, since a negative score already
        // carries its minus: 7 shows as "+7" and -7 as "-7".
        if ( word2End.score >= 0 )
            text[6] = "+" + text[6];
        text[7]     = String.format(_res.getString(R.string.score_sheet_game_ends_row_2points), pseudo1);
        text[8]     = String.valueOf(word1End.score);
        if ( word1End.score >= 0 )
            text[8] = "+" + text[8];

        firstCell.setText(SpannableBuilder.createBuilder(text, SpannableBuilder.Type.SCORE_SHEET_GAME_END_ROW_WORD));

        // Both total cells turn bold only when both end adjustments are nonzero; if either is
        // zero, neither is bolded.
        if ( ( word2End.score != 0 ) && ( word1End.score !=0 ) )
        {
            secondCell.setTypeface(Typeface.DEFAULT_BOLD);
            thirdCell.setTypeface(Typeface.DEFAULT_BOLD);
        }
        secondCell.setText(String.valueOf(score1End));
        thirdCell.setText(String.valueOf(score2End));

        return tableRow;
    }

    /**
     * Builds a row for one ordinary turn: the first cell is colored by side and shows the move,
     * and the second and third cells show the running totals score1 and score2. A NORMAL move of
     * "cat" for 5 points becomes "CAT (", "+5", ")" combined by SpannableBuilder, while PASS and
     * SWAP show fixed strings. FINAL leaves the first cell as the layout defines it. On a NORMAL
     * move, the total cell that just changed is bolded: the third on the player's turn, the second
     * otherwise.
     */
    private TableRow prepareNormalTableRow(Word word, boolean isItPlayerTurn, int score1, int score2) {
        LayoutInflater layoutInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ResourceManager resourceManager = ResourceManager.getInstance();

        TableRow tableRow = (TableRow)layoutInflater.inflate(R.layout.game_score_sheet_tablerow, null);

        TextView firstCell = tableRow.findViewWithTag(_res.getString(R.string.score_sheet_first_field_view_tab));
        TextView secondCell = tableRow.findViewWithTag(_res.getString(R.string.score_sheet_second_field_view_tab));
        TextView thirdCell = tableRow.findViewWithTag(_res.getString(R.string.score_sheet_thired_field_view_tab));

        final String [] text = new String[3];
        if (isItPlayerTurn) {
            firstCell.setTextColor(ResourceManager.getInstance().getColor(R.color.score_sheet_player_color));

            switch (word.type)
            {
                case NORMAL:
                    //word
                    text[0] = word.word.toUpperCase(Locale.ENGLISH) + " (";
                    //points
                    text[1] = "+" + String.valueOf(word.score);
                    //)
                    text[2] = ")";

                    firstCell.setText(SpannableBuilder.createBuilder(text, SpannableBuilder.Type.SCORE_SHEET_NORMAL_ROW));

                    thirdCell.setTypeface(Typeface.DEFAULT_BOLD);
                    break;

                case PASS:
                    firstCell.setText(resourceManager.getString(R.string.score_sheet_word_pass));
                    break;

                case SWAP:
                    firstCell.setText(resourceManager.getString(R.string.score_sheet_word_swap));
                    break;

                case FINAL:
                    //not supported in this method
                    break;
            }
        }
        else {
            firstCell.setTextColor(ResourceManager.getInstance().getColor(R.color.score_sheet_droid_color));

            switch (word.type)
            {
                case NORMAL:
                    //word
                    text[0] = word.word.toUpperCase(Locale.ENGLISH) + " (";
                    //points
                    text[1] = "+" + String.valueOf(word.score);
                    //)
                    text[2] = ")";

                    firstCell.setText(SpannableBuilder.createBuilder(text, SpannableBuilder.Type.SCORE_SHEET_NORMAL_ROW));

                    secondCell.setTypeface(Typeface.DEFAULT_BOLD);
                    break;

                case PASS:
                    firstCell.setText(resourceManager.getString(R.string.score_sheet_word_pass));
                    break;

                case SWAP:
                    firstCell.setText(resourceManager.getString(R.string.score_sheet_word_swap));
                    break;

                case FINAL:
                    //not supported in this method
                    break;
            }
        }

        secondCell.setText(String.valueOf(score1));

        thirdCell.setText(String.valueOf(score2));

        return tableRow;
    }

    public DialogScoreSheetContent(Context context) {
        super(context);

        _contentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_content_score_sheet_layout, null);
    }

    public DialogScoreSheetContent prepareContent(List<Word> wordsListP2, List<Word> wordsListP1, boolean isItPlayerTurn, boolean showPseudo, String pseudo1, String pseudo2) {
        // Working copies, because the loop removes entries from their heads and the caller's lists
        // must stay unchanged.
        List<Word> words1 = new ArrayList<>();
        List<Word> words2 = new ArrayList<>();
        words1.addAll(wordsListP1);
        words2.addAll(wordsListP2);


        LayoutInflater layoutInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TableLayout table = _contentView.findViewById(R.id.game_score_sheet_table);

        // Without showPseudo the header keeps the layout's own text; with it, the P2 or droid slot
        // gets pseudo1 and the player or P1 slot gets pseudo2.
        if (showPseudo)
        {
            TextView droidOrP2View = _contentView.findViewById(R.id.game_score_sheet_table_title).findViewById(R.id.droid_or_p2_name);
            droidOrP2View.setText(pseudo1);

            TextView player1View = _contentView.findViewById(R.id.game_score_sheet_table_title).findViewById(R.id.player_or_p1_name);
            player1View.setText(pseudo2);
        }

        TableRow tableRow;

        tableRow = (TableRow)layoutInflater.inflate(R.layout.game_score_sheet_tablerow, null);

        TextView firstCell = tableRow.findViewWithTag(_res.getString(R.string.score_sheet_first_field_view_tab));

        TextView secondCell = tableRow.findViewWithTag(_res.getString(R.string.score_sheet_second_field_view_tab));

        TextView thirdCell = tableRow.findViewWithTag(_res.getString(R.string.score_sheet_thired_field_view_tab));

        // Each row is preceded by a separator, starting with this one above the start row.
        table.addView(layoutInflater.inflate(R.layout.scoresheet_separator, null));

        firstCell.setText(ResourceManager.getInstance().getString(R.string.score_sheet_game_starts_word));
        secondCell.setText(String.valueOf(0));
        thirdCell.setText(String.valueOf(0));
        table.addView(tableRow);

        // These hold each side's FINAL move, which gets no row of its own but feeds the end row.
        Word lastWordP1 = null;
        Word lastWordP2 = null;
        int total1 = 0;
        int total2 = 0;
        // Each pass consumes exactly one move from the side whose turn it is and then flips the
        // turn, so the lists must strictly alternate and the starting side may have at most one
        // more entry. For example, starting with the player, 3 P1 moves and 2 P2 moves replay
        // fully. With 2 and 3, the player's turn comes up with words1 empty and hits the error
        // branch.
        while (((words2.size() != 0) || (words1.size() != 0))) {
            if (isItPlayerTurn) {
                if (words1.size() != 0) {
                    Word word = words1.get(0);
                    words1.remove(0);

                    // P1 moves add to total2, which is shown in the third cell; a FINAL move
                    // changes the total without adding a row.
                    if (word.type != Word.Type.FINAL) {
                        total2 += word.score;
                        table.addView(layoutInflater.inflate(R.layout.scoresheet_separator, null));

                        tableRow = prepareNormalTableRow(word, isItPlayerTurn, total1, total2);
                        table.addView(tableRow);
                    } else {
                        total2 += word.score;
                        lastWordP1 = word;
                    }
                    isItPlayerTurn = false;
                } else {
                    // The partly built table is dropped by clearing _contentView, but this is
                    // still returned, so callers see the failure only through the null content
                    // view.
                    Log.e("CW_ScoreSheet", "[Data Error] playerWords and droidWords cannot match in the number and the order");
                    CrashlyticsUtils.log(1, "CW_ScoreSheet", "[Data Error] playerWords and droidWords cannot match in the number and the order");
                    _contentView = null;
                    return this;
                }
            }
            else
            {
                if (words2.size() != 0) {
                    Word word = words2.get(0);
                    words2.remove(0);

                    if (word.type != Word.Type.FINAL) {
                        // P2 moves add to total1, which is shown in the second cell.
                        total1 += word.score;
                        table.addView(layoutInflater.inflate(R.layout.scoresheet_separator, null));

                        tableRow = prepareNormalTableRow(word, isItPlayerTurn, total1, total2);
                        table.addView(tableRow);
                    } else {
                        total1 += word.score;
                        lastWordP2 = word;
                    }
                    isItPlayerTurn = true;
                } else {
                    Log.e("CW_ScoreSheet", "[Data Error] playerWords and droidWords cannot match in the number and the order");
                    CrashlyticsUtils.log(1, "CW_ScoreSheet", "[Data Error] playerWords and droidWords cannot match in the number and the order");
                    _contentView = null;
                    return this;
                }
            }
        }

        // The end row appears only when both sides have a FINAL move; otherwise a FINAL score is
        // in the totals with no row explaining it.
        if ( ( lastWordP1 != null ) && (lastWordP2 != null) ) {
            table.addView(layoutInflater.inflate(R.layout.scoresheet_separator, null));

            // The argument order crosses the sides: lastWordP2 goes in as word1End and lastWordP1
            // as word2End, with total1 and total2 as the final totals in the second and third
            // cells.
            tableRow = prepareGameEndRow(lastWordP2, lastWordP1, total1, total2, showPseudo, pseudo1, pseudo2);
            table.addView(tableRow);
        }

        table.addView(layoutInflater.inflate(R.layout.scoresheet_separator, null));

        tableRow = (TableRow)layoutInflater.inflate(R.layout.game_score_sheet_tablerow, null);

        firstCell = tableRow.findViewWithTag(_res.getString(R.string.score_sheet_first_field_view_tab));

        secondCell = tableRow.findViewWithTag(_res.getString(R.string.score_sheet_second_field_view_tab));

        thirdCell = tableRow.findViewWithTag(_res.getString(R.string.score_sheet_thired_field_view_tab));

        firstCell.setText("");
        if (showPseudo)
        {
            secondCell.setText(pseudo1);
            thirdCell.setText(pseudo2);
        }

        table.addView(tableRow);
        // INVISIBLE rather than GONE, so this trailing name row still takes space and is measured
        // with the rest of the table.
        tableRow.setVisibility(View.INVISIBLE);

        return this;
    }
}
