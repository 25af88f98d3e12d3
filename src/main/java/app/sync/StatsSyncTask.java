/*
 * Keeps the player's stats in step with a Play Games snapshot named "cw_stats". syncData opens the
 * snapshot with blocking waits and takes one of three paths. A missing snapshot is created and
 * seeded by initializeSnapshot. A conflict is merged by resolveSnapshotConflict and
 * mergeStatsManagers, submitted, and then syncData runs again. A healthy snapshot is parsed by
 * parseStats, merged into the local stats, committed, and saved to preferences. The preference
 * "key_local_stats_consumed" is shared state: while it is false, the local counters are added to
 * the cloud ones once; after that they are only max-merged. The static repairRequested flag
 * changes the next healthy sync.
 */
package app.sync;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.StatsManager;

import app.scrabble.ComputerPlayer;
import app.support.CrashLogger;
import app.game.StatsRealmUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/**
 * Syncs the player's stats with a Google Play Games snapshot:
 *  - Read the Google Play Snapshot and convert it to a {@link com.quanerex.scrabble.classicwords.StatsManager}
 *  - Merge the cloud stats with the local stats (max-merge, or add-merge when the local stats
 *    have not been consumed yet)
 *  - Save the merged stats locally and write them back to the Google Play Snapshot
 *
 *  Each consumption is recorded in _consumedStats as "<device-model>;<date-time>".
 */

public class StatsSyncTask extends SyncTask {
    private static final String TAG = "CW_Sync_STATS";
    /**
     * Static, so it is shared by every instance. It is read and cleared only in
     * syncHealthySnapshot, which then replaces the merged stats with the larger of the device-only
     * and realm stats.
     */
    public static boolean repairRequested;
    private static final SyncHelper.SyncType defaultType = SyncHelper.SyncType.STATS;

    /**
     * Sets the tag and syncType fields declared by SyncTask. They are assigned after the super
     * call, so they override anything the parent constructor set.
     */
    public StatsSyncTask(Activity activity, SyncHelper parentHelper) {
        super(activity, parentHelper);
        tag = "CW_Sync_STATS";
        syncType = defaultType;
    }

    /**
     * Sums the counters of stats2 into stats1, so totals gathered separately on two devices
     * combine. For example, 3 games and 5 games give 8. The best score and best move keep the
     * maximum, and on equal best move scores stats2's word wins. stats1 is mutated and stats2 is
     * left unchanged. The per-difficulty loop unboxes both map entries, so both maps need an entry
     * for every Difficulty, which parseStats supplies for parsed stats.
     */
    private static void addMergeStats(StatsManager stats1, StatsManager stats2) {
        if (stats1._bestMoveScore <= stats2._bestMoveScore) {
            stats1._bestMoveScore = stats2._bestMoveScore;
            stats1._bestMoveWord = stats2._bestMoveWord;
        }
        stats1._bestScore = Math.max(stats1._bestScore, stats2._bestScore);
        stats1._nbGamesPlayed += stats2._nbGamesPlayed;
        stats1._nbGamesWon += stats2._nbGamesWon;
        stats1._sumOfAllMoves += stats2._sumOfAllMoves;
        stats1._moveCounter += stats2._moveCounter;
        stats1._nbBingos += stats2._nbBingos;
        for (ComputerPlayer.Difficulty d : ComputerPlayer.Difficulty.values()) {
            stats1._nbGamesWonPerLevelSinceVersion2.put(d, stats1._nbGamesWonPerLevelSinceVersion2.get(d) + stats2._nbGamesWonPerLevelSinceVersion2.get(d));
        }
    }

    /**
     * True only when all nine quoted one-letter tokens "b" through "j" appear somewhere in the
     * text. The check is textual, so a match as a value counts the same as a match as a key.
     */
    private static boolean isBetaJsonObfuscated(String jsonString) {
        return jsonString.contains("\"b\"")
                && jsonString.contains("\"c\"")
                && jsonString.contains("\"d\"")
                && jsonString.contains("\"e\"")
                && jsonString.contains("\"f\"")
                && jsonString.contains("\"g\"")
                && jsonString.contains("\"h\"")
                && jsonString.contains("\"i\"")
                && jsonString.contains("\"j\"");
    }

    /**
     * True when the text uses the _consumeRecords name and not _consumedStats, so normalizeJson
     * renames only JSON that has not already been converted.
     */
    private static boolean hasOldConsumeRecords(String jsonString) {
        return jsonString.contains("_consumeRecords") && !jsonString.contains("_consumedStats");
    }

    /**
     * Returns the text before the first ';' of a record built by makeConsumeRecord, which is the
     * Build.MODEL part. For example, "ModelX;<date>" gives "ModelX". A record with no ';' comes
     * back whole. If an exception occurs, it is recorded and "NULL" is returned.
     */
    private static String parseDeviceModel(String consumeRecordString) {
        String parsedModel;
        try {
            parsedModel = consumeRecordString.split(";")[0];
        } catch (Exception e) {
            CrashLogger.recordError(e);
            parsedModel = "NULL";
        }
        return parsedModel;
    }

    /**
     * Copies the four game-count fields as one block from whichever side has played more games,
     * with games won as the tie-break. This keeps _sumOfAllMoves and _moveCounter tied to the
     * count they were gathered with. For example, 10 played/4 won against 10/6 takes all four of
     * stats2's fields. Best move, bingos, best score and per-level wins take the maximum field by
     * field, and ties favour stats2. The result never grows when the same stats are merged twice.
     */
    private static void maxMergeStats(StatsManager stats1, StatsManager stats2) {
        if (stats1._nbGamesPlayed < stats2._nbGamesPlayed || (stats1._nbGamesPlayed == stats2._nbGamesPlayed && stats1._nbGamesWon <= stats2._nbGamesWon)) {
            stats1._nbGamesPlayed = stats2._nbGamesPlayed;
            stats1._nbGamesWon = stats2._nbGamesWon;
            stats1._sumOfAllMoves = stats2._sumOfAllMoves;
            stats1._moveCounter = stats2._moveCounter;
        }
        if (stats1._bestMoveScore <= stats2._bestMoveScore) {
            stats1._bestMoveScore = stats2._bestMoveScore;
            stats1._bestMoveWord = stats2._bestMoveWord;
        }
        stats1._nbBingos = Math.max(stats1._nbBingos, stats2._nbBingos);
        stats1._bestScore = Math.max(stats1._bestScore, stats2._bestScore);
        for (ComputerPlayer.Difficulty d : ComputerPlayer.Difficulty.values()) {
            if (stats1._nbGamesWonPerLevelSinceVersion2.get(d) <= stats2._nbGamesWonPerLevelSinceVersion2.get(d)) {
                stats1._nbGamesWonPerLevelSinceVersion2.put(d, stats2._nbGamesWonPerLevelSinceVersion2.get(d));
            }
        }
    }

    /**
     * Seeds a new or empty snapshot with this device's synced stats and a history of exactly one
     * consumption record. The snapshot is committed and closed here, so callers must not use it
     * afterwards.
     */
    private void initializeSnapshot(Snapshot snapshot) throws InterruptedException, ExecutionException {
        StatsManager localStats = new StatsManager(activity, false);
        localStats.restoreRawStatsFromPrefs();
        Log.d(TAG, "Initialize snapshot with local stats. Nb games=" + localStats._nbGamesPlayed);

        // Drops any history restored from preferences, so the cloud history starts with only this
        // device's record.
        localStats._consumedStats = new ArrayList<>();
        boolean localStatsConsumed = preferences.getBoolean("key_local_stats_consumed", false);
        // Only a warning: the local stats are still written to the cloud.
        if (localStatsConsumed) {
            CrashLogger.logMessage(Log.WARN, TAG, "Unusual: Empty snapshot but local stats have already been consumed.");
        }
        localStats._consumedStats.add(makeConsumeRecord());

        Task snapshotCommitTask = commitSnapshot(snapshot, localStats);
        Tasks.await(snapshotCommitTask);

        // Set only after the commit has been awaited. If the commit fails, Tasks.await throws
        // first and the flag stays false.
        preferences.edit().putBoolean("key_local_stats_consumed", true).apply();
        Log.d(TAG, "[Consumption] Online Stats is consumed");
    }

    private void logConsumedRecords(StatsManager localStats) {
        StringBuilder sb = new StringBuilder("ConsumeRecord:\n");
        if (localStats._consumedStats.size() > 0) {
            int i = 1;
            for (String record : localStats._consumedStats) {
                sb.append("Consume Records ").append(i++).append(":\n");
                sb.append(record).append("\n");
            }
        }
        Log.i(TAG, sb.toString());
    }

    /**
     * Builds "<Build.MODEL>;<date-time>" with an English medium date and long time.
     * parseDeviceModel splits on the first ';', so the model part must come first.
     */
    private String makeConsumeRecord() {
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, Locale.ENGLISH);
        String date = dateFormat.format(new Date());
        return Build.MODEL + ";" + date;
    }

    /**
     * Returns true on every path that completes. Any read, parse or commit failure propagates as
     * an exception instead.
     */
    private boolean syncHealthySnapshot(Snapshot snapshot) throws IOException, InterruptedException, ExecutionException {
        SnapshotContents contents = snapshot.getSnapshotContents();
        byte[] savedData = contents.readFully();

        // Handle when snapshot is empty: Simply save local game
        if (savedData.length == 0) {
            CrashLogger.logMessage(Log.ERROR, TAG, "Retrieved Snapshot is EMPTY. Re-initializing.");
            // initializeSnapshot commits and closes the snapshot, which is why the method returns
            // straight away instead of merging.
            initializeSnapshot(snapshot);
            return true;
        }

        // Retrieve local stats from prefs
        StatsManager localStats = new StatsManager(activity, false);
        localStats.restoreRawStatsFromPrefs();

        // Convert saved game to Stats Manager object and merge it into the local stats
        String json = new String(savedData, Charset.forName("UTF-8"));
        Log.i(TAG, "[Online Stats] Json from the cloud Snapshot\n" + json);
        // Throws IOException when the JSON has no consumption history. That leaves the method
        // before anything is committed or saved.
        StatsManager cloudStats = parseStats(json);
        // Mutates localStats. The returned flag says whether this device's counters were added
        // just now, and the flag preference is written only at the end.
        boolean localStatsConsumed = mergeCloudIntoLocal(localStats, cloudStats);

        // Max-merge with the device-only stats; if a repair was requested, overwrite with the max of device-only and cloud realm stats
        StatsManager localDeviceStats = new StatsManager(activity, true);
        localDeviceStats.restoreRawStatsFromPrefs();
        // A max-merge rather than an add, so repeating it on every sync never inflates the counts.
        maxMergeStats(localStats, localDeviceStats);
        if (repairRequested) {
            CrashLogger.logMessage(Log.WARN, TAG, "!!! Discrepancy fix, overwrite synced stats with device only stats OR cloud realm stats !!!");
            // The realm stats are max-merged into localDeviceStats, and the result then replaces
            // the merged localStats entirely.
            StatsManager localOnlineStats = StatsRealmUtils.loadStats(activity, activity.getString(R.string.realm_local_online_name));
            CrashLogger.recordError(new ArithmeticException("Stats REPAIR: will overwrite with max of local/cloudRealm: " + localDeviceStats._nbGamesPlayed + "/" + localOnlineStats._nbGamesPlayed));
            maxMergeStats(localDeviceStats, localOnlineStats);

            localStats.overwriteWithStats(localDeviceStats);
            // Cleared only after the overwrite. If loading the realm stats throws, the flag stays
            // set and the repair runs on the next sync.
            repairRequested = false;
        }

        // Logged after the merge and any repair, so the log shows the history that is about to be
        // committed.
        logConsumedRecords(localStats);

        // Commit the snapshot
        Task snapshotCommitTask = commitSnapshot(snapshot, localStats);
        Tasks.await(snapshotCommitTask);

        // Cloud save complete
        Log.d(TAG, "Send snapshot to Google Play Games: SUCCESS");
        // save the updated stats to the preferences (which the stats Fragment will use).
        localStats.saveRawStatsToPrefs();

        // Runs only after the commit and the preference save have both succeeded.
        WidgetRefresher.refresh(activity);
        // The stats are saved and the flag is set only after the commit has been awaited. If the
        // commit throws, both stay as they were and the next sync add-merges the local stats
        // again, neither losing them nor counting the cloud stats twice.
        if (localStatsConsumed) {
            // Latest local stats consumed
            preferences.edit().putBoolean("key_local_stats_consumed", true).apply();
        }
        return true;
    }

    /**
     * Package-private entry for merging two raw snapshot texts. Either parse can throw IOException
     * when a history is missing.
     */
    static StatsManager mergeJsonStats(String json1, String json2) throws IOException {
        StatsManager stats1 = parseStats(json1);
        StatsManager stats2 = parseStats(json2);
        return mergeStatsManagers(stats1, stats2);
    }

    /**
     * Writes the merged stats into the resolution contents but does not submit them. syncData
     * passes the same contents object to resolveConflict afterwards. A failed write throws, so no
     * resolution is submitted.
     */
    private void resolveSnapshotConflict(Snapshot serverSnapshot, Snapshot conflictingSnapshot, SnapshotContents contents) throws IOException {
        String json1, json2;
        StatsManager resolvedStats;

        // Read both conflicting snapshots
        byte[] data1 = serverSnapshot.getSnapshotContents().readFully();
        byte[] data2 = conflictingSnapshot.getSnapshotContents().readFully();

        json1 = new String(data1, Charset.forName("UTF-8"));
        json2 = new String(data2, Charset.forName("UTF-8"));

        CrashLogger.logMessage(Log.WARN, TAG, "[Solving Conflict] json1: " + json1 + " | json2: " + json2);
        resolvedStats = mergeJsonStats(json1, json2);

        // Write the resolved stats into the resolution contents.
        String resolvedJson = new Gson().toJson(resolvedStats);
        CrashLogger.logMessage(Log.INFO, TAG, "Resolved Json: " + resolvedJson);
        byte[] resolvedData = resolvedJson.getBytes(Charset.forName("UTF-8"));
        boolean success = contents.writeBytes(resolvedData);
        if (!success) {
            throw new IOException("Resolved snapshot could not be written to disk.");
        }
        Log.d(TAG, "[Solving Conflict] Conflict Resolved, Snapshot generated!");
    }

    /**
     * Treats a negative _nbGamesPlayed as corrupt. For example, -1 against 5 returns stats2
     * untouched. Both negative throws. After these checks, both counts are zero or more. Otherwise
     * it max-merges, except in the add-merge case below. The returned object is one of the two
     * inputs, mutated.
     */
    private static StatsManager mergeStatsManagers(StatsManager stats1, StatsManager stats2) {
        Log.d(TAG, "[Solving Conflict] Merging two conflicting Stats");
        // Abort merge if one set of stats seems corrupt
        if (stats1._nbGamesPlayed < 0 && stats2._nbGamesPlayed >= 0) {
            Log.e(TAG, "[Error] Returned stats2 as stats1 seemed corrupt");
            return stats2;
        }
        if (stats2._nbGamesPlayed < 0 && stats1._nbGamesPlayed >= 0) {
            Log.e(TAG, "[Error] Returned stats1 as stats2 seemed corrupt");
            return stats1;
        }
        if (stats2._nbGamesPlayed < 0) { // sanity check
            throw new IllegalStateException("Both Stats conflicting snapshots seem corrupt (nbGamesPlayed<0)");
        }
        // Two one-record histories from different models mean two devices each consumed their own
        // local stats separately. Their totals do not overlap, so they are summed and the merged
        // history has two records. The same model, or any longer history, falls through to a
        // max-merge.
        if (stats1._consumedStats.size() == 1 && stats2._consumedStats.size() == 1) {
            String devModel1 = parseDeviceModel(stats1._consumedStats.get(0));
            String devModel2 = parseDeviceModel(stats2._consumedStats.get(0));
            if (!devModel1.equals(devModel2)) {
                Log.w(TAG, "[Solving Conflict] UNUSUAL, warning: Add-Merge two StatsManagers");
                addMergeStats(stats1, stats2);
                if (stats2._consumedStats.size() == 1) {
                    stats1._consumedStats.add(stats2._consumedStats.get(0));
                }
                return stats1;
            }
        }
        Log.i(TAG, "[Solving Conflict] Max-Merge two StatsManagers");
        maxMergeStats(stats1, stats2);
        // Keeps the longer history, and stats2's list on a tie. For example, sizes 2 and 3 keep
        // stats2's three records.
        if (stats1._consumedStats.size() <= stats2._consumedStats.size()) {
            stats1._consumedStats = stats2._consumedStats;
        }
        return stats1;
    }

    /**
     * When the flag is already set, this device's counters are assumed to be in the cloud already.
     * A max-merge then avoids counting them twice, and the cloud history is adopted unchanged.
     * Otherwise this device's record is appended and the counters are added. For example, 20 cloud
     * games plus 3 local gives 23. It returns true so the caller sets the flag after a successful
     * commit.
     */
    private boolean mergeCloudIntoLocal(StatsManager localStats, StatsManager cloudStats) {
        boolean localStatsConsumed = preferences.getBoolean("key_local_stats_consumed", false);
        if (localStatsConsumed) {
            Log.d(TAG, "Merging two Stats");
            maxMergeStats(localStats, cloudStats);
            localStats._consumedStats = cloudStats._consumedStats;
            return false;
        } else {
            Log.d(TAG, "Consume the local_stats");
            CrashLogger.logMessage(Log.ERROR, TAG, "[Online Stats Save] There is no consume Records in the retrieved snapshot");
            // The list is shared with cloudStats, not copied, so the add below also changes
            // cloudStats' history. cloudStats is not used afterwards.
            localStats._consumedStats = cloudStats._consumedStats;
            localStats._consumedStats.add(makeConsumeRecord());
            addMergeStats(localStats, cloudStats);
            return true;
        }
    }

    /**
     * Applies two renamings in order. The one-letter pass maps "j" to "_consumedStats", so text
     * converted by it already fails hasOldConsumeRecords and is not renamed a second time.
     */
    private static String normalizeJson(String json) {
        // Rename the keys of old snapshot formats to the current field names
        String normalizedJson;
        if (isBetaJsonObfuscated(json)) {
            Log.w(TAG, "[Online Stats] Detect Json format of Beta version which has been obfuscated by proguard. Rename them");
            Log.i(TAG, "[Online Stats] Json String from the obfuscated snapshot\n" + json);
            CrashLogger.logMessage(Log.WARN, TAG, "[Detect] Old Json String obfuscated by Proguard in Beta version maybe");
            normalizedJson = renameObfuscatedKeys(json);
        } else {
            normalizedJson = json;
        }
        if (hasOldConsumeRecords(normalizedJson)) {
            Log.w(TAG, "[Online Stats] Detect Json format with old _consumeRecord field. Rename them");
            Log.i(TAG, "[Online Stats] Json String from the old snapshot\n" + json);
            CrashLogger.logMessage(Log.WARN, TAG, "[Detect] Old Json String obfuscated by Proguard in Beta version maybe");
            return renameConsumeRecords(normalizedJson);
        }
        return normalizedJson;
    }

    /**
     * Gson returns null for empty input, which is reported like a missing history. Missing
     * difficulty entries are filled with 0 so the merge methods can unbox every entry, and
     * _version is raised to at least 1.
     */
    static StatsManager parseStats(String json) throws IOException {
        StatsManager stats = new Gson().fromJson(normalizeJson(json), StatsManager.class);
        if (stats == null || stats._consumedStats == null) {
            throw new IOException("Cloud stats have no consumption history");
        }
        if (stats._nbGamesWonPerLevelSinceVersion2 == null) {
            stats._nbGamesWonPerLevelSinceVersion2 = new HashMap<>();
        }
        for (ComputerPlayer.Difficulty d : ComputerPlayer.Difficulty.values()) {
            if (stats._nbGamesWonPerLevelSinceVersion2.get(d) == null) {
                stats._nbGamesWonPerLevelSinceVersion2.put(d, 0);
            }
        }
        if (stats._version < 1) {
            // minimum version is 1
            stats._version = 1;
        }
        return stats;
    }

    /**
     * A plain text replace, so every occurrence is renamed, including one inside a string value.
     */
    private static String renameConsumeRecords(String json) {
        return json.replace("_consumeRecords", "_consumedStats");
    }

    /**
     * Each replacement is textual and covers every quoted occurrence of the token. That includes a
     * value such as a best move word that is exactly one of these letters.
     */
    private static String renameObfuscatedKeys(String json) {
        json = json.replace("\"b\"", "\"_nbGamesPlayed\"");
        json = json.replace("\"c\"", "\"_nbGamesWon\"");
        json = json.replace("\"d\"", "\"_sumOfAllMoves\"");
        json = json.replace("\"e\"", "\"_moveCounter\"");
        json = json.replace("\"f\"", "\"_nbBingos\"");
        json = json.replace("\"g\"", "\"_bestScore\"");
        json = json.replace("\"h\"", "\"_bestMoveScore\"");
        json = json.replace("\"i\"", "\"_bestMoveWord\"");
        json = json.replace("\"j\"", "\"_consumedStats\"");
        return json;
    }

    /**
     * Serializes the whole StatsManager with Gson, replaces the snapshot contents, and returns the
     * commit task without waiting. Callers await it. commitAndClose closes the snapshot, so it
     * must not be used again.
     */
    private Task commitSnapshot(Snapshot snapshot, StatsManager localStats) {
        String newData = new Gson().toJson(localStats);
        Log.i(TAG, "Json to be written to remote snapshot\n" + newData);
        byte[] data = newData.getBytes(Charset.forName("UTF-8"));

        SnapshotContents snapshotContents = snapshot.getSnapshotContents();
        snapshotContents.writeBytes(data);
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription("Classic Words stats")
                .build();

        SnapshotsClient snapshotsClient = GoogleGamesManager.getInstance(activity.getApplicationContext()).getSnapshotsClient(activity);
        return snapshotsClient.commitAndClose(snapshot, metadataChange);
    }

    @Override
    protected boolean syncData() throws IOException, InterruptedException, ExecutionException {

        // **************************************************************
        // Open Snapshot, and sync cloud edits and local edits together
        // **************************************************************

        if (isTaskCancelled()) {
            return false;
        }

        Log.d(TAG, "Fetching stats snapshot from GPG (blocking)");
        boolean toCreate = false;
        SnapshotsClient.DataOrConflict<Snapshot> snapshotData = null;
        try {
            // Opened with creation disabled, so a missing snapshot surfaces as an error and is
            // then seeded through initializeSnapshot instead of being read as empty.
            snapshotData = Tasks.await(GoogleGamesManager.getInstance(activity.getApplicationContext())
                    .getSnapshotsClient(activity)
                    .open("cw_stats", false));
        } catch (ExecutionException | InterruptedException e) {
            Throwable cause = e.getCause();
            if (cause != null && cause instanceof ApiException) {
                String message = cause.getMessage();
                // Only these not-found messages are recovered from. Every other failure is
                // rethrown unchanged.
                if (message != null && (message.contains("SNAPSHOT_NOT_FOUND") || message.contains("26570"))) {
                    toCreate = true;
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        }

        if (toCreate) {
            CrashLogger.logMessage(Log.INFO, TAG, "Initializing the snapshot for this user.");
            // The second open passes true, so Play Games creates the snapshot before
            // initializeSnapshot fills it.
            snapshotData = Tasks.await(GoogleGamesManager.getInstance(activity.getApplicationContext())
                    .getSnapshotsClient(activity)
                    .open("cw_stats", true));
            Log.d(TAG, "[Online Stats] Retrieval of newly created snapshot complete");
            initializeSnapshot(snapshotData.getData());
            return true;
        }

        if (snapshotData.isConflict()) {
            CrashLogger.logMessage(Log.INFO, TAG, "STATS Snapshot conflict!");
            // Each resolution increments conflictRetries and reopens the snapshot. The bound stops
            // endless recursion if conflicts keep coming back.
            if (conflictRetries < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                // The server snapshot, the conflicting snapshot and the resolution contents all
                // come from the same conflict object. The resolution is submitted under the server
                // snapshot's id.
                SnapshotsClient.SnapshotConflict conflict = snapshotData.getConflict();
                Snapshot serverSnapshot = conflict.getSnapshot();
                Snapshot conflictingSnapshot = conflict.getConflictingSnapshot();
                SnapshotContents resolutionContents = conflict.getResolutionSnapshotContents();
                resolveSnapshotConflict(serverSnapshot, conflictingSnapshot, resolutionContents);

                Log.d(TAG, "[CONFLICT] Conflict id: " + snapshotData.getConflict().getConflictId());
                Log.d(TAG, "[CONFLICT] Server snapshot id: " + snapshotData.getConflict().getSnapshot().getMetadata().getSnapshotId());
                Log.d(TAG, "[CONFLICT] Local snapshot  id: " + snapshotData.getConflict().getConflictingSnapshot().getMetadata().getSnapshotId());
                SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                        .setDescription("Classic Words stats")
                        .build();

                // Awaited before the retry, so the reopen sees the resolved snapshot or a newer
                // conflict.
                Tasks.await(GoogleGamesManager.getInstance(activity.getApplicationContext())
                        .getSnapshotsClient(activity)
                        .resolveConflict(conflict.getConflictId(), serverSnapshot.getMetadata().getSnapshotId(), metadataChange, resolutionContents));
                conflictRetries++;
                // Reopens the snapshot from the start. The cancellation check runs again, and a
                // further conflict repeats this branch until the limit is hit.
                return syncData(); // recursive call, bounded by the retry limit above
            } else {
                throw new IllegalStateException("STATS conflict not solved and max retries reached.");
            }
        } else {
            Log.d(TAG, "Snapshot is healthy! (no conflict detected)");
            // The open returned a single snapshot, so its data is merged and committed directly.
            return syncHealthySnapshot(snapshotData.getData());
        }
    }

}
