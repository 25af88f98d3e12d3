/*
 * Exercises features of the game screen under Robolectric, with native graphics so that views
 * really draw into screenshots and the shared image. Most tests call startGame, which sets the
 * share-offer preference and starts a new game from the welcome screen, then closeTips, which
 * dismisses the tips dialog that the first game shows. bestPlayerMove asks a MoveSelector for the
 * best move from the current rack and board, placeMove puts it down, and idle(1500) leaves time
 * for Droid's reply. Dialogs are found with ShadowDialog.getLatestDialog: a dialog that fails to
 * open leaves the earlier one as the latest, so the checks compare against it or test isShowing.
 */
package com.quanerex.scrabble.classicwords;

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
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.scrabble.Move;
import app.scrabble.MoveSelector;
import app.support.ShowCaseManager;
import app.support.Theme;

/**
 * The extras of the game screen, reached as a player does from the welcome screen: the score
 * sheet, the score display choice, the tips, a tutorial, sharing a move and the theme preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class GameExtrasTest {

    private GameActivity game;

    /** A tutorial left pending by an earlier test's game screen would hold back this test's one. */
    @Before
    public void noTutorialPending() {
        ShowCaseManager.dismissTutorial();
    }

    @Test
    public void scoreSheetOpensFromTheScoresWithBothListsAndChecksThem() throws Exception {
        startGame(false);
        closeTips();
        playTurn();
        // Tapping the score area is what opens the sheet.
        game.findViewById(R.id.layoutScores).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        TableLayout table = sheet.findViewById(R.id.game_score_sheet_table);
        List<String> texts = texts(table);
        // Texts are joined with '|' and upper-cased, so the word checks do not depend on how the
        // sheet cases words.
        String all = String.join("|", texts).toUpperCase();
        assertTrue(all, all.contains(game.scores.playerMoves.get(0).word.toUpperCase()));
        Move droid = game.scores.droidMoves.get(0);
        // Only a NORMAL move's word is looked for. Other kinds of move are skipped.
        if (droid.moveKind == Move.MoveKind.NORMAL) {
            assertTrue(all, all.contains(droid.word.toUpperCase()));
        }
        // The player's total must appear as one whole cell text, not merely as part of one.
        assertTrue(all, texts.contains(String.valueOf(game.scores.playerScore)));
        GameToolsTest.saveDialog(game, sheet, "score_sheet");
        sheet.findViewById(R.id.dialog_affirmtive_button).performClick();
        assertFalse(sheet.isShowing());

        // A score that the player's moves do not add up to: no sheet.
        game.scores.playerScore += 1;
        // Called after each edit to the scores and before the tap that checks them.
        game.updateMoveHistory();
        game.findViewById(R.id.layoutScores).performClick();
        // The latest dialog is still the sheet that was closed, so "not showing" means no new
        // sheet opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Restored, so the next case differs from a valid game only in Droid's two extra moves.
        game.scores.playerScore -= 1;

        // Droid two moves ahead of the player (two passes worth 0): no sheet either.
        game.scores.droidMoves.add(new Move(Move.MoveKind.PASS));
        game.scores.droidMoves.add(new Move(Move.MoveKind.PASS));
        game.updateMoveHistory();
        game.findViewById(R.id.layoutScores).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Back to one move each: the sheet opens again.
        game.scores.droidMoves.remove(game.scores.droidMoves.size() - 1);
        game.scores.droidMoves.remove(game.scores.droidMoves.size() - 1);
        game.updateMoveHistory();
        game.findViewById(R.id.layoutScores).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scoreDisplayChoiceOpensAtTurnSixAndAppliesAtOnce() throws Exception {
        startGame(false);
        closeTips();
        idle(16000);                                   // the prompts' quiet time after a dialog
        game.scores.droidTurnCount = 5;                // Droid's next turn is its sixth
        playTurn();
        idle(3000);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        assertEquals(game.getString(R.string.dialog_score_type_title),
                ((TextView) choice.findViewById(R.id.dialog_title)).getText().toString());
        // Bubble is the style before the choice. The clicks below must switch it to toast while
        // the game screen stays open.
        assertEquals(GameActivity.ScoreNotificationType.BUBBLE, game.messageStyle);
        GameToolsTest.saveDialog(game, choice, "score_display_choice");
        choice.findViewById(R.id.radioButton2).performClick();        // as a message
        choice.findViewById(R.id.dialog_affirmtive_button).performClick();
        assertFalse(choice.isShowing());
        assertEquals(GameActivity.ScoreNotificationType.TOAST, game.messageStyle);
        // Read with a default of true, the flag must now be false: confirming the choice records
        // it.
        assertFalse(game.getSharedPreferences("showcase_preference", Context.MODE_PRIVATE)
                .getBoolean("dialog_choose_type_score_never_shown", true));
    }

    @Test
    public void tipsOpenOnTheFirstGameAndPageBothWays() throws Exception {
        startGame(false);
        String[] titles = game.getResources().getStringArray(R.array.array_tips_titles);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertEquals(titles[0], tipTitle(tips));
        GameToolsTest.saveDialog(game, tips, "tips");
        tips.getWindow().getDecorView().findViewWithTag("1").performClick();      // next
        assertEquals(titles[1], tipTitle(tips));
        // From title 1, the first "previous" goes back to title 0. The second wraps around to the
        // last title.
        tips.getWindow().getDecorView().findViewWithTag("3").performClick();      // previous
        tips.getWindow().getDecorView().findViewWithTag("3").performClick();      // previous wraps
        assertEquals(titles[titles.length - 1], tipTitle(tips));
        tips.getWindow().getDecorView().findViewWithTag("2").performClick();      // close
        assertFalse(tips.isShowing());

        // Not on the next game screen.
        GameActivity second = org.robolectric.Robolectric.buildActivity(GameActivity.class,
                new Intent(game, GameActivity.class).putExtra("isSoloMode", true)).setup().visible().get();
        idle(0);
        // The second screen opened no tips: the latest dialog is still the first, closed one, and
        // the new screen is not busy.
        assertTrue(ShadowDialog.getLatestDialog() == tips);
        assertFalse(second.isBusy());
    }

    @Test
    public void bagTutorialShowsOverTheBagWhenFewTilesAreLeft() throws Exception {
        startGame(false);
        closeTips();
        // The same quiet time as in the score-choice test, so the tips just closed do not hold
        // back the tutorial.
        idle(16000);
        placeBestMove();
        game.findViewById(R.id.btn_play).performClick();
        // Before Droid draws, leave 21 tiles in the bag: after its move 14 to 21 are left.
        game.scores.tileBag.drawString(game.scores.tileBag.size() - 21);
        idle(1500);
        int left = game.scores.tileBag.size();
        assertTrue("bag " + left, left >= 14 && left <= 21);
        // A further wait so the tutorial is on screen before the screenshot.
        idle(6500);
        List<String> screen = AppRun.screen(game, "tutorial_bag");
        assertTrue(screen.toString(), screen.contains(game.getString(R.string.tutorial_show_bag_content_title)));
        // The switch, read with a default of true, is now false: the bag tutorial is marked as
        // shown.
        assertFalse(game.getSharedPreferences("showcase_preference", Context.MODE_PRIVATE).getBoolean("show_bag_content_switch", true));

        // A tap outside the hole closes it.
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The overlay is taken to be the decor's second-to-last child. The tap falls 5 px in from
        // the bottom-left corner, outside the hole.
        View overlay = decor.getChildAt(decor.getChildCount() - 2);
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, decor.getHeight() - 5, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, decor.getHeight() - 5, 0));
        // After the tap, the tutorial title is no longer among the visible texts.
        assertFalse(AppRun.screen(game, "tutorial_closed").contains(game.getString(R.string.tutorial_show_bag_content_title)));
    }

    @Test
    public void greatMoveIsOfferedForSharingWithTheBoardImage() throws Exception {
        startGame(true);
        closeTips();
        Dialog share = null;
        // Up to 12 turns, stopping at the first play that opens a new dialog that is showing.
        for (int turn = 0; turn < 12 && share == null; turn++) {
            Move best = bestPlayerMove();
            int before = game.scores.droidMoves.size();
            placeMove(game, best);
            // Remembered before the play, so a newly opened dialog can be told apart from the
            // tips.
            Dialog last = ShadowDialog.getLatestDialog();
            game.findViewById(R.id.btn_play).performClick();
            idle(0);
            if (ShadowDialog.getLatestDialog() != last && ShadowDialog.getLatestDialog().isShowing()) {
                share = ShadowDialog.getLatestDialog();
                // The 30-point threshold is checked both ways: a new dialog only after a move of
                // 30 or more, and no dialog after a smaller move.
                assertTrue(best.score >= 30);
                idle(1500);
                assertEquals(before, game.scores.droidMoves.size());     // Droid waits
            } else {
                assertTrue(best.score < 30);
                idle(1500);
            }
        }
        assertNotNull("no move of 30 points in 12 turns", share);
        assertEquals(game.getString(R.string.dialog_share_last_move_title),
                ((TextView) share.findViewById(R.id.dialog_title)).getText().toString());
        String word = game.scores.lastPlayerMove.word.toUpperCase();
        assertTrue(((TextView) share.findViewById(R.id.text_share_last_move)).getText().toString().contains(word));
        // The board image is written to the app's external files directory. ImageIO reads it back
        // to prove it decodes as an image larger than 100 px each way.
        File image = new File(game.getExternalFilesDir(null), "share_screenshot.jpg");
        assertTrue(image.length() > 0);
        java.awt.image.BufferedImage jpeg = javax.imageio.ImageIO.read(image);
        assertTrue(jpeg.getWidth() > 100 && jpeg.getHeight() > 100);
        GameToolsTest.saveDialog(game, share, "share_last_move");
        // "Do not ask again" turns off the key that the game reads.
        ((CheckBox) share.findViewById(R.id.turn_off_checkbox)).setChecked(true);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(game)
                .getBoolean(game.getString(R.string.key_share_last_move), true));

        share.findViewById(R.id.share_button_generic).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        // The share button starts a chooser for a result with request code 23, wrapping an
        // ACTION_SEND intent that carries text, subject and image.
        assertEquals(23, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(game.getString(R.string.share_last_move_body), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(game.getString(R.string.share_last_move_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared as a content URI under the app's file-provider authority, not as a
        // file path.
        assertEquals("content", uri.getScheme());
        assertEquals(game.getString(R.string.file_provider_authority), uri.getAuthority());
        assertTrue(uri.getPath().endsWith("share_screenshot.jpg"));

        // Back from the chooser: the offer closes and Droid plays.
        int before = game.scores.droidMoves.size();
        // Delivering the chooser's result must close the offer and let Droid take the turn it was
        // holding.
        shadowOf(game).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        idle(1500);
        assertFalse(share.isShowing());
        assertEquals(before + 1, game.scores.droidMoves.size());
    }

    @Test
    public void greatMoveOnABoardZoomedToItsRightEdgeLetsDroidPlay() throws Exception {
        startGame(true);
        closeTips();
        for (int turn = 0; turn < 12; turn++) {
            Move best = bestPlayerMove();
            placeMove(game, best);
            // A double tap near the top-right corner zooms in there. The board then shifts left,
            // so its left edge becomes negative.
            doubleTap(game.boardView, game.boardView.getWidth() - 5, 5);     // zoom in
            assertTrue(game.boardView.getLeft() < 0);
            Dialog last = ShadowDialog.getLatestDialog();
            int before = game.scores.droidMoves.size();
            game.findViewById(R.id.btn_play).performClick();
            idle(1500);
            // The share offer is on, yet while the board is zoomed no new dialog opens and Droid
            // plays every turn. The loop ends after the first move of 30 or more, the case that
            // would otherwise offer sharing.
            assertEquals(last, ShadowDialog.getLatestDialog());
            assertEquals(before + 1, game.scores.droidMoves.size());
            if (best.score >= 30) return;
            // Zooms back out before the next turn's move is placed.
            doubleTap(game.boardView, 5, 5);                                  // zoom out
        }
        throw new AssertionError("no move of 30 points in 12 turns");
    }

    @Test
    public void themePreviewShowsTheThemeOnAnUnsavedGame() throws Exception {
        // As ThemeActivity's "Preview" button of the night theme starts it.
        Activity welcome = AppRun.launch().get();
        Intent preview = new Intent(welcome, GameActivity.class).putExtra("key_game_preview_mode", true)
                .putExtra("key_game_preview_theme", new Theme(welcome, Theme.SKU_NIGHT, null, true, false));
        game = org.robolectric.Robolectric.buildActivity(GameActivity.class, preview).setup().visible().get();
        idle(0);
        assertTrue(game.previewMode);
        // The motherlayout background, a GradientDrawable, must carry the previewed theme's
        // colour, while the saved theme stays the default.
        GradientDrawable background = (GradientDrawable) game.findViewById(R.id.motherlayout).getBackground();
        assertEquals(0xFF1B2631, background.getColor().getDefaultColor());       // background_night
        assertEquals(Theme.SKU_DEFAULT, Theme.load(game).getSku());               // the theme in use stays
        AppRun.screen(game, "theme_preview");
        // Saving in preview mode must leave no level_id in GAME_STATE, so the preview game is not
        // stored.
        game.saveSoloGame();
        assertFalse(game.getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE).contains("level_id"));
    }

    // ---- helpers ----

    /** New game from the welcome screen: English, idiot beginner, the player first. */
    private void startGame(boolean shareOffer) throws Exception {
        Activity welcome = AppRun.launch().get();
        // The share key is written before the new game starts, so the game screen reads the chosen
        // value.
        PreferenceManager.getDefaultSharedPreferences(welcome).edit()
                .putBoolean(welcome.getString(R.string.key_share_last_move), shareOffer).commit();
        GameToolsTest.newGame(welcome, 0, 0);
        game = AppRun.follow(welcome, GameActivity.class).get();
        idle(0);
    }

    private void closeTips() {
        Dialog tips = ShadowDialog.getLatestDialog();
        // Tag "2" closes the tips. The screen must not be busy afterwards, because the tests place
        // moves next.
        tips.getWindow().getDecorView().findViewWithTag("2").performClick();
        idle(0);
        assertFalse(game.isBusy());
    }

    /** The player's best move, then Droid's reply. */
    private void playTurn() {
        placeBestMove();
        game.findViewById(R.id.btn_play).performClick();
        idle(1500);
        // Once Droid has replied, the turn must be back with the player.
        assertTrue(game.playerOneTurn);
    }

    private void placeBestMove() {
        placeMove(game, bestPlayerMove());
    }

    private static void doubleTap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            // Two DOWN/UP pairs at the same point, 100 ms apart, each press 50 ms long: a double
            // tap.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle(0);
    }

    private static String tipTitle(Dialog tips) {
        return ((TextView) tips.findViewById(R.id.tip_title)).getText().toString();
    }

    private Move bestPlayerMove() {
        StringBuilder rack = new StringBuilder();
        for (LetterView lv : game.rackLetters) {
            if (lv != null && lv.getLetter() != '?') rack.append(lv.getLetter());     // blanks stay on the rack
        }
        // pickBest gets the board's cells and the rack letters as a string. The null and the fresh
        // empty list are passed unchanged on every call.
        return new MoveSelector(game.scores.tileSet, game.scores.getFullGenerator())
                .pickBest(game.scores.board.cells, rack.toString(), null, new ArrayList<>());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Every TextView is kept, even an empty or hidden one, unlike AppRun.collectTexts. The
        // order is depth-first, children in index order.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
