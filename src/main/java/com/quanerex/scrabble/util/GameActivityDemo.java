/*
 * Stages a fixed game position for store screenshots, with content chosen by the device's default
 * language. The first method forcibly places a set of words on the board, shows a definition and a
 * toast for the droid's winning move, fills the rack with seven letters and sets both scores. The
 * second method works on the rack views that the first one added, so it has to run afterwards. It
 * hides the score bubbles, lays one non-sticky word on the board, removes a rack letter view and
 * shows the buttons for when letters lie on the board. Both methods write straight into the
 * GameActivity's fields.
 */
package com.quanerex.scrabble.util;

import android.text.Html;
import android.view.View;

import com.android.movegenerator.Word;
import com.quanerex.scrabble.classicwords.BubbleView;
import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.LetterView;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.util.toast.DefaultToast;

import java.util.Locale;

public class GameActivityDemo {

    /**
     * Builds the first screenshot state. Each language branch must set both winner and
     * rackOfLetters, because the code after the branches reads both with no null check. Every rack
     * string here is exactly seven characters long, which the rack loop below depends on.
     */
    public static void prepareBoardForLocalizedScreenshot(GameActivity context) {

        // Only slots 0 to 2 are filled before the array goes to SpannableBuilder; slots 3 to 5
        // stay null.
        final String[] args = new String[6];
        args[0] = context.getString(R.string.droid_has_played);

        Word winner = null;
        String rackOfLetters = null;

        // Only the bare language code is compared, so "fr" matches every French region. Any
        // language not listed, English included, falls through to the final else branch.
        final String lang = Locale.getDefault().getLanguage();

        // Adjust y-offset of toast
        View vg_c = context.findViewById(R.id.layout_ads_and_def);
        // The toast sits 1.2 times the ad and definition area's height below its anchor, truncated
        // to int. For example, a height of 150 px gives 180. A layout-params constant such as
        // MATCH_PARENT (-1) would give (int) -1.2 = -1 instead of a real offset.
        context._toast_y_offset = (int) ((double) vg_c.getLayoutParams().height * 1.2);

        if (lang.equals("fr")) {

            // Filler words are placed with false as the second argument. Only the winner in each
            // branch is placed with true, so it is the one move treated differently from the
            // background words.
            Word w1 = new Word("CULTURE", (byte) 7, (byte) 5, false);
            context._orchestrator.debug_placeWordOnBoardForcibly(w1, false);

            Word w2 = new Word("DEFIS", (byte) 6, (byte) 11, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w2, false);

            Word w3 = new Word("SUSPENSE", (byte) 11, (byte) 1, false);
            context._orchestrator.debug_placeWordOnBoardForcibly(w3, false);

            Word w4 = new Word("DUEL", (byte) 10, (byte) 2, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w4, false);

            Word w5 = new Word("RAPIDE", (byte) 9, (byte) 4, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w5, false);

            // The score is set before placement and read again later for the toast text, so every
            // language announces a move worth 22.
            winner = new Word("TACTIQUE", (byte) 4, (byte) 8, true);
            winner.score = 22;
            context._orchestrator.debug_placeWordOnBoardForcibly(winner, true);

            // Html.fromHtml turns the <b> tags into bold spans, so the headword shows in bold
            // ahead of its definition.
            context._definitionTextView.setText(Html.fromHtml("<b> TACTIQUE : </b> Art d'utiliser les meilleurs moyens pour atteindre un certain objectif."));
            rackOfLetters = "JUSTE?S";
        } else if (lang.equals("es")) {
            Word w1 = new Word("TACTICA", (byte) 5, (byte) 7, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w1, false);

            Word w2 = new Word("CULTURA", (byte) 7, (byte) 7, false);
            context._orchestrator.debug_placeWordOnBoardForcibly(w2, false);

            Word w3 = new Word("SABIO", (byte) 6, (byte) 13, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w3, false);

            Word w4 = new Word("JUEGA", (byte) 6, (byte) 3, false);
            context._orchestrator.debug_placeWordOnBoardForcibly(w4, false);

            winner = new Word("DESAFIOS", (byte) 9, (byte) 2, false);
            winner.score = 22;
            context._orchestrator.debug_placeWordOnBoardForcibly(winner, true);

            context._definitionTextView.setText(Html.fromHtml("<b> DESAFÍO : </b> Objetivo difícil que pone a prueba la fuerza de alguien."));
            rackOfLetters = "DUEL?OS";
        } else if (lang.equals("it")) {
            Word w1 = new Word("CULTURA", (byte) 4, (byte) 7, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w1, false);

            Word w2 = new Word("VELOCE", (byte) 6, (byte) 5, false);
            context._orchestrator.debug_placeWordOnBoardForcibly(w2, false);

            Word w3 = new Word("TATTICA", (byte) 10, (byte) 6, false);
            context._orchestrator.debug_placeWordOnBoardForcibly(w3, false);

            Word w4 = new Word("GIOCO", (byte) 9, (byte) 10, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w4, false);

            winner = new Word("SFIDA", (byte) 6, (byte) 12, true);
            winner.score = 22;
            context._orchestrator.debug_placeWordOnBoardForcibly(winner, true);

            context._definitionTextView.setText(Html.fromHtml("<b> SFIDA : </b> Invito a misurarsi in una gara."));
            rackOfLetters = "DUEL?LI";
        } else if (lang.equals("nl")) {
            Word w1 = new Word("CULTUUR", (byte) 5, (byte) 7, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w1, false);

            Word w2 = new Word("DUEL", (byte) 6, (byte) 6, false);
            context._orchestrator.debug_placeWordOnBoardForcibly(w2, false);

            Word w3 = new Word("SNEL", (byte) 3, (byte) 9, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w3, false);

            Word w4 = new Word("GRAPPIG", (byte) 11, (byte) 6, false);
            context._orchestrator.debug_placeWordOnBoardForcibly(w4, false);

            Word w5 = new Word("SPEL", (byte) 10, (byte) 10, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w5, false);

            winner = new Word("TACTIEK", (byte) 8, (byte) 7, false);
            winner.score = 22;
            context._orchestrator.debug_placeWordOnBoardForcibly(winner, true);

            context._definitionTextView.setText(Html.fromHtml("<b> TACTIEK : </b> Manier waarop je te werk gaat om te slagen."));
            rackOfLetters = "WOOR?EN";
        } else if (lang.equals("de")) {

            Word w1 = new Word("KULTUR", (byte) 6, (byte) 7, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w1, false);

            Word w2 = new Word("LUSTIG", (byte) 8, (byte) 7, false);
            context._orchestrator.debug_placeWordOnBoardForcibly(w2, false);

            Word w3 = new Word("TACTIK", (byte) 4, (byte) 11, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w3, false);

            Word w4 = new Word("WORTEN", (byte) 4, (byte) 8, false);
            context._orchestrator.debug_placeWordOnBoardForcibly(w4, false);

            winner = new Word("DUELL", (byte) 10, (byte) 6, false);
            winner.score = 22;
            context._orchestrator.debug_placeWordOnBoardForcibly(winner, true);

            context._definitionTextView.setText(Html.fromHtml("<b> DUELL : </b> Zweikampf mit Waffen, meist um seine Ehre wiederherzustellen."));
            rackOfLetters = "GEBÄ?KL";
        } else if (lang.equals("pl")) {

            Word w1 = new Word("JESTEŚ", (byte) 4, (byte) 7, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w1, false);

            Word w2 = new Word("FACECI", (byte) 5, (byte) 4, false);
            context._orchestrator.debug_placeWordOnBoardForcibly(w2, false);

            Word w3 = new Word("GDZIE", (byte) 8, (byte) 3, false);
            context._orchestrator.debug_placeWordOnBoardForcibly(w3, false);

            Word w4 = new Word("GLINY", (byte) 8, (byte) 3, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w4, false);

            Word w5 = new Word("JEŚLI", (byte) 2, (byte) 9, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w5, false);

            // Unlike the other branches, the Polish winner is placed twice: first with false while
            // its score is still unset, then with true after the score is set to 22.
            winner = new Word("WOBEC", (byte) 2, (byte) 6, false);
            context._orchestrator.debug_placeWordOnBoardForcibly(winner, false);
            winner.score = 22;
            context._orchestrator.debug_placeWordOnBoardForcibly(winner, true);

            context._definitionTextView.setText(Html.fromHtml("<b> WOBEC : </b> w stosunku do kogoś, czegoś."));
            rackOfLetters = "WIADOMI";
        } else // Default
        {
            Word w1 = new Word("CLASSIC", (byte) 5, (byte) 5, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w1, false);

            Word w2 = new Word("ATOLL", (byte) 6, (byte) 2, false);
            context._orchestrator.debug_placeWordOnBoardForcibly(w2, false);

            Word w3 = new Word("STRATEGY", (byte) 9, (byte) 5, false);
            context._orchestrator.debug_placeWordOnBoardForcibly(w3, false);

            Word w4 = new Word("WORDS", (byte) 7, (byte) 7, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w4, false);

            Word w5 = new Word("FAST", (byte) 6, (byte) 9, true);
            context._orchestrator.debug_placeWordOnBoardForcibly(w5, false);


            Word w6 = new Word("FUN", (byte) 6, (byte) 9, false);
            context._orchestrator.debug_placeWordOnBoardForcibly(w6, false);

            winner = new Word("TACTIC", (byte) 3, (byte) 3, true);
            winner.score = 22;
            context._orchestrator.debug_placeWordOnBoardForcibly(winner, true);

            context._definitionTextView.setText(Html.fromHtml("<b> TACTIC: </b> An action or strategy carefully planned to achieve a specific end."));

            rackOfLetters = "DEVI?EX";
        }

        // This fills the move-result message: slot 0 holds the localized "has played" string, slot
        // 1 the winning word and slot 2 its score as text, for example "22".
        args[1] = winner.word;
        args[2] = String.valueOf(winner.score);
        // The message stays up for a duration of 10000 and uses the blue colour style.
        context.toastGameActivity(SpannableBuilder.createBuilder(args, SpannableBuilder.Type.DROID_MOVE_RESULT), 10000, DefaultToast.ColorType.BLUE);

        // Moving the definition view to the top of the z-order keeps it drawn above the board
        // tiles that were just placed.
        context._definitionTextView.bringToFront();
        context._definitionTextView.setVisibility(View.VISIBLE);

        // The loop reads exactly seven characters, so a rack string shorter than 7 would throw
        // StringIndexOutOfBoundsException. Each character becomes a LetterView whose index is its
        // position i. For example, 'J' in "JUSTE?S" gets index 0.
        for (int i = 0; i < 7; i++) {
            final char letter = rackOfLetters.charAt(i);
            final LetterView lv = new LetterView(context, letter, false, i, 0, false, false);

            // Registering the view with the rack comes before adding it to the layout. That way it
            // is already in the rack's slots, and the second method finds it in
            // _listOfLetterViewsOnRack.
            context.addLetterToRackFindASlotAndReposition(lv);

            context._boardAndRackRelativeLayout.addView(lv);
            // Bringing each tile to the front keeps it above the board and the definition view,
            // which were raised earlier.
            lv.bringToFront();
        }


        // Both scores are fixed values, 124 for the player and 85 for the droid. String.format
        // uses the default locale, so digits follow that locale's numbering.
        context._scorePlayerOrP1TextSwitcher.setCurrentText(String.format("%d", 124));
        context._scoreDroidOrP2TextSwitcher.setCurrentText(String.format("%d", 85));
    }

    /**
     * Builds the second screenshot state on top of the first. It reads rack views by index, so it
     * needs prepareBoardForLocalizedScreenshot to have already filled _listOfLetterViewsOnRack
     * with at least five or six entries. Otherwise get throws IndexOutOfBoundsException.
     */
    public static void prepareBoardForLocalizedScreenshot2(GameActivity context) {

        // The score bubbles may not exist yet, so each one is hidden only when present.
        if (context._bubbleViewDroidOrP2score != null) {
            context._bubbleViewDroidOrP2score.hide();
        }
        if (context._bubbleViewPlayerOrP1score != null) {
            context._bubbleViewPlayerOrP1score.hide();
        }

        Word demo = null;
        final String lang = Locale.getDefault().getLanguage();

        if (lang.equals("fr")) {
            demo = new Word("JUSTESSE", (byte) 14, (byte) 0, false);
            // Unlike the forced placements in the first method, this word goes on the board as
            // non-sticky, with true passed for its flag.
            context._orchestrator.debug_placeNonStickyWordOnBoard(demo, true);
            // Only the French branch removes index 5; the other branches that remove a view use
            // index 4. The view is removed from the layout alone; the list entry stays in
            // _listOfLetterViewsOnRack.
            context._boardAndRackRelativeLayout.removeView(context._listOfLetterViewsOnRack.get(5));
        } else if (lang.equals("es")) {
            demo = new Word("DUELOS", (byte) 4, (byte) 9, true);
            context._orchestrator.debug_placeNonStickyWordOnBoard(demo, true);
            context._boardAndRackRelativeLayout.removeView(context._listOfLetterViewsOnRack.get(4));
        } else if (lang.equals("it")) {
            demo = new Word("DUELLO", (byte) 13, (byte) 5, false);
            context._orchestrator.debug_placeNonStickyWordOnBoard(demo, true);
            context._boardAndRackRelativeLayout.removeView(context._listOfLetterViewsOnRack.get(4));
        } else if (lang.equals("nl")) {
            demo = new Word("WOORDEN", (byte) 3, (byte) 12, true);
            context._orchestrator.debug_placeNonStickyWordOnBoard(demo, true);
            context._boardAndRackRelativeLayout.removeView(context._listOfLetterViewsOnRack.get(4));
        } else if (lang.equals("de")) {
            demo = new Word("GEBÄCK", (byte) 6, (byte) 2, false);
            context._orchestrator.debug_placeNonStickyWordOnBoard(demo, true);
            context._boardAndRackRelativeLayout.removeView(context._listOfLetterViewsOnRack.get(4));
        } else if (lang.equals("pl")) {
            // The Polish branch places its word but removes no rack view, so all seven rack
            // letters stay visible.
            demo = new Word("ŚWIADOMI", (byte) 9, (byte) 7, false);
            context._orchestrator.debug_placeNonStickyWordOnBoard(demo, true);
        } else {
            demo = new Word("DECISIVE", (byte) 11, (byte) 3, false);
            context._orchestrator.debug_placeNonStickyWordOnBoard(demo, true);
            context._boardAndRackRelativeLayout.removeView(context._listOfLetterViewsOnRack.get(4));
        }
        // Runs after every branch, so the buttons for a player with letters on the board appear
        // whichever language was chosen.
        context.showButtonsForWhenPlayerHasLettersOnBoard();
    }
}
