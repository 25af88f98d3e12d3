package com.quanerex.scrabble.classicwords;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.github.mikephil.charting.data.BarData;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayGamesStandIn;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import app.game.GameRecord;
import app.sync.GoogleGamesManager;
import app.sync.SyncHelper;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/** The history chart on the games that a sync brings from the cloud. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class HistoryChartTest {

    /**
     * The record's period is given through setLastScore, setBonus, setTurns and setRound, in the
     * order year, month, week, day.
     */
    private static GameRecord game(int id, boolean won, int year, int month, int week, int day) {
        GameRecord record = new GameRecord(id);
        record.setWon(won);
        record.setLastScore(year);
        record.setBonus(month);
        record.setTurns(week);
        record.setRound(day);
        return record;
    }

    @Test
    public void gamesAreBarsPerPeriod() throws Exception {
        // Games of another install, in the cloud copy of the history.
        Context context = RuntimeEnvironment.getApplication();
        // A Realm under its own name, so that its file can be read whole and uploaded.
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("other_install.realm").build());
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(game(1, true, 2024, 3, 10, 5));
        realm.copyToRealmOrUpdate(game(2, true, 2024, 3, 11, 12));
        // Games 2 and 3 fall on the same day, one won and one lost.
        realm.copyToRealmOrUpdate(game(3, false, 2024, 3, 11, 12));
        realm.copyToRealmOrUpdate(game(4, false, 2025, 1, 2, 7));
        realm.commitTransaction();
        realm.close();
        PlayGamesStandIn.reset();
        GoogleGamesManager manager = GoogleGamesManager.getInstance(context);
        // An account with the games and snapshot scopes, so that the snapshot can be written
        // before the app runs.
        manager._account = PlayGamesStandIn.signIn(Arrays.asList(Games.SCOPE_GAMES, Games.SCOPE_GAMES_SNAPSHOTS));
        SnapshotsClient snapshots = manager.getSnapshotsClient(Robolectric.buildActivity(Activity.class).get());
        Snapshot history = snapshots.open("cw_history", true).getResult().getData();
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
            gzip.write(Files.readAllBytes(new File(context.getFilesDir(), "other_install.realm").toPath()));
        }
        history.getSnapshotContents().writeBytes(gzipped.toByteArray());
        snapshots.commitAndClose(history, new SnapshotMetadataChange.Builder().build());

        // This fresh install, with Play Games on, signs in on the sign-in screen and syncs.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.key_google_games_login), true).commit();
        // The account is cleared so that the launch has to go through sign-in.
        manager._account = null;
        Activity welcome = AppRun.launch().get();
        Intent signIn = shadowOf(welcome).getNextStartedActivity();
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).create().get();
        // Passes the hub's result back to the welcome screen, which completes sign-in and starts
        // the sync.
        shadowOf(welcome).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        // Waits on an empty task submitted to the sync executor, then runs the main-thread work
        // the sync posted.
        manager._executorForSyncAsyncTasks.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SyncHelper.SyncResult.SUCCESS, SyncHelper._lastRealmSyncResult);
        welcome.findViewById(R.id.btn_history_chart).performClick();
        HistoryChartActivity activity = AppRun.follow(welcome, HistoryChartActivity.class).get();
        AppRun.screen(activity, "history_chart");
        BarData data = activity.chart.getBarData();
        // Months by default: March 2024 (2 won, 1 lost), January 2025 (1 lost)
        assertEquals(2, data.getDataSetByIndex(0).getEntryCount());
        // Each bar is {won, −lost}: March 2024 had 2 won and 1 lost, giving {2, −1}; January 2025
        // had 1 lost, giving {0, −1}.
        assertArrayEquals(new float[]{2f, -1f}, data.getDataSetByIndex(0).getEntryForIndex(0).getVals(), 0f);
        assertArrayEquals(new float[]{0f, -1f}, data.getDataSetByIndex(0).getEntryForIndex(1).getVals(), 0f);
        assertEquals("03/24", data.getXVals().get(0));

        activity.findViewById(R.id.history_btn_day).performClick();
        // By day the four games fall on three days, because games 2 and 3 share day 12.
        assertEquals(3, activity.chart.getBarData().getDataSetByIndex(0).getEntryCount());
        // The button of the period in use is disabled.
        assertFalse(activity.findViewById(R.id.history_btn_day).isEnabled());
        assertEquals(HistoryChartActivity.DAY, context.getSharedPreferences(HistoryChartActivity.PREFS, Context.MODE_PRIVATE)
                .getInt(HistoryChartActivity.KEY_PERIOD, -1));
    }
}
