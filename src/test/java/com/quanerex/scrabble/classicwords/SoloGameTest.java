/*
 * Plays a whole solo game against Droid under Robolectric, from the welcome screen's New game
 * dialog to the game-over activity and its score sheet. On the player's turn the test plays
 * GameToolsTest's best move, or passes when none is found. After each turn it idles so Droid
 * replies, then checks the bag count and Droid's score on screen against the game's state. Once
 * the phase leaves ongoing, the final bonus dialog is closed if present. The GameOverActivity
 * intent the game started is then checked and built to compare its scores and score sheet.
 */
package com.quanerex.scrabble.classicwords;

import static com.quanerex.scrabble.classicwords.GameToolsTest.bestMove;
import static com.quanerex.scrabble.classicwords.GameToolsTest.drag;
import static com.quanerex.scrabble.classicwords.GameToolsTest.firstRackTile;
import static com.quanerex.scrabble.classicwords.GameToolsTest.idle;
import static com.quanerex.scrabble.classicwords.GameToolsTest.placeMove;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.scrabble.Move;

/**
 * A solo game played through the screens: new game from the welcome screen, moves dragged from
 * the rack, Droid's replies, until the game-over screen is started with the final scores.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class SoloGameTest {

    /**
     * A field, so that text() can read the game's views.
     */
    private GameActivity game;

    @Test
    public void soloGameIsPlayedFromTheWelcomeScreenToTheGameOverScreen() throws Exception {
        Activity welcome = AppRun.launch().get();
        // No share offer after a good move: it would hold Droid's turn.
        PreferenceManager.getDefaultSharedPreferences(welcome).edit().putBoolean("share_last_move", false).commit();
        GameToolsTest.newGame(welcome, 0, 0);                       // English (SOWPODS), idiot beginner, I play first
        assertEquals(0, welcome.getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE).getInt("level_id", -1));

        game = AppRun.follow(welcome, GameActivity.class).get();
        idle(0);
        assertTrue(game.playerOneTurn);
        // No rack slot is empty at the start: 7 - 0 = 7 tiles.
        assertEquals(7, 7 - game.countPlayerEmptySlots());
        assertEquals("86", text(R.id.nb_letters_left));      // 100 - 7 - 7
        System.out.println("Game screen: " + AppRun.screen(game, "game_start"));

        // A tile off the centre on the first move is refused and stays on the board.
        drag(game, firstRackTile(game), 0, 0);
        game.findViewById(R.id.btn_play).performClick();
        // The refused tile stays placed and scores nothing, and Recall then clears the board for
        // the real moves.
        assertTrue(game.hasPlacedLetters());
        assertEquals(0, game.scores.playerScore);
        game.findViewById(R.id.btn_recall).performClick();
        assertFalse(game.hasPlacedLetters());

        int turns = 0;
        // Post-increment caps the loop at 40 player turns, so a game that never ends fails on the
        // phase assertion instead of looping.
        while (game.scores.state == GameOrchestrator.Phase.ongoing && turns++ < 40) {
            Move best = bestMove(game);
            if (best == null) {
                game.findViewById(R.id.btn_pass).performClick();
            } else {
                int before = game.scores.playerScore;
                placeMove(game, best);
                game.findViewById(R.id.btn_play).performClick();
                // On the move that ends the game, the score is not compared with before +
                // best.score.
                if (game.scores.state == GameOrchestrator.Phase.ongoing) {
                    assertEquals(before + best.score, game.scores.playerScore);
                }
            }
            // The idle lets Droid's reply be played before the screen is checked.
            idle(1500);
            // Every recorded Droid move must be a real move, not a null.
            assertFalse(game.scores.droidMoves.contains(null));
            assertEquals(String.valueOf(game.scores.tileBag.size()), text(R.id.nb_letters_left));
            assertEquals(String.valueOf(game.scores.droidScore), text(R.id.droid_score));
        }
        AppRun.screen(game, "game_end");
        assertTrue(game.scores.state != GameOrchestrator.Phase.ongoing);

        // After the long idle, the latest dialog is taken as the bonus dialog only when
        // finalMoveBonus is set; otherwise it is ignored.
        idle(4500);
        Dialog bonus = ShadowDialog.getLatestDialog();
        if (game.scores.finalMoveBonus != null) {
            assertTrue(bonus.isShowing());
            bonus.findViewById(R.id.dialog_affirmtive_button).performClick();
            idle(0);
        }
        Intent over = shadowOf(game).getNextStartedActivity();
        assertNotNull(over);
        assertEquals(GameOverActivity.class.getName(), over.getComponent().getClassName());
        // The game-over intent carries a GameSource holding both final scores.
        GameSource result = (GameSource) over.getSerializableExtra("intent_key_game_over_data");
        assertEquals(game.scores.droidScore, result.getDroidScore());
        assertEquals(game.scores.playerScore, result.getPlayerScore());
        assertTrue(game.isFinishing());
        System.out.println("Final scores: player " + game.scores.playerScore + ", Droid " + game.scores.droidScore);

        // The game-over activity is built from the very intent the game started.
        GameOverActivity gameOver = org.robolectric.Robolectric.buildActivity(GameOverActivity.class, over).setup().visible().get();
        java.util.List<String> texts = AppRun.screen(gameOver, "game_over");
        System.out.println("Game over screen: " + texts);
        assertTrue(texts.contains(gameOver.getString(R.string.game_over_score, game.player1Name, game.scores.playerScore)));
        assertTrue(texts.contains(gameOver.getString(R.string.game_over_score, game.player2Name, game.scores.droidScore)));

        // Its score sheet holds both players' moves, their totals equal to the scores shown.
        gameOver.findViewById(R.id.game_over_btn_score_sheet).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        java.util.List<String> rows = new java.util.ArrayList<>();
        AppRun.collectTexts(sheet.findViewById(R.id.game_score_sheet_table), rows);
        // Only checks that each total appears somewhere in the sheet's texts; the row list serves
        // as the failure message.
        assertTrue(rows.toString(), rows.contains(String.valueOf(game.scores.playerScore)));
        assertTrue(rows.toString(), rows.contains(String.valueOf(game.scores.droidScore)));
        GameToolsTest.saveDialog(gameOver, sheet, "game_over_score_sheet");
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }
}
