/*
 * Runs two games under Robolectric against a local definition server, started before each test and
 * stopped after it, and checks the text of the game's definition box. Setup points the English and
 * German definition-server preferences at that server, turns the share offer off and marks the
 * tips as shown, so no dialog covers the board. Each test starts a game from the launcher, plays a
 * word through the rack, then reads the box by polling. The German test leaves the game with back
 * and resumes it from the welcome screen before swiping, so that lookup runs on a resumed game.
 */
package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Paths;

import app.scrabble.Move;
import defserver.DefinitionServer;

/**
 * Definitions in the game's definition box, served by the stand-in definition server: after
 * Droid's move (key_auto_definition) and after a swipe over a word on the board.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class DefinitionsOnBoardTest {

    private DefinitionServer server;
    private GameActivity game;

    @Before
    public void startServer() throws Exception {
        // The server is given port 0, and the URL below is built from the port that getPort
        // reports. Definitions come from the text file, whose path is relative to the working
        // directory.
        server = new DefinitionServer(0, Paths.get("stubs/defserver/definitions.txt"));
        String base = "http://127.0.0.1:" + server.getPort() + "/getDef.php";
        // English gets a URL template with the word at %s, and German gets the bare script URL.
        // commit writes synchronously, so the values are in place before the welcome screen is
        // launched.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("def_servers_en", base + "?l=en&w=%s").putString("def_servers_de", base)
                .putBoolean("share_last_move", false).putBoolean("key_tips_shown", true).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void droidsUnknownWordThenTheSwipedWordAreDefined() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_auto_definition", true).commit();
        startGame(0);                                            // English (SOWPODS)
        game.scores.droidRack = "ABEILNO";                       // no word of definitions.txt can be made
        play("CAT");
        GameToolsTest.idle(1500);                                // Droid's move
        Move droid = GameToolsTest.last(game.scores.droidMoves);
        // definitionBox returns the box text once it matches, or whatever the box shows after the
        // timeout, so a mismatch fails here and shows the actual text.
        assertEquals(droid.word.toUpperCase() + ": no definition found",
                definitionBox(droid.word.toUpperCase() + ": no definition found"));
        AppRun.screen(game, "definition_after_droid");

        // play put C, A and T on columns 7, 8 and 9 of row 7, so a swipe from column 7 to column 9
        // crosses the whole word.
        swipe(7, 9, 7);                                          // over CAT
        assertEquals("CAT : a small furry animal kept as a pet", definitionBox("CAT : a small furry animal kept as a pet"));
        System.out.println("Definition after swipe: " + AppRun.screen(game, "definition_swipe_en"));
    }

    @Test
    public void germanGameShowsTheBaseWordOfAWordSwipedAfterAResume() throws Exception {
        startGame(5);                                            // German
        play("HAUS");
        GameToolsTest.idle(1500);                                // Droid's move, then the game is left
        // Back leaves the game, and a fresh launch shows the welcome screen. follow then fails
        // unless the resume click started GameActivity.
        game.onBackPressed();
        Activity welcome = AppRun.launch().get();
        welcome.findViewById(R.id.btn_resume_game).performClick();
        game = AppRun.follow(welcome, GameActivity.class).get();
        GameToolsTest.idle(0);
        // HAUS was played on columns 7 to 10 of row 7.
        swipe(7, 10, 7);
        assertEquals("HAUS : Gebäude, in dem Menschen wohnen", definitionBox("HAUS : Gebäude, in dem Menschen wohnen"));
        AppRun.screen(game, "definition_swipe_de");
    }

    /**
     * Idling the main looper after following lets the game screen finish its setup before any tile
     * is touched.
     */
    private void startGame(int dictionary) throws Exception {
        Activity welcome = AppRun.launch().get();
        GameToolsTest.newGame(welcome, dictionary, 0);
        game = AppRun.follow(welcome, GameActivity.class).get();
        GameToolsTest.idle(0);
    }

    /** Puts the word's letters on the rack and drags them across the centre row from the centre. */
    private void play(String word) {
        // Letters overwrite the first rack tiles. Tile i is then dragged to column 7+i of row 7,
        // so CAT lands on columns 7, 8 and 9.
        for (int i = 0; i < word.length(); i++) game.rackLetters.get(i).setLetter(word.charAt(i));
        for (int i = 0; i < word.length(); i++) GameToolsTest.drag(game, game.rackLetters.get(i), 7 + i, 7);
        game.findViewById(R.id.btn_play).performClick();
        // A positive player score shows that the play was accepted.
        assertTrue(game.scores.playerScore > 0);
    }

    /** A finger flung along the row, from one column to another, on the board view. */
    private void swipe(int from, int to, int row) {
        // boardPositions is used as each cell's starting pixel offset. Adding 2 puts the touch
        // just inside the cell rather than on its edge.
        float y = LetterViewBase.boardPositions[row] + 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            // Six events, 10 ms apart: DOWN at i=0, MOVE for i from 1 to 4, and UP at i=5.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x moves in fifths of the span. For a swipe from column 7 to column 9, it starts at
            // column 7's offset plus 2 and ends at column 9's offset plus 2.
            float x = LetterViewBase.boardPositions[from] + 2 + (LetterViewBase.boardPositions[to] - LetterViewBase.boardPositions[from]) * i / 5f;
            game.boardView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x, y, 0));
        }
    }

    /** The definition box's text once it reads as expected, or after 5 s of background lookup. */
    private String definitionBox(String expected) throws InterruptedException {
        TextView box = game.findViewById(R.id.definition);
        // At most 100 rounds of 50 ms each, about 5 s. Sleeping gives the lookup time to answer,
        // and idling runs whatever it posted to the main looper.
        for (int i = 0; i < 100 && !box.getText().toString().equals(expected); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return box.getText().toString();
    }
}
