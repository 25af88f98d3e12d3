/*
 * Checks the uploads EventLogger builds for a game, the config-driven sampling of those uploads,
 * the HmlAbTest arm and its effect on the bag, and the records kept around interstitial ads.
 * Before each test, static overrides fix the user id and a config that sends every game with its
 * moves. After each test every static override is cleared, so one test's config cannot leak into
 * another. playShortGame drives a report from game start to game end, and uploaded() picks the
 * queued JSON uploads of one type. The ad test runs the main looper by hand and reaches private
 * state by reflection.
 */
package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanerex.ads.AdsUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.scrabble.ComputerPlayer;
import app.scrabble.Move;

/**
 * The game report, its sampling, the help-my-luck arm, and the interstitial's diagnostics.
 * Uploads are collected in EventLogger.pendingUploads instead of being posted.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> uploads = new ArrayList<>();

    @Before
    public void collectUploads() {
        EventLogger.pendingUploads = uploads;
        EventLogger.userIdOverride = "user-1";
        // By default every game report is sent and every sent report carries its move list.
        config("100", "100");
    }

    @After
    public void reset() {
        EventLogger.pendingUploads = null;
        EventLogger.userIdOverride = null;
        // These overrides are static and outlive the test instance, so each one must be reset
        // here.
        EventLogger.configOverrides = null;
        HmlAbTest.configOverrides = null;
    }

    /**
     * samplePct decides whether a game's reports are sent at all, and movesPct decides whether a
     * sent report includes the move list.
     */
    private static void config(String samplePct, String movesPct) {
        Map<String, String> values = new HashMap<>();
        values.put("send_game_reports", "true");
        values.put("game_report_sample_pct", samplePct);
        values.put("game_report_moves_pct", movesPct);
        EventLogger.configOverrides = values;
    }

    private static Move move(String word, int anchor, int line, int offset, boolean horizontal, String tiles, int score) {
        Move m = new Move(word, (byte) anchor, (byte) line, (byte) offset);
        m.horizontal = horizontal;
        m.placedTiles = tiles;
        m.score = score;
        return m;
    }

    /** A short game as the game screen reports it. */
    private void playShortGame() {
        long t = SystemClock.elapsedRealtime();
        EventLogger report = EventLogger.startGameReport(context, "game-1", 1, 2, null, true);
        report.startTurnTimer(t);
        report.onShuffle();
        report.onRejectedWord("qi", "QIS");
        Move cat = move("CAT", 7, 7, 0, true, "CAT", 10);
        // The move comes 3000 ms after the turn timer started, which the report records as 30
        // tenths of a second.
        report.onPlayerMove(cat, "CAT", t + 3000);
        Move dog = move("DOG", 3, 9, 1, false, "DG", 8);
        // The droid move's placed tiles are DG and its word is DOG, so the report records both
        // separately.
        report.onDroidMove(dog, "DOG", 5, null);
        report.onPlayerPass("", t + 4000);
        // The end snapshot, taken when the game-over screen is prepared.
        report.recordSettingsAndStop(1, 2, "en_big.dat", false, "legacy", "", true, false, true, 0, 80);
        Move pass = new Move(Move.MoveKind.PASS);
        Move playerLeft = new Move(Move.MoveKind.FINAL);
        playerLeft.word = "A,B";
        Move droidLeft = new Move(Move.MoveKind.FINAL);
        droidLeft.word = "E";
        // At the end the player has 10 against the droid's 8, with AB still on the player's rack.
        GameSource end = new GameSource(Arrays.asList(cat, pass, playerLeft), Arrays.asList(dog, droidLeft),
                true, 10, 8, 2, 0, 0, "AB", true, ComputerPlayer.Difficulty.values()[2], 1);
        EventLogger.reportGameEnd(context, report, end);
    }

    private List<JsonObject> uploaded(String type) {
        List<JsonObject> found = new ArrayList<>();
        for (String json : uploads) {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            // Each upload is one JSON object, and only those whose type field matches are kept.
            if (type.equals(o.get("type").getAsString())) found.add(o);
        }
        return found;
    }

    @Test
    public void gameReportHoldsTheShortGame() {
        playShortGame();
        assertEquals("game_start", uploaded("event").get(0).get("event").getAsString());
        JsonObject game = uploaded("game").get(0);
        assertEquals("game-1", game.get("gid").getAsString());
        assertEquals("user-1", game.get("uid").getAsString());
        assertEquals(1, game.get("player_won").getAsInt());
        assertEquals(10, game.get("player_score").getAsInt());
        assertEquals(8, game.get("droid_score").getAsInt());
        assertEquals(1, game.get("player_word_moves").getAsInt());
        assertEquals(1, game.get("player_passes").getAsInt());
        assertEquals("en_big", game.get("dict_file").getAsString());
        assertEquals("AB", game.get("player_letters_left").getAsString());
        assertEquals("noplay", game.get("end_reason").getAsString());
        assertEquals(1, game.get("shuffles").getAsInt());
        assertEquals("QI*", game.get("rejected_words").getAsString());
        // Only the player's timed word move counts here: 3000 ms gives 30.
        assertEquals(30, game.get("think_time_total_ds").getAsInt());
        // Moves are separated by ';' and each lists side, position, placed tiles, score, word and
        // think time. The droid's time is empty, and the pass shows '-' with score 0.
        assertEquals("P,8H,CAT,10,CAT,30;D,J3,DG,8,DOG,;P,,-,0,,", game.get("moves").getAsString());
    }

    @Test
    public void samplingDecidesWhatIsSent() {
        config("100", "0");
        playShortGame();
        JsonObject game = uploaded("game").get(0);
        // With movesPct 0 the report is still sent, but it sets moves_sampled to 0 and leaves out
        // the move list.
        assertEquals(0, game.get("moves_sampled").getAsInt());
        assertFalse(game.has("moves"));
        uploads.clear();
        config("0", "100");
        playShortGame();
        // With samplePct 0 nothing is uploaded at all, not even the game_start event.
        assertTrue(uploads.isEmpty());
    }

    @Test
    public void armIsPickedByWeightAndKept() throws Exception {
        // first always rolls 0 and last always rolls bound - 1, the two ends of the weight range.
        Random first = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
        Random last = new Random() {
            @Override
            public int nextInt(int bound) {
                return bound - 1;
            }
        };
        assertEquals("LEGACY", HmlAbTest.pickWeightedArm("LEGACY:1,FLOOR_70:3", first));
        // Weights 1 and 3 give a range of 4: roll 0 falls in LEGACY's slot and roll 3 in
        // FLOOR_70's.
        assertEquals("FLOOR_70", HmlAbTest.pickWeightedArm("LEGACY:1,FLOOR_70:3", last));
        // A zero weight gives LEGACY no slot, so even roll 0 picks FLOOR_70.
        assertEquals("FLOOR_70", HmlAbTest.pickWeightedArm("LEGACY:0,FLOOR_70:3", first));

        Map<String, String> remote = new HashMap<>();
        remote.put("hml_ab_experiment", "exp1");
        remote.put("hml_ab_arms", "FLOOR_45:1");
        HmlAbTest.configOverrides = remote;
        assertEquals("exp1/FLOOR_45", HmlAbTest.getArm(context).getLabel());
        remote.put("hml_ab_arms", "LEGACY:1");
        // The arm already picked for exp1 is kept even after the arm list changes.
        assertEquals("exp1/FLOOR_45", HmlAbTest.getArm(context).getLabel());
        remote.put("hml_ab_experiment", "exp2");
        // A new experiment name leads to a fresh pick from the current arm list.
        assertEquals("exp2/LEGACY", HmlAbTest.getArm(context).getLabel());

        // The arm's mode sets the bag's draw algorithm, as the game's initHml does.
        assertEquals(app.scrabble.Rack.Algorithm.LEGACY, algorithmAfter(HmlAbTest.getArm(context)));
        remote.put("hml_ab_experiment", "exp3");
        remote.put("hml_ab_arms", "FLOOR_45:1");
        assertEquals(app.scrabble.Rack.Algorithm.HYBRID, algorithmAfter(HmlAbTest.getArm(context)));

        HmlAbTest.GameStats stats = new HmlAbTest.GameStats();
        stats.arm = "FLOOR_45";
        stats.recordRack(true, 0.5f, 1.0f);
        SharedPreferences prefs = context.getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // save only fills the editor, and the commit persists the values before load reads the
        // same preferences.
        stats.save(editor);
        editor.commit();
        HmlAbTest.GameStats loaded = HmlAbTest.GameStats.load(prefs);
        assertEquals("FLOOR_45", loaded.arm);
        assertEquals(stats.gameId, loaded.gameId);
        // After the round trip, the one recordRack call made above shows as one low rack for the
        // player.
        assertEquals(1, loaded.playerLowRacks);
    }

    private static app.scrabble.Rack.Algorithm algorithmAfter(HmlAbTest.ExperimentArm arm) throws Exception {
        com.android.movegenerator.BoardLayout tiles = new com.android.movegenerator.BoardLayout("en");
        app.scrabble.Rack bag = new app.scrabble.Rack(tiles);
        arm.getMode().apply(bag, null, "en");
        // The bag's algorithm field is private, so it is read by reflection.
        Field algorithm = app.scrabble.Rack.class.getDeclaredField("algorithm");
        algorithm.setAccessible(true);
        return (app.scrabble.Rack.Algorithm) algorithm.get(bag);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so the interstitial load posted there has
        // finished before readiness is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads and shows an interstitial from the activity; returns the started ad screen. */
    private static ActivityController<AdActivity> showInterstitial(Activity from) {
        AdsUtilities.loadInterstitial(from);
        idle();
        assertTrue(AdsUtilities.isInterstitialReady());
        assertTrue(AdsUtilities.showInterstitial(from, "game_over_back"));
        // The ad screen is built from the intent the activity just started, and set up so that its
        // views exist.
        return Robolectric.buildActivity(AdActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup();
    }

    private JsonObject storedAd() {
        // The last displayed ad is kept as a JSON string in the GAME_REPORT preferences.
        String json = context.getSharedPreferences("GAME_REPORT", Context.MODE_PRIVATE).getString("ad_last_displayed", null);
        assertNotNull(json);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private JsonObject lastUpload() {
        return JsonParser.parseString(uploads.get(uploads.size() - 1)).getAsJsonObject();
    }

    @Test
    public void interstitialIsRecordedShownClosedAndRecoveredWhenNeverClosed() throws Exception {
        Activity gameOver = Robolectric.buildActivity(Activity.class).setup().get();

        ActivityController<AdActivity> ad = showInterstitial(gameOver);
        assertTrue(storedAd().get("shown").getAsLong() > 0);
        // closed stays 0 while the ad is still on screen.
        assertEquals(0, storedAd().get("closed").getAsLong());
        ViewGroup root = (ViewGroup) ad.get().findViewById(android.R.id.content);
        // The close button is the second child of the content view's first child.
        Button close = (Button) ((ViewGroup) root.getChildAt(0)).getChildAt(1);
        assertEquals("Close", close.getText().toString());
        close.performClick();
        ad.pause().stop().destroy();
        assertTrue(storedAd().get("closed").getAsLong() > 0);
        JsonObject closed = lastUpload();
        assertEquals("interstitial", closed.get("type").getAsString());
        assertEquals("closed", closed.get("outcome").getAsString());
        assertEquals("game_over_back", closed.get("placement").getAsString());
        // placement is the name passed to showInterstitial, and mediation must match the expected
        // value.
        assertEquals("admob", closed.get("mediation").getAsString());

        // A second ad is shown and the process dies before it is closed.
        showInterstitial(gameOver);
        JsonObject open = storedAd();
        // A different proc value makes the stored open record look like one left by an earlier
        // process that never closed its ad.
        open.addProperty("proc", "an-earlier-process");
        context.getSharedPreferences("GAME_REPORT", Context.MODE_PRIVATE).edit()
                .putString("ad_last_displayed", open.toString()).commit();
        Field recovered = AdDiagnostics.class.getDeclaredField("recovered");
        recovered.setAccessible(true);
        // recovered is static, so setBoolean takes null as its target. Resetting it to false lets
        // the next interstitial start check the stored record again.
        recovered.setBoolean(null, false);

        // The next start of an interstitial reports it.
        showInterstitial(gameOver);
        JsonObject missing = null;
        for (String json : uploads) {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            // Uploads without an outcome field are skipped, and the last close_missing upload
            // found is the one kept.
            if ("close_missing".equals(o.get("outcome") == null ? null : o.get("outcome").getAsString())) missing = o;
        }
        assertNotNull(missing);
        // The report identifies the unclosed ad by the att id of the stored record.
        assertEquals(open.get("att").getAsString(), missing.get("attempt_id").getAsString());
    }
}
