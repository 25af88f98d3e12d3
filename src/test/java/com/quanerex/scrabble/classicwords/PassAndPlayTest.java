/*
 * Plays two-player pass-and-play games through the welcome screen and GameActivity under
 * Robolectric. The current welcome and game activities are held in fields, and the helpers replace
 * them as each test moves between screens. startGame enters the names, starts the game and closes
 * the opening draw dialog; playBestMove places the move GameToolsTest finds and presses Play.
 * passPhoneTo checks that the hand-over dialog hides both racks until it is closed and then shows
 * only the next player's rack. Stored progress is read back from the GAME_STATE_2P preferences.
 */
package com.quanerex.scrabble.classicwords;

import static com.quanerex.scrabble.classicwords.GameToolsTest.bestMove;
import static com.quanerex.scrabble.classicwords.GameToolsTest.boardText;
import static com.quanerex.scrabble.classicwords.GameToolsTest.idle;
import static com.quanerex.scrabble.classicwords.GameToolsTest.placeMove;
import static com.quanerex.scrabble.classicwords.GameToolsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.support.ShowCaseManager;
import app.support.WelcomeIconLayout;

/**
 * Two players on one phone: the welcome screen's card starts, resumes and discards the game;
 * the phone is passed between moves; the game ends with its dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class PassAndPlayTest {

    /**
     * Replaced each time the welcome screen is relaunched, so assertions read the newest instance.
     */
    private Activity welcome;
    /**
     * Set by startGame and again on resume, because a resumed game is a new activity instance.
     */
    private GameActivity game;

    @Test
    public void twoPlayersPlayAGameToItsEndDialog() throws Exception {
        startGame("Ann", "Bob");
        // In pass-and-play the second player's name, score and moves live in the droid fields and
        // views, as the checks below rely on.
        assertFalse(game.soloMode);
        assertEquals("Ann", text(R.id.player_name));
        assertEquals("Bob", text(R.id.droid_name));
        assertTrue(prefs("GAME_STATE_2P").getBoolean("isGameOngoing", false));
        // Four scoring turns, two per player; only the first hand-over dialog is saved as an
        // image.
        for (int turn = 0; turn < 4; turn++) {
            boolean p1 = game.playerOneTurn;
            int before = p1 ? game.scores.playerScore : game.scores.droidScore;
            playBestMove();
            assertTrue((p1 ? game.scores.playerScore : game.scores.droidScore) > before);
            // After each move the phone goes to the other player, so the expected next player is
            // the negation of who just played.
            passPhoneTo(!p1, turn == 0 ? "pass_phone_dialog" : null);
        }
        assertEquals(2, game.scores.playerMoves.size());
        assertEquals(2, game.scores.droidMoves.size());
        // Three scoreless passes in a row, each followed by a hand-over; the fourth pass below
        // brings the end dialog instead of a hand-over.
        for (int pass = 0; pass < 3; pass++) {
            boolean p1 = game.playerOneTurn;
            game.findViewById(R.id.btn_pass).performClick();
            passPhoneTo(!p1, null);
        }
        game.findViewById(R.id.btn_pass).performClick();           // the fourth scoreless turn
        idle(0);
        Dialog end = ShadowDialog.getLatestDialog();
        assertTrue(end.isShowing());
        String message = ((TextView) end.findViewById(R.id.dialog_message)).getText().toString();
        int p1 = game.scores.playerScore;
        int p2 = game.scores.droidScore;
        // The expected text is chosen from the final scores: 30 to 25 gives "Ann has won!", and
        // equal scores give the draw text. The message doubles as the failure text, so a mismatch
        // shows what was displayed.
        assertTrue(message, message.contains(p1 > p2 ? "Ann has won!" : p2 > p1 ? "Bob has won!" : "It is a draw!"));
        GameToolsTest.saveDialog(game, end, "pnp_game_over");
        assertEquals(GameOrchestrator.Phase.finished, game.scores.state);
        // The default is true, so this passes only if the flag was written as false, not merely
        // left unset.
        assertFalse(prefs("GAME_STATE_2P").getBoolean("isGameOngoing", true));
        // Once the dialog is closed, the final board shows the score sheet's tutorial, once.
        ShowCaseManager.dismissTutorial();
        end.findViewById(R.id.dialog_affirmtive_button).performClick();
        // The long idle lets the tutorial that follows the closed dialog appear before the screen
        // is read.
        idle(16000);
        String tutorial = game.getString(R.string.tutorial_score_sheet_tooltip_title);
        assertTrue(AppRun.screen(game, "pnp_game_over_tutorial").contains(tutorial));
        // The flag defaults to true and reads false once the tutorial has recorded its single
        // showing.
        assertFalse(prefs("showcase_preference").getBoolean("key_score_sheet_tutorial_at_game_over_board", true));

        welcome = AppRun.launch().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.pnp_wrapper).getVisibility());
        // After a finished game the card offers a new game and hides the resume choice.
        assertEquals(View.GONE, welcome.findViewById(R.id.pnp_resume_game_wrapper).getVisibility());
    }

    @Test
    public void aGameLeftIsResumedFromTheCard() throws Exception {
        startGame("Ann", "Bob");
        playBestMove();
        boolean next = game.playerOneTurn;                         // the player the phone goes to
        // Board, racks and scores are captured before leaving, so the resumed game can be compared
        // piece by piece.
        String board = boardText(game);
        String rack1 = Racks.text(game.player1Rack);
        String rack2 = Racks.text(game.player2Rack);
        int score1 = game.scores.playerScore;
        int score2 = game.scores.droidScore;
        // Leaving with Back keeps the game ongoing, so the welcome card shows its resume
        // information.
        game.onBackPressed();

        welcome = AppRun.launch().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.pnp_information_wrapper).getVisibility());
        assertEquals("Ann:", ((TextView) welcome.findViewById(R.id.pnp_player1_name)).getText().toString());
        assertEquals(String.valueOf(score1), ((TextView) welcome.findViewById(R.id.pnp_player1_score)).getText().toString());
        assertEquals(String.valueOf(score2), ((TextView) welcome.findViewById(R.id.pnp_player2_score)).getText().toString());
        System.out.println("Card: " + AppRun.screen(welcome, "pnp_card_resume"));
        for (int i = 4; i < 6; i++) {                                 // resume and discard: text beside the icon
            TextView button = welcome.findViewById(WelcomeIconLayout.buttonIds[i]);
            // The transformation, such as all caps, is applied first, so the measured width is
            // that of the text actually drawn.
            String shown = button.getTransformationMethod().getTransformation(button.getText(), button).toString();
            // The text is centred, so its left edge is half the unused width: a 200 px button with
            // 120 px of text starts its text at 40, and the icon must end left of that.
            float textLeft = (button.getWidth() - button.getPaint().measureText(shown)) / 2;
            assertTrue(shown, welcome.findViewById(WelcomeIconLayout.iconIds[i]).getRight() < textLeft);
        }
        welcome.findViewById(R.id.pnp_resume_game).performClick();
        game = AppRun.follow(welcome, GameActivity.class).get();
        idle(0);
        // The resumed game opens with the hand-over dialog to the player whose turn it was when
        // the game was left.
        passPhoneTo(next, null);
        assertNothingToPlay();
        assertEquals(board, boardText(game));
        assertEquals(rack1, Racks.text(game.player1Rack));
        assertEquals(rack2, Racks.text(game.player2Rack));
        assertEquals(score1, game.scores.playerScore);
        assertEquals(score2, game.scores.droidScore);
        playBestMove();                                            // and the game goes on
        // One move before leaving and one after, counted over both players, make two.
        assertEquals(2, game.scores.droidMoves.size() + game.scores.playerMoves.size());
    }

    @Test
    public void aDiscardedGameLeavesTheCardForANewGame() throws Exception {
        startGame("Ann", "Bob");
        playBestMove();
        game.onBackPressed();
        welcome = AppRun.launch().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.pnp_discard_game_wrapper).getVisibility());
        welcome.findViewById(R.id.pnp_discard_game).performClick();
        // Discarding switches the card back to its new-game form at once, without a relaunch.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.pnp_wrapper).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.pnp_information_wrapper).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.pnp_resume_game_wrapper).getVisibility());
        // A default of true makes this prove that false was stored.
        assertFalse(prefs("GAME_STATE_2P").getBoolean("isGameOngoing", true));
        welcome = AppRun.launch().get();                           // and it stays so
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.pnp_wrapper).getVisibility());
    }

    @Test
    public void namesLeftEmptyGetTheDefaults() throws Exception {
        // Both the empty name and the spaces-only name fall back to the defaults.
        startGame("", "  ");
        assertEquals("Player 1", text(R.id.player_name));
        assertEquals("Player 2", text(R.id.droid_name));
        // The stored name is the default, not the blank input.
        assertEquals("Player 1", prefs("GAME_STATE_2P").getString("p1Name", null));
    }

    // ---- helpers ----

    private void startGame(String name1, String name2) throws Exception {
        // key_tips_shown is committed before the welcome screen launches, so it is already in
        // place when the screens start.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_tips_shown", true).commit();
        welcome = AppRun.launch().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.pnp_wrapper).getVisibility());
        ((EditText) welcome.findViewById(R.id.pnp_player1_name_input)).setText(name1);
        ((EditText) welcome.findViewById(R.id.pnp_player2_name_input)).setText(name2);
        welcome.findViewById(R.id.btn_pnp).performClick();
        game = AppRun.follow(welcome, GameActivity.class).get();
        idle(0);
        Dialog draw = ShadowDialog.getLatestDialog();                // who won the draw
        assertTrue(draw.isShowing());
        draw.findViewById(R.id.dialog_affirmtive_button).performClick();
        idle(0);
        // A new turn starts with no tile on the board.
        assertNothingToPlay();
    }

    /** Play and Recall stay grey while no tile is on the board. */
    private void assertNothingToPlay() {
        assertFalse(game.findViewById(R.id.btn_play).isEnabled());
        assertFalse(game.findViewById(R.id.btn_recall).isEnabled());
    }

    private void playBestMove() {
        // The best move for the player whose turn it is gets its tiles placed by the GameToolsTest
        // helpers before Play is pressed.
        placeMove(game, bestMove(game));
        game.findViewById(R.id.btn_play).performClick();
        idle(0);
    }

    /** The pass-the-phone dialog names the next player; their rack shows only once it is closed. */
    private void passPhoneTo(boolean playerOne, String png) throws Exception {
        // Idles first, so the dialog raised by the previous move is showing before it is read.
        idle(0);
        Dialog pass = ShadowDialog.getLatestDialog();
        assertTrue(pass.isShowing());
        assertEquals(playerOne ? game.player1Name : game.player2Name,
                ((TextView) pass.findViewById(R.id.text_second_part)).getText().toString());
        // Both racks must be hidden while the dialog is up; null slots count as empty and pass.
        for (LetterView lv : game.player1Rack) assertTrue(lv == null || lv.getVisibility() == View.GONE);
        for (LetterView lv : game.player2Rack) assertTrue(lv == null || lv.getVisibility() == View.GONE);
        if (png != null) GameToolsTest.saveDialog(game, pass, png);
        pass.findViewById(R.id.dialog_affirmtive_button).performClick();
        idle(0);
        assertEquals(playerOne, game.playerOneTurn);
        for (LetterView lv : playerOne ? game.player1Rack : game.player2Rack) {
            assertTrue(lv == null || lv.getVisibility() == View.VISIBLE);
        }
        // The rack the game plays from must be the very list of the next player, not an equal
        // copy.
        assertTrue(game.rackLetters == (playerOne ? game.player1Rack : game.player2Rack));
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    /** Letters of a rack, in slot order. */
    private static final class Racks {
        /**
         * Null slots are skipped, so a rack with gaps gives a shorter string; comparing two
         * strings checks both the letters and their order.
         */
        static String text(java.util.List<LetterView> rack) {
            StringBuilder s = new StringBuilder();
            for (LetterView lv : rack) {
                if (lv != null) s.append(lv.getLetter());
            }
            return s.toString();
        }
    }
}
