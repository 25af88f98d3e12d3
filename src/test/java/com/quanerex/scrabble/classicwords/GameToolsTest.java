/*
 * Drives the game screen as a player would, through a solo game that startSoloGame opens from the
 * welcome screen, and checks GameActivity's fields and its scores object after each action. Tiles
 * move by synthetic touch events in drag, and dialogs are found by the view types they hold. The
 * main looper runs queued work only when idle advances it, so every action that posts work, such
 * as Droid's reply, a dialog or a new screen, is followed by an idle call. The welcome and game
 * fields hold the screens in use, and the resume and discard tests relaunch the app to replace
 * them. The static helpers are shared with other game-screen tests, and saveDialog writes PNG
 * screenshots under target/screens.
 */
package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.scrabble.Move;
import app.scrabble.MoveSelector;

/**
 * The game screen's tools, used as a player would from a solo game started on the welcome
 * screen: recall and shuffle, pass, swap, the blank, the teacher, the bag; saving, resuming and
 * discarding the game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class GameToolsTest {

    /**
     * The welcome activity last launched; a test that relaunches the app replaces it.
     */
    private Activity welcome;
    /**
     * The game screen followed from welcome; the resume test replaces it with the resumed screen.
     */
    private GameActivity game;

    @Test
    public void recallBringsPlacedTilesBackAndShuffleKeepsTheRack() throws Exception {
        startSoloGame(false);
        assertEquals(View.GONE, game.findViewById(R.id.btn_teacher).getVisibility());   // key_teacher off
        // The rack is sorted so that the shuffle check compares the letters and not their order.
        String rack = sorted(rackText(game));
        drag(game, firstRackTile(game), 7, 7);
        drag(game, firstRackTile(game), 8, 7);
        // Each tile dragged to the board leaves one rack slot empty, so two drags give 2.
        assertEquals(2, game.countPlayerEmptySlots());
        game.findViewById(R.id.btn_recall).performClick();
        assertFalse(game.hasPlacedLetters());
        assertEquals(0, game.countPlayerEmptySlots());
        // '_' marks an empty cell, the same test placeMove makes on the board.
        assertEquals('_', (char) game.boardState.getCell(7, 7));
        game.findViewById(R.id.btn_shuffle).performClick();
        assertEquals(rack, sorted(rackText(game)));
        // After a shuffle, each of the seven rack views is back in the slot that matches its
        // index.
        for (int i = 0; i < 7; i++) assertEquals(i, game.rackLetters.get(i).column);
    }

    @Test
    public void movesAgainstTheRulesAreRefusedAndTheirTilesStay() throws Exception {
        startSoloGame(false);
        // Two tiles on a diagonal are not in one line.
        drag(game, firstRackTile(game), 7, 7);
        drag(game, firstRackTile(game), 8, 8);
        game.findViewById(R.id.btn_play).performClick();
        // toastTexts reads the messages on screen and in the queue, because the refusal is shown
        // only as a toast.
        assertTrue(toastTexts().contains(game.getString(R.string.game_screen_move_not_in_line)));
        assertTrue(game.hasPlacedLetters());
        assertEquals(0, game.scores.playerScore);
        game.findViewById(R.id.btn_recall).performClick();

        // Two tiles across the centre that spell no word: the word is named and nothing is scored.
        String rack = rackText(game);
        // Searches ordered pairs of rack positions for a two-letter string the full generator
        // rejects; i != j compares positions, so a rack with two E's can still try "EE".
        String pair = null;
        for (int i = 0; i < rack.length() && pair == null; i++) {
            for (int j = 0; j < rack.length() && pair == null; j++) {
                String word = "" + rack.charAt(i) + rack.charAt(j);
                // Pairs holding the blank '?' are skipped, because a blank's letter would have to
                // be picked in a dialog first.
                if (i != j && word.indexOf('?') < 0 && !game.scores.getFullGenerator().isValidWord(word)) pair = word;
            }
        }
        assertNotNull(pair);
        drag(game, rackTile(game, pair.charAt(0)), 7, 7);
        drag(game, rackTile(game, pair.charAt(1)), 8, 7);
        game.findViewById(R.id.btn_play).performClick();
        // The rejected word is stored under gr_last_rejected in the GAME_REPORT preferences; it is
        // upper-cased because the pair comes from upper-case rack letters.
        assertTrue(prefs("GAME_REPORT").getString("gr_last_rejected", "").toUpperCase().contains(pair));
        assertTrue(game.hasPlacedLetters());
        assertEquals(0, game.scores.playerScore);
        // A refused move keeps the turn with the player.
        assertTrue(game.playerOneTurn);
    }

    /** The texts of the message on screen and of those waiting to show. */
    private static List<String> toastTexts() throws Exception {
        // Reflection reads the private fields current and queue of the singleton manager; current
        // is null when no message is showing.
        toast.DefaultToast.ToastManager manager = toast.DefaultToast.ToastManager.getInstance();
        List<Object> toasts = new ArrayList<>();
        java.lang.reflect.Field current = manager.getClass().getDeclaredField("current");
        current.setAccessible(true);
        toasts.add(current.get(manager));
        java.lang.reflect.Field queue = manager.getClass().getDeclaredField("queue");
        queue.setAccessible(true);
        toasts.addAll((List<?>) queue.get(manager));
        List<String> texts = new ArrayList<>();
        for (Object t : toasts) {
            if (t == null) continue;
            // Every TextView inside a toast's view is collected, so the check does not depend on
            // the ids in the toast's layout.
            for (View v : findAll(((toast.DefaultToast) t).getView(), TextView.class)) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void passGivesTheTurnToDroidAndTheFourthScorelessTurnEndsTheGame() throws Exception {
        startSoloGame(false);
        // Passing counts one scoreless turn and records a PASS move.
        game.findViewById(R.id.btn_pass).performClick();
        assertEquals(1, game.scores.consecutivePasses);
        assertEquals(Move.MoveKind.PASS, last(game.scores.playerMoves).moveKind);
        assertTrue(game.touchDisabled);                          // Droid's turn
        // Advances the clock 1.5 s so that Droid's posted reply runs and touch is given back.
        idle(1500);
        assertFalse(game.touchDisabled);
        assertEquals(1, game.scores.droidMoves.size());

        game.scores.consecutivePasses = 3;                       // three scoreless turns before this one
        game.findViewById(R.id.btn_pass).performClick();
        // The game leaves the ongoing phase as soon as the fourth scoreless turn is taken.
        assertTrue(game.scores.state != GameOrchestrator.Phase.ongoing);
        // Lets the delayed end-of-game bonus dialog appear.
        idle(2500);
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertTrue(bonus.isShowing());
        assertEquals(com.quanerex.scrabble.util.GameFinalMoveBonus.BonusType.FOUR_TURN_NO_MOVE,
                game.scores.finalMoveBonus.getType());
        bonus.findViewById(R.id.dialog_affirmtive_button).performClick();
        idle(0);
        // Confirming the bonus dialog opens the game-over screen.
        assertEquals(GameOverActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs("GAME_STATE").contains("board"));     // a finished game is not resumable
    }

    @Test
    public void swapPutsTheChosenTilesBackIntoTheBag() throws Exception {
        startSoloGame(false);
        // The sorted letters of the rack and the bag together; a swap only moves letters between
        // the two, so this string must not change.
        String before = sorted(rackText(game) + game.scores.tileBag.toString());
        game.findViewById(R.id.btn_renew).performClick();
        // The swap dialog shows the seven rack tiles as BlankLetterView views.
        Dialog swap = dialogWith(BlankLetterView.class);
        List<View> tiles = findAll(swap.getWindow().getDecorView(), BlankLetterView.class);
        assertEquals(7, tiles.size());
        saveDialog(game, swap, "swap_dialog");
        // Tapping the first three tiles selects them to be given back.
        for (int i = 0; i < 3; i++) tap(tiles.get(i));
        String given = "" + ((LetterView) tiles.get(0)).getLetter() + ((LetterView) tiles.get(1)).getLetter()
                + ((LetterView) tiles.get(2)).getLetter();
        swap.findViewById(R.id.dialog_affirmtive_button).performClick();
        idle(0);
        assertEquals(0, game.countPlayerEmptySlots());
        // The bag holds 100 − 7 (player) − 7 (Droid) = 86 tiles, and three given back for three
        // drawn keeps it at 86.
        assertEquals(86, game.scores.tileBag.size());
        assertEquals(before, sorted(rackText(game) + game.scores.tileBag.toString()));
        assertTrue(sorted(game.scores.tileBag.toString()).length() > 0);
        for (char c : given.toCharArray()) assertTrue(game.scores.tileBag.getTiles().contains(c));
        assertEquals(Move.MoveKind.SWAP, last(game.scores.playerMoves).moveKind);
        // A swap counts as a scoreless turn, like a pass.
        assertEquals(1, game.scores.consecutivePasses);
        assertTrue(game.touchDisabled);
        idle(1500);

        // With fewer than seven tiles in the bag, no swap is offered.
        game.scores.tileBag.setTiles("ABCDE");
        int dialogs = ShadowDialog.getShownDialogs().size();
        game.findViewById(R.id.btn_renew).performClick();
        idle(0);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("ABCDE", game.scores.tileBag.toString());
    }

    @Test
    public void blankTakesThePickedLetterAndScoresNothing() throws Exception {
        startSoloGame(false);
        LetterView blank = game.rackLetters.get(0);
        // The first two rack views are rewritten in place to set up the case.
        blank.isBlank = true;                                    // the player holds a blank and an A
        blank.setLetter('?');
        game.rackLetters.get(1).setLetter('A');
        // Dropping a blank on the board opens the picker with one tile for each of the 26 letters.
        drag(game, blank, 7, 7);
        Dialog pick = dialogWith(WildcardTileView.class);
        List<View> letters = findAll(pick.getWindow().getDecorView(), WildcardTileView.class);
        assertEquals(26, letters.size());
        saveDialog(game, pick, "blank_dialog");
        tap(letterTile(letters, 'T'));
        idle(0);
        assertFalse(pick.isShowing());
        // The picker shows upper-case letters, and the blank takes the lower-case form, which is
        // how a blank is marked on the board.
        assertEquals('t', blank.getLetter());
        drag(game, game.rackLetters.get(1), 8, 7);
        game.findViewById(R.id.btn_play).performClick();
        assertEquals(2, game.scores.playerScore);                // (t 0 + A 1) x 2 on the centre
        assertEquals('t', (char) game.scores.board.getCell(7, 7));
    }

    @Test
    public void teacherShowsTheBestMoveOfTheLastRack() throws Exception {
        // The teacher preference is set before launch so that the button is shown on the game
        // screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.key_teacher), true).commit();
        startSoloGame(false);
        assertEquals(View.VISIBLE, game.findViewById(R.id.btn_teacher).getVisibility());
        int dialogs = ShadowDialog.getShownDialogs().size();
        game.findViewById(R.id.btn_teacher).performClick();       // nothing played yet: a message only
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The rack is read before the move is played, because the lesson is about the rack the
        // player held.
        String rack = rackText(game);
        Move best = bestMove(game);
        placeMove(game, best);
        game.findViewById(R.id.btn_play).performClick();
        idle(1500);
        // The lesson adds tile views to rootLayout and confirming it removes them, so this count
        // is compared before and after.
        int views = game.rootLayout.getChildCount();
        game.findViewById(R.id.btn_teacher).performClick();
        Dialog lesson = ShadowDialog.getLatestDialog();
        assertTrue(lesson.isShowing());
        // The expected lesson is worked out again from the same rack.
        Move taught = game.scores.analyzeRack(rack);
        String text = ((TextView) lesson.findViewById(R.id.dialog_message)).getText().toString();
        // Moves of equal score may come in another order: the lesson's score is what is checked.
        assertTrue(text, text.contains(" for " + taught.score + " points"));
        assertTrue(game.rootLayout.getChildCount() > views);     // its tiles are on the board
        saveDialog(game, lesson, "teacher_dialog");
        lesson.findViewById(R.id.dialog_affirmtive_button).performClick();
        idle(0);
        assertEquals(views, game.rootLayout.getChildCount());
    }

    @Test
    public void bagListsTheTilesNotSeenByThePlayer() throws Exception {
        startSoloGame(false);
        game.findViewById(R.id.bag).performClick();
        Dialog bag = dialogWith(StackedLetterView.class);
        // 27 stacks, one for each letter A to Z and one for the blank.
        assertEquals(27, findAll(bag.getWindow().getDecorView(), StackedLetterView.class).size());
        int unseen = 0;
        int total = 0;
        for (View v : findAll(bag.getWindow().getDecorView(), TextView.class)) {
            String s = ((TextView) v).getText().toString();
            // Each stack has a label "unseen/total"; the numbers are summed over all stacks.
            if (s.matches("\\d+/\\d+")) {
                unseen += Integer.parseInt(s.split("/")[0]);
                total += Integer.parseInt(s.split("/")[1]);
            }
        }
        // The player's own rack counts as seen, so the unseen tiles are 86 + 7 = 93.
        assertEquals(86 + 7, unseen);                            // the bag and Droid's rack
        assertEquals(100, total);
        saveDialog(game, bag, "bag_dialog");
    }

    @Test
    public void aGameLeftHalfWayIsResumedExactly() throws Exception {
        startSoloGame(true);
        // A fresh start has no saved game, so the resume row is hidden.
        assertEquals(View.GONE, ((View) welcome.findViewById(R.id.btn_resume_game).getParent()).getVisibility());
        playBestMove();
        String board = boardText(game);
        String rack = rackText(game);
        String droidRack = game.scores.droidRack;
        String bag = game.scores.tileBag.toString();
        int player = game.scores.playerScore;
        int droid = game.scores.droidScore;
        String hmlId = game.scores.hmlStats.gameId;
        // Both scores are above zero, because playBestMove waits long enough for Droid to play a
        // scoring reply.
        assertTrue(player > 0 && droid > 0);
        // Leaving by back saves the game and finishes the screen.
        game.onBackPressed();
        idle(0);
        assertTrue(game.isFinishing());

        // The app is relaunched, so the resume row must now be visible.
        welcome = AppRun.launch().get();
        View resume = welcome.findViewById(R.id.btn_resume_game);
        assertEquals(View.VISIBLE, ((View) resume.getParent()).getVisibility());
        resume.performClick();
        game = AppRun.follow(welcome, GameActivity.class).get();
        idle(0);
        assertEquals(board, boardText(game));
        assertEquals(rack, rackText(game));
        assertEquals(droidRack, game.scores.droidRack);
        assertEquals(bag, game.scores.tileBag.toString());
        assertEquals(player, game.scores.playerScore);
        assertEquals(droid, game.scores.droidScore);
        // The score label is restored along with the stored score.
        assertEquals(String.valueOf(droid), ((TextView) game.findViewById(R.id.droid_score)).getText().toString());
        assertEquals(hmlId, game.scores.hmlStats.gameId);
        assertEquals(1, game.scores.droidMoves.size());
        assertEquals(1, game.scores.playerMoves.size());
        // The tiles-left label matches the length of the restored bag.
        assertEquals(Integer.parseInt(((TextView) game.findViewById(R.id.nb_letters_left)).getText().toString()), bag.length());
        assertFalse(game.touchDisabled);
        System.out.println("Resumed game: " + AppRun.screen(game, "game_resumed"));
        playBestMove();                                          // and it goes on
        assertTrue(game.scores.playerScore > player);
    }

    @Test
    public void discardForgetsTheSavedGame() throws Exception {
        startSoloGame(true);
        playBestMove();
        game.onBackPressed();
        welcome = AppRun.launch().get();
        View discard = welcome.findViewById(R.id.btn_discard_game);
        assertEquals(View.VISIBLE, ((View) discard.getParent()).getVisibility());
        discard.performClick();
        // Discarding hides both the discard and the resume rows at once.
        assertEquals(View.GONE, ((View) discard.getParent()).getVisibility());
        assertEquals(View.GONE, ((View) welcome.findViewById(R.id.btn_resume_game).getParent()).getVisibility());
        assertFalse(prefs("GAME_STATE").contains("board"));
        // Discarding stays on the welcome screen.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    // ---- helpers, also used by the other tests of the game screen ----

    /** New solo game in English against the weakest Droid, the player first. */
    private void startSoloGame(boolean keepWelcome) throws Exception {
        // Turns key_share_last_move off and sets key_tips_shown before launch, so the game screen
        // starts with those settings.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.key_share_last_move), false).putBoolean("key_tips_shown", true).commit();
        welcome = AppRun.launch().get();
        // Dictionary 0 and level 0 in the New game dialog.
        newGame(welcome, 0, 0);
        game = AppRun.follow(welcome, GameActivity.class).get();
        idle(0);
        // Every caller expects the player to have the first turn.
        assertTrue(game.playerOneTurn);
    }

    /** The welcome screen's New game dialog with this dictionary and level, the player first. */
    static void newGame(Activity welcome, int dictionary, int level) {
        welcome.findViewById(R.id.btn_new_game).performClick();
        idle(0);
        AlertDialog newGame = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's controls have no ids used here, so they are found by position under the
        // first Spinner's parent: child 1 is the dictionary, 3 the level and 4 the box that makes
        // the player go first.
        LinearLayout content = (LinearLayout) findAll(newGame.getWindow().getDecorView(), Spinner.class).get(0).getParent();
        ((Spinner) content.getChildAt(1)).setSelection(dictionary);
        ((Spinner) content.getChildAt(3)).setSelection(level);
        ((CheckBox) content.getChildAt(4)).setChecked(true);
        newGame.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /**
     * Plays the best move for the current rack, then waits 1.5 s so that Droid can reply.
     */
    private void playBestMove() {
        placeMove(game, bestMove(game));
        game.findViewById(R.id.btn_play).performClick();
        idle(1500);
    }

    static android.content.SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static Move last(List<Move> moves) {
        // Throws on an empty list.
        return moves.get(moves.size() - 1);
    }

    static String rackText(GameActivity game) {
        StringBuilder rack = new StringBuilder();
        for (LetterView lv : game.rackLetters) {
            // Null slots are skipped, so the result holds only the tiles left in the rack.
            if (lv != null) rack.append(lv.getLetter());
        }
        return rack.toString();
    }

    static String sorted(String s) {
        char[] c = s.toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    static String boardText(GameActivity game) {
        // 225 characters, column by column (x outer), with '_' for empty cells.
        StringBuilder text = new StringBuilder();
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 15; y++) text.append(game.scores.board.getCell(x, y));
        }
        return text.toString();
    }

    static Move bestMove(GameActivity game) {
        ArrayList<Move> moves = new ArrayList<>();
        // The best move for the current board cells and rack, as picked by MoveSelector with the
        // game's tile set and full generator.
        return new MoveSelector(game.scores.tileSet, game.scores.getFullGenerator())
                .pickBest(game.scores.board.cells, rackText(game), null, moves);
    }

    /** Drags the tiles of the move from the rack to its empty cells; a blank gets its letter. */
    static void placeMove(GameActivity game, Move move) {
        for (int i = 0; i < move.word.length(); i++) {
            // The word runs from its start cell along the row or down the column; for example
            // "CAT" across from column 6, row 7 fills (6,7), (7,7) and (8,7).
            int x = move.startCol() + (move.horizontal ? i : 0);
            int y = move.startRow() + (move.horizontal ? 0 : i);
            // Cells already filled belong to tiles on the board and take no rack tile.
            if (game.scores.board.getCell(x, y) != '_') continue;
            char c = move.word.charAt(i);
            // A lower-case letter in the move stands for a blank, so the '?' tile is dragged and
            // its letter is picked in upper case.
            boolean blank = Character.isLowerCase(c);
            drag(game, rackTile(game, blank ? '?' : c), x, y);
            if (blank) {
                Dialog pick = dialogWith(WildcardTileView.class);
                tap(letterTile(findAll(pick.getWindow().getDecorView(), WildcardTileView.class), Character.toUpperCase(c)));
                idle(0);
            }
        }
    }

    static View letterTile(List<View> tiles, char letter) {
        for (View v : tiles) {
            if (((LetterView) v).getLetter() == letter) return v;
        }
        // Fails the test when no tile shows the letter.
        throw new AssertionError("no tile " + letter);
    }

    static LetterView rackTile(GameActivity game, char letter) {
        for (LetterView lv : game.rackLetters) {
            // Returns the first matching tile in rack order.
            if (lv != null && lv.getLetter() == letter) return lv;
        }
        throw new AssertionError("no " + letter + " on the rack");
    }

    static LetterView firstRackTile(GameActivity game) {
        for (LetterView lv : game.rackLetters) {
            if (lv != null) return lv;
        }
        throw new AssertionError("empty rack");
    }

    /** Touch down on the tile, move and lift it over cell (column, row). */
    static void drag(GameActivity game, LetterView tile, int column, int row) {
        RelativeLayout.LayoutParams tileParams = (RelativeLayout.LayoutParams) tile.getLayoutParams();
        RelativeLayout.LayoutParams boardParams = (RelativeLayout.LayoutParams) game.boardView.getLayoutParams();
        // The tile is larger than a cell, so half the difference centres it; for example, a tile
        // of 60 and a cell of 40 give 10 px.
        float half = (LetterView.tileSize - LetterViewBase.cellSize) / 2f;
        // The offset from the tile's current margin to the cell's screen position, which is the
        // cell's position on the board plus the board's margin.
        float dx = LetterViewBase.boardPositions[column] + boardParams.leftMargin - half - tileParams.leftMargin;
        float dy = LetterViewBase.boardPositions[row] + boardParams.topMargin - half - tileParams.topMargin;
        long t = SystemClock.uptimeMillis();
        // Touch coordinates are relative to the tile, so the drag goes down at (0,0), moves
        // halfway and lifts at the full offset.
        tile.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tile.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, dx / 2, dy / 2, 0));
        tile.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, dx, dy, 0));
        idle(0);
        // Confirms that the tile snapped to the target cell.
        assertEquals(column, tile.column);
        assertEquals(row, tile.row);
    }

    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // The events are dispatched inside the view at (5,5) so that its touch handling runs as it
        // would for a finger.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The last dialog on screen that holds a view of the given type. */
    static Dialog dialogWith(Class<?> type) {
        // Runs pending work first so that a dialog that was just posted is shown.
        idle(0);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back; dialogs that have been dismissed are passed over.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && !findAll(d.getWindow().getDecorView(), type).isEmpty()) return d;
        }
        throw new AssertionError("no dialog with a " + type.getSimpleName());
    }

    static List<View> findAll(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        // A depth-first search that includes the given view itself.
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(findAll(group.getChildAt(i), type));
        }
        return found;
    }

    /** Saves the screen with the dialog drawn over its middle as target/screens/NAME.png. */
    static void saveDialog(Activity activity, Dialog dialog, String name) throws Exception {
        // A plain screenshot comes first; the composite below adds the dialog, which the
        // activity's window does not draw.
        AppRun.screen(activity, name);
        View root = activity.getWindow().getDecorView().getRootView();
        View box = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // Dims the screen with black at alpha 120 before the dialog is drawn centred on top.
        canvas.drawARGB(120, 0, 0, 0);
        canvas.translate((root.getWidth() - box.getWidth()) / 2f, (root.getHeight() - box.getHeight()) / 2f);
        box.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(new File("target/screens", name + ".png"))) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void idle(long ms) {
        // Runs every task due within ms of clock time, then whatever is due now; idle(0) only
        // empties the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
