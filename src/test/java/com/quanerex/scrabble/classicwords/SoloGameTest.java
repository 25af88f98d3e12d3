package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.scrabble.Move;
import app.scrabble.MoveSelector;

/**
 * A solo game played through the screens: new game from the welcome screen, moves dragged from
 * the rack, Droid's replies, until the game-over screen is started with the final scores.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class SoloGameTest {

    private GameActivity game;

    @Test
    public void soloGameIsPlayedFromTheWelcomeScreenToTheGameOverScreen() throws Exception {
        Activity welcome = AppRun.launch().get();
        // No share offer after a good move: it would hold Droid's turn.
        PreferenceManager.getDefaultSharedPreferences(welcome).edit().putBoolean("share_last_move", false).commit();
        welcome.findViewById(R.id.btn_new_game).performClick();
        idle(0);
        AlertDialog newGame = (AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout content = (LinearLayout) ((Spinner) findIn(newGame, Spinner.class)).getParent();
        ((Spinner) content.getChildAt(1)).setSelection(0);          // English (SOWPODS)
        ((Spinner) content.getChildAt(3)).setSelection(0);          // idiot beginner
        ((CheckBox) content.getChildAt(4)).setChecked(true);        // I play first
        newGame.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(0, welcome.getSharedPreferences("GAME_STATE", 0).getInt("level_id", -1));

        game = AppRun.follow(welcome, GameActivity.class).get();
        idle(0);
        assertTrue(game.playerOneTurn);
        assertEquals(7, 7 - game.countPlayerEmptySlots());
        assertEquals("86", text(R.id.nb_letters_left));      // 100 - 7 - 7
        System.out.println("Game screen: " + AppRun.screen(game, "game_start"));

        // A tile off the centre on the first move is refused and stays on the board.
        drag(firstRackTile(), 0, 0);
        game.findViewById(R.id.btn_play).performClick();
        assertTrue(game.hasPlacedLetters());
        assertEquals(0, game.scores.playerScore);
        game.findViewById(R.id.btn_recall).performClick();
        assertFalse(game.hasPlacedLetters());

        int turns = 0;
        while (game.scores.state == GameOrchestrator.Phase.ongoing && turns++ < 40) {
            Move best = bestPlayerMove();
            if (best == null) {
                game.findViewById(R.id.btn_pass).performClick();
            } else {
                int before = game.scores.playerScore;
                placeMove(best);
                game.findViewById(R.id.btn_play).performClick();
                if (game.scores.state == GameOrchestrator.Phase.ongoing) {
                    assertEquals(before + best.score, game.scores.playerScore);
                }
            }
            idle(1500);
            assertFalse(game.scores.moveLog.contains(null));
            assertEquals(String.valueOf(game.scores.tileBag.size()), text(R.id.nb_letters_left));
            assertEquals(String.valueOf(game.scores.droidScore), text(R.id.droid_score));
        }
        AppRun.screen(game, "game_end");
        assertTrue(game.scores.state != GameOrchestrator.Phase.ongoing);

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
        GameSource result = (GameSource) over.getSerializableExtra("intent_key_game_over_data");
        assertEquals(game.scores.droidScore, result.getDroidScore());
        assertEquals(game.scores.playerScore, result.getHintCount());   // d: the player's score
        assertTrue(game.isFinishing());
        System.out.println("Final scores: player " + game.scores.playerScore + ", Droid " + game.scores.droidScore);

        GameOverActivity gameOver = org.robolectric.Robolectric.buildActivity(GameOverActivity.class, over).setup().visible().get();
        java.util.List<String> texts = AppRun.screen(gameOver, "game_over");
        System.out.println("Game over screen: " + texts);
        assertTrue(texts.contains(gameOver.getString(R.string.game_over_score, game.player1Name, game.scores.playerScore)));
        assertTrue(texts.contains(gameOver.getString(R.string.game_over_score, game.player2Name, game.scores.droidScore)));
    }

    private Move bestPlayerMove() {
        StringBuilder rack = new StringBuilder();
        for (LetterView lv : game.rackLetters) {
            if (lv != null) rack.append(lv.getLetter());
        }
        ArrayList<Move> moves = new ArrayList<>();
        return new MoveSelector(game.scores.tileSet, game.scores.getFullGenerator())
                .pickBest(game.scores.board.cells, rack.toString(), null, moves);
    }

    /** Drags the tiles of the move from the rack to its empty cells, as a finger would. */
    private void placeMove(Move move) {
        for (int i = 0; i < move.word.length(); i++) {
            int x = move.startCol() + (move.horizontal ? i : 0);
            int y = move.startRow() + (move.horizontal ? 0 : i);
            if (game.scores.board.getCell(x, y) != '_') continue;
            char c = move.word.charAt(i);
            boolean blank = Character.isLowerCase(c);
            LetterView tile = rackTile(blank ? '?' : c);
            drag(tile, x, y);
            if (blank) {
                Dialog pick = GameToolsTest.dialogWith(WildcardTileView.class);   // PickWildcardDialog
                GameToolsTest.tap(GameToolsTest.letterTile(GameToolsTest.findAll(pick.getWindow().getDecorView(),
                        WildcardTileView.class), Character.toUpperCase(c)));
                idle(0);
            }
        }
    }

    private LetterView rackTile(char letter) {
        for (LetterView lv : game.rackLetters) {
            if (lv != null && lv.getLetter() == letter) return lv;
        }
        throw new AssertionError("no " + letter + " on the rack");
    }

    private LetterView firstRackTile() {
        for (LetterView lv : game.rackLetters) {
            if (lv != null) return lv;
        }
        throw new AssertionError("empty rack");
    }

    /** Touch down on the tile, move and lift it over cell (column, row). */
    private void drag(LetterView tile, int column, int row) {
        RelativeLayout.LayoutParams tileParams = (RelativeLayout.LayoutParams) tile.getLayoutParams();
        RelativeLayout.LayoutParams boardParams = (RelativeLayout.LayoutParams) game.boardView.getLayoutParams();
        float half = (LetterView.tileSize - LetterViewBase.cellSize) / 2f;
        float dx = LetterViewBase.boardPositions[column] + boardParams.leftMargin - half - tileParams.leftMargin;
        float dy = LetterViewBase.boardPositions[row] + boardParams.topMargin - half - tileParams.topMargin;
        long t = SystemClock.uptimeMillis();
        tile.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tile.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, dx / 2, dy / 2, 0));
        tile.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, dx, dy, 0));
        assertEquals(column, tile.column);
        assertEquals(row, tile.row);
    }

    private String text(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.view.View findIn(Dialog dialog, Class<?> type) {
        return find(dialog.getWindow().getDecorView(), type);
    }

    private static android.view.View find(android.view.View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks an item of a list dialog by its label. */
    private static final class ListViewClick {
        static void click(AlertDialog dialog, String label) {
            android.widget.ListView list = dialog.getListView();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    shadowOf(dialog).clickOnItem(i);
                    return;
                }
            }
            throw new AssertionError("no " + label + " in the dialog");
        }
    }
}
