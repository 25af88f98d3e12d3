/*
 * Builds GameOverActivity from an intent carrying a finished game, then checks the screen texts,
 * the statistics for both the device-only and the online sets, and the game records in two Realm
 * databases. The stats helper builds a new StatsManager and restores it from preferences on each
 * call, so each check reads what was saved rather than an object in memory. The last three tests
 * call the StatsManager update method directly to pin its rules: how a tied best move is chosen,
 * how wins are counted per level, and what happens when a counter is negative.
 * backShowsTheInterstitialWhenForced changes a static remote-config default and resets it in
 * finally.
 */
package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quanerex.ads.AdsUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.game.GameRecord;
import app.game.StatsRealmUtils;
import app.scrabble.ComputerPlayer;
import app.scrabble.Move;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/** The game-over screen on a finished game's intent, and the rules of the statistics. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class GameOverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A won game at the expert level: 320 to 290, 11 moves, 2 bingos, best move 86 (ZEBRAS), English. */
    private static Intent finishedGame(Context context) {
        List<Move> none = new ArrayList<>();
        // Both move lists are empty, and the numbers follow the Javadoc: a win, 320 to 290, 11
        // moves, 2 bingos, and a best move of 86 with ZEBRAS.
        GameSource game = new GameSource(none, none, true, 320, 290, 11, 2, 86, "ZEBRAS", true,
                ComputerPlayer.Difficulty.expert, 0);
        HmlAbTest.GameStats hml = new HmlAbTest.GameStats();
        return new Intent(context, GameOverActivity.class)
                .putExtra("intent_key_game_over_data", game)
                .putExtra("intent_key_hml_game_stats", hml)
                .putExtra("intent_key_game_report", EventLogger.emptyReport());
    }

    /**
     * Opens the Realm named by the string resource, counts its GameRecord rows, and closes it in
     * finally, so no instance stays open between calls.
     */
    private int recordsIn(int realmName) {
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name(context.getString(realmName)).build());
        try {
            return realm.where(GameRecord.class).findAll().size();
        } finally {
            realm.close();
        }
    }

    private StatsManager stats(boolean deviceOnly) {
        StatsManager stats = new StatsManager(context, deviceOnly);
        stats.restoreRawStatsFromPrefs();
        return stats;
    }

    @Test
    public void finishedGameIsShownAndRecordedOnce() {
        Intent intent = finishedGame(context);
        GameOverActivity activity = Robolectric.buildActivity(GameOverActivity.class, intent).setup().get();

        assertEquals("You won!", ((TextView) activity.findViewById(R.id.game_over_title)).getText().toString());
        assertEquals("You: 320", ((TextView) activity.findViewById(R.id.game_over_player_score)).getText().toString());
        assertEquals("Droid: 290", ((TextView) activity.findViewById(R.id.game_over_droid_score)).getText().toString());
        // 1/1 (100%): one win in the one game recorded so far.
        assertEquals("1/1 (100%)", ((TextView) activity.findViewById(R.id.game_over_victories)).getText().toString());
        for (boolean deviceOnly : new boolean[]{true, false}) {
            assertEquals(1, stats(deviceOnly)._nbGamesPlayed);
            assertEquals("ZEBRAS", stats(deviceOnly)._bestMoveWord);
        }
        assertEquals(1, recordsIn(R.string.realm_local_device_only_name));
        assertEquals(1, recordsIn(R.string.realm_local_online_name));
        // The record holds what the statistics are rebuilt from
        StatsManager rebuilt = StatsRealmUtils.loadStats(context, context.getString(R.string.realm_local_device_only_name));
        // The rebuilt sum of all moves equals the player's score of 320, and the move counter
        // equals the 11 moves of the intent.
        assertEquals(320, rebuilt._sumOfAllMoves);
        assertEquals(11, rebuilt._moveCounter);
        assertEquals(1, (int) rebuilt._nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.expert));

        // The same finished game shown again is not counted again
        Robolectric.buildActivity(GameOverActivity.class, intent).setup();
        // Building a second activity from the same intent leaves both statistics sets and the
        // records at 1.
        assertEquals(1, stats(false)._nbGamesPlayed);
        assertEquals(1, stats(true)._nbGamesPlayed);
        assertEquals(1, recordsIn(R.string.realm_local_device_only_name));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back finishes the screen and starts the welcome screen.
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsTheInterstitialWhenForced() {
        // remoteConfigDefaults is a static map, so the forced flag is set here and reset in
        // finally, pushing the defaults again each time.
        WelcomeActivity.remoteConfigDefaults.put("force_interstitial_on_back", true);
        try {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(WelcomeActivity.remoteConfigDefaults);
            AdsUtilities.loadInterstitial(context);
            GameOverActivity activity = Robolectric.buildActivity(GameOverActivity.class, finishedGame(context)).setup().get();
            // The interstitial is loaded before back is pressed. Back then starts the welcome
            // screen first and the ad after it, so the ad is read first.
            activity.onBackPressed();
            // The latest first: the ad, above the welcome screen started before it.
            assertEquals(AdActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals(WelcomeActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            WelcomeActivity.remoteConfigDefaults.put("force_interstitial_on_back", false);
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(WelcomeActivity.remoteConfigDefaults);
        }
    }

    @Test
    public void tiedBestMoveTakesTheNewerWord() {
        StatsManager stats = stats(false);
        // Both games have a best move of 40. The newer word, JINX, replaces QUIZ, while the best
        // score stays 200 from the first game.
        stats.updateGlobalRawStatsFromStatsOfLastGameAndSave(false, 200, (byte) 10, (byte) 0, 40, "QUIZ", ComputerPlayer.Difficulty.normal);
        stats.updateGlobalRawStatsFromStatsOfLastGameAndSave(false, 180, (byte) 9, (byte) 0, 40, "JINX", ComputerPlayer.Difficulty.normal);
        assertEquals("JINX", stats(false)._bestMoveWord);
        assertEquals(200, stats(false)._bestScore);
    }

    @Test
    public void winsAreCountedPerLevel() {
        StatsManager stats = stats(false);
        // One win at god and one loss at beginner: two games, one win, and the beginner count
        // stays 0.
        stats.updateGlobalRawStatsFromStatsOfLastGameAndSave(true, 300, (byte) 12, (byte) 1, 60, "OXEN", ComputerPlayer.Difficulty.god);
        stats.updateGlobalRawStatsFromStatsOfLastGameAndSave(false, 150, (byte) 12, (byte) 0, 20, "OX", ComputerPlayer.Difficulty.beginner);
        StatsManager saved = stats(false);
        assertEquals(2, saved._nbGamesPlayed);
        assertEquals(1, saved._nbGamesWon);
        assertEquals(1, (int) saved._nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.god));
        assertEquals(0, (int) saved._nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.beginner));
    }

    @Test
    public void negativeCounterIsNotSaved() {
        StatsManager stats = stats(false);
        // With a counter at -5, the update returns false and saves nothing, so a fresh reload
        // still shows no games played.
        stats._nbBingos = -5;
        assertFalse(stats.updateGlobalRawStatsFromStatsOfLastGameAndSave(true, 300, (byte) 12, (byte) 1, 60, "OXEN",
                ComputerPlayer.Difficulty.normal));
        assertEquals(0, stats(false)._nbGamesPlayed);
    }
}
