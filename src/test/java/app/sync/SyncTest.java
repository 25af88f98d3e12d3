/*
 * Drives the stats and game-history sync tasks against the snapshots client from
 * GoogleGamesManager, with PlayGamesStandIn reset and signed in before each test. Each test seeds
 * cloud snapshots by opening and committing them, and seeds local data in preferences or Realm
 * files. It then runs a task one or more times, off the main thread, and checks the SyncResult and
 * the merged local and cloud data. Running a task twice checks that data already merged is not
 * counted again.
 */
package app.sync;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayGamesStandIn;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.gson.Gson;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.StatsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.game.GameRecord;
import io.realm.Realm;
import io.realm.RealmConfiguration;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private Activity activity;
    private SnapshotsClient snapshots;

    @Before
    public void setUp() {
        // PlayGamesStandIn's state is static, so it is reset first; otherwise a sign-out from an
        // earlier test would carry over.
        PlayGamesStandIn.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        signIn();
        snapshots = GoogleGamesManager.getInstance(activity).getSnapshotsClient(activity);
    }

    private void signIn() {
        // The account is set on the manager directly. The failed-commit test calls this again
        // because SignsOutWhenStatsAreRead signed out during its first run.
        GoogleGamesManager.getInstance(activity)._account = PlayGamesStandIn.signIn(
                Arrays.asList(Games.SCOPE_GAMES, Games.SCOPE_GAMES_SNAPSHOTS));
    }

    /** Reading the synced stats ends the Play Games sign-in: the connection is lost after the snapshot opened, before its commit. */
    public static class SignsOutWhenStatsAreRead extends Activity {
        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            // Only the synced-stats preferences trigger the sign-out; any other preferences file
            // is read normally.
            if (name.equals(StatsManager.KEY_LOCAL_SYNCED_ALL_DEVICES_STATS)) {
                PlayGamesStandIn.signOut();
            }
            return super.getSharedPreferences(name, mode);
        }
    }

    /** The sync steps, on a thread of their own as on the sync executor (Tasks.await refuses the main thread). */
    private SyncHelper.SyncResult run(SyncTask task) throws Exception {
        // get() blocks until the task ends and rethrows any exception wrapped in
        // ExecutionException, so a crash in the task fails the test instead of being lost.
        return Executors.newSingleThreadExecutor().submit(() -> task.doInBackground()).get();
    }

    private void commit(Snapshot snapshot, byte[] data) {
        snapshot.getSnapshotContents().writeBytes(data);
        // An empty metadata change commits only the contents written just above.
        snapshots.commitAndClose(snapshot, new SnapshotMetadataChange.Builder().build());
    }

    private byte[] statsJson(String device, int played, int won) {
        StatsManager stats = new StatsManager(activity, false);
        stats.resetStats();
        stats._nbGamesPlayed = played;
        stats._nbGamesWon = won;
        // Each device gets one consumed-stats entry, so the merged cloud list can be counted
        // afterwards.
        stats._consumedStats = new ArrayList<>(Collections.singletonList(device + ";Jan 1, 2024"));
        return new Gson().toJson(stats).getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void statsSyncResolvesConflictOfTwoDevicesAndAddsLocalGames() throws Exception {
        // Both snapshots are opened before either is committed, so the two commits form the
        // two-device conflict that the sync has to resolve.
        Snapshot first = snapshots.open("cw_stats", true).getResult().getData();
        Snapshot second = snapshots.open("cw_stats", true).getResult().getData();
        commit(first, statsJson("PhoneA", 5, 2));
        commit(second, statsJson("PhoneB", 3, 1));
        StatsManager local = new StatsManager(activity, false);
        local.resetStats();
        local._nbGamesPlayed = 1;
        // Until a sync merges it, the local game exists only in the raw stats preferences.
        local.saveRawStatsToPrefs();

        assertEquals(SyncHelper.SyncResult.SUCCESS, run(new StatsSyncTask(activity, null)));
        // The second run must not add the local game, or either device's stats, a second time.
        assertEquals(SyncHelper.SyncResult.SUCCESS, run(new StatsSyncTask(activity, null)));

        local.restoreRawStatsFromPrefs();
        // 9 = 5 from PhoneA + 3 from PhoneB + 1 local game, and 3 won = 2 + 1.
        assertEquals(9, local._nbGamesPlayed);
        assertEquals(3, local._nbGamesWon);
        StatsManager cloud = StatsSyncTask.parseStats(new String(snapshots.open("cw_stats", false).getResult()
                .getData().getSnapshotContents().readFully(), StandardCharsets.UTF_8));
        assertEquals(9, cloud._nbGamesPlayed);
        // Two entries come from the committed snapshots, and one more is added by the sync.
        assertEquals(3, cloud._consumedStats.size());
    }

    @Test
    public void statsSyncWhoseCommitFailedAddsTheLocalGamesOnceOnTheNextSync() throws Exception {
        commit(snapshots.open("cw_stats", true).getResult().getData(), statsJson("PhoneA", 5, 2));
        StatsManager local = new StatsManager(activity, false);
        local.resetStats();
        local._nbGamesPlayed = 1;
        local.saveRawStatsToPrefs();

        assertEquals(SyncHelper.SyncResult.FAILURE,
                run(new StatsSyncTask(Robolectric.buildActivity(SignsOutWhenStatsAreRead.class).setup().get(), null)));
        signIn();
        assertEquals(SyncHelper.SyncResult.SUCCESS, run(new StatsSyncTask(activity, null)));

        local.restoreRawStatsFromPrefs();
        // 6 = 5 in the cloud + 1 local game. The failed run left the local game to be added once
        // on the next sync, not twice.
        assertEquals(6, local._nbGamesPlayed);
    }

    @Test
    public void syncFollowsNetworkSetting() throws Exception {
        // Robolectric's active network is mobile data
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(activity.getString(R.string.key_sync_network_setting),
                activity.getString(R.string.key_sync_network_only_wifi)).apply();
        // With only Wi-Fi allowed and mobile data active, the task reports NO_NETWORK.
        assertEquals(SyncHelper.SyncResult.NO_NETWORK, run(new StatsSyncTask(activity, null)));
    }

    private void writeRecords(String realmName, int... ids) {
        // The Realm is named by its file name. The history test later reads that same file from
        // getFilesDir() to gzip it.
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name(realmName).build());
        realm.beginTransaction();
        for (int id : ids) {
            GameRecord record = new GameRecord(id);
            record.setScore(100 + id);
            // copyToRealmOrUpdate replaces a record that has the same id, so writing an id twice
            // keeps a single record.
            realm.copyToRealmOrUpdate(record);
        }
        realm.commitTransaction();
        realm.close();
    }

    private Set<Integer> ids(String realmName) {
        Set<Integer> ids = new HashSet<>();
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name(realmName).build());
        int count = 0;
        for (GameRecord record : realm.where(GameRecord.class).findAll()) {
            ids.add(record.getGameIdValue());
            count++;
        }
        realm.close();
        // The set size equals the row count only if no game id appears twice in the Realm.
        assertEquals("no duplicates in " + realmName, ids.size(), count);
        return ids;
    }

    private static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        return out.toByteArray();
    }

    @Test
    public void historySyncImportsDeviceHistoryOnceWithoutDuplicates() throws Exception {
        String online = activity.getString(R.string.realm_local_online_name);
        // Ids 1 and 2 are in every source, 4 is only on this device, and 3 is only in the other
        // device's history.
        writeRecords(activity.getString(R.string.realm_local_device_only_name), 1, 2, 4);
        writeRecords(online, 1, 2);
        writeRecords("other_device.realm", 1, 3);
        // The cloud history holds the other device's Realm file gzipped, the same form the test
        // later unpacks from the cloud.
        commit(snapshots.open("cw_history", true).getResult().getData(),
                gzip(Files.readAllBytes(new File(activity.getFilesDir(), "other_device.realm").toPath())));

        assertEquals(SyncHelper.SyncResult.SUCCESS, run(new RealmSyncTask(activity, null)));
        // The second run checks that a history already merged is not imported again.
        assertEquals(SyncHelper.SyncResult.SUCCESS, run(new RealmSyncTask(activity, null)));

        Set<Integer> expected = new HashSet<>(Arrays.asList(1, 2, 3, 4));
        assertEquals(expected, ids(online));
        byte[] cloud = snapshots.open("cw_history", true).getResult().getData().getSnapshotContents().readFully();
        // The cloud snapshot is gunzipped into a Realm file, so its ids can be read the same way
        // as the local ones.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(cloud))) {
            Files.write(new File(activity.getFilesDir(), "cloud.realm").toPath(), in.readAllBytes());
        }
        assertEquals(expected, ids("cloud.realm"));
    }
}
