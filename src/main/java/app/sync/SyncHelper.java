package app.sync;

import android.app.Activity;
import android.util.Log;

import com.quanerex.scrabble.classicwords.StatsManager;

import achievements.AchievementManager;

/**
 * Runs the welcome screen's syncs (stats, then history, one at a time) and keeps their last
 * results for it.
 */
public class SyncHelper {

    /**
     * NO_NETWORK also covers a network that the sync setting does not allow.
     */
    public enum SyncResult {NOT_STARTED, SUCCESS, FAILURE, CANCELED, NO_NETWORK}
    public enum SyncType {STATS, HISTORY}

    public static SyncResult _lastRealmSyncResult = SyncResult.NOT_STARTED;
    public static SyncResult _lastStatsSyncResult = SyncResult.NOT_STARTED;
    public static boolean _userHasSignedOutOfGpg = false;

    private final Activity activity;

    public SyncHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The single sync thread runs the tasks in this order.
     */
    public void startSync() {
        new StatsSyncTask(activity, this).executeOnExecutor(GoogleGamesManager.getInstance(activity.getApplicationContext())._executorForSyncAsyncTasks);
        new RealmSyncTask(activity, this).executeOnExecutor(GoogleGamesManager.getInstance(activity.getApplicationContext())._executorForSyncAsyncTasks);
    }

    public void onSyncStarted(SyncType type) {
        Log.d("CW_SyncHelper", "Sync started: " + type);
    }

    /**
     * Merged stats may hold records of other devices: their achievements are unlocked too.
     */
    public void onSyncCompleted(SyncType type, SyncResult result) {
        if (type == SyncType.STATS) {
            _lastStatsSyncResult = result;
            if (result == SyncResult.SUCCESS) {
                StatsManager stats = new StatsManager(activity, false);
                stats.restoreRawStatsFromPrefs();
                AchievementManager.getInstance(activity.getApplicationContext()).checkGameStats(activity, stats);
            }
        } else {
            _lastRealmSyncResult = result;
        }
    }
}
