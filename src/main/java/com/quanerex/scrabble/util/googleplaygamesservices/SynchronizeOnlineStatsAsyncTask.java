package com.quanerex.scrabble.util.googleplaygamesservices;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.movegenerator.MovePicker;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.StatsManager;
import com.quanerex.scrabble.util.CrashlyticsUtils;
import com.quanerex.scrabble.util.gamehistory.RealmGamesUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Synchronize Classic Words Stats (saved on preferences) with Google Play Games.
 */
public class SynchronizeOnlineStatsAsyncTask extends SyncAsyncTask {
    /**
     * Static and shared by all instances; it is reset after one forced overwrite.
     */
    public static boolean _shouldForceOverwriteCloudStatsBeforeCommit = false;

    public static final String TAG = "CW_Sync_STATS";
    public static final String KEY_LOCAL_SYNCED_STATS_CONSUMED = "key_local_stats_consumed";

    public static final String KEY_SAVED_GAME_NAME_FOR_STATS = "cw_stats";

    private static final StatsSyncListener.SyncType _type = StatsSyncListener.SyncType.STATS;

    public SynchronizeOnlineStatsAsyncTask(final Context context, final StatsSyncListener syncListener) {
        super(context, syncListener);
        // This sets the base class's fields, so the shared sync code logs under this tag and
        // reports the STATS type.
        super.TAG = TAG;
        super._type = _type;
    }

    // SYNC STEP 1
    @Override
    protected boolean performAllSyncSteps() throws ExecutionException, InterruptedException, IOException {
        if(isCancelledVerbose()) {
            return false;
        }

        // INIT : Open the snapshot (BLOCKING!)
        Log.d(TAG, "Fetching stats snapshot from GPG (blocking)");
        SnapshotsClient.DataOrConflict<Snapshot> snapshotDataOrConflict;
        boolean doCreateSnapshot = false;
        try {
            snapshotDataOrConflict = Tasks.await(
                    GoogleApiSingleton.getInstance(_context).getSnapshotsClient()
                            .open(KEY_SAVED_GAME_NAME_FOR_STATS, false));
        }
        catch (ExecutionException | InterruptedException e) {
            // Only a "not found" failure, recognised by either marker in the ApiException message,
            // leads to creating the snapshot. Any other failure, interruption included, is
            // rethrown unchanged.
            if (e.getCause() != null && e.getCause() instanceof ApiException
                    && e.getCause().getMessage() != null &&
                    (e.getCause().getMessage().contains("SNAPSHOT_NOT_FOUND")
                            || e.getCause().getMessage().contains("26570"))) {
                doCreateSnapshot = true;
                snapshotDataOrConflict = null;
            }
            else {
                throw e;
            }
        }

        // A freshly created snapshot is filled from local stats and committed straight away. No
        // merge with cloud data happens on this path.
        if(doCreateSnapshot) {
            CrashlyticsUtils.log(Log.INFO, TAG, "Initializing the snapshot for this user.");
            snapshotDataOrConflict = Tasks.await(
                    GoogleApiSingleton.getInstance(_context).getSnapshotsClient()
                            .open(KEY_SAVED_GAME_NAME_FOR_STATS, true));
            Log.d(TAG, "[Online Stats] Retrieval of newly created snapshot complete");
            initializeEmptySnapshotWithLocalStatsAndCommit(snapshotDataOrConflict.getData());
            return true; // Initialization done
        }
        SnapshotsClient.DataOrConflict<Snapshot> currentSnapshotDataOrConflict = snapshotDataOrConflict;

        // The retry branch resolves one conflict per pass and then re-enters performAllSyncSteps,
        // which reopens the snapshot, because resolving can surface a further conflict.
        // _retryCount is only raised here, so at most 10 resolutions happen; the 11th conflict
        // throws.
        if (currentSnapshotDataOrConflict.isConflict()) {
            CrashlyticsUtils.log(Log.INFO, TAG, "STATS Snapshot conflict!");
            if(_retryCount < 10) {
                SnapshotsClient.SnapshotConflict conflict = currentSnapshotDataOrConflict.getConflict();
                Snapshot server = conflict.getSnapshot();
                Snapshot local = conflict.getConflictingSnapshot();
                SnapshotContents resolution = conflict.getResolutionSnapshotContents();
                mergeConflictingSnapshots(server, local, resolution);
                Log.d(TAG, "[CONFLICT] Conflict id: " + currentSnapshotDataOrConflict.getConflict().getConflictId());
                Log.d(TAG, "[CONFLICT] Server snapshot id: " + server.getMetadata().getSnapshotId());
                Log.d(TAG, "[CONFLICT] Local snapshot  id: " + local.getMetadata().getSnapshotId());
                SnapshotMetadataChange metadata = new SnapshotMetadataChange.Builder()
                        .setDescription("Classic Words stats")
                        .build();
                Tasks.await(
                    GoogleApiSingleton.getInstance(_context).getSnapshotsClient()
                            .resolveConflict(conflict.getConflictId(), server.getMetadata().getSnapshotId(),
                                    metadata, resolution));
                _retryCount += 1;
                // The retry count prevents an infinite recursion
                return performAllSyncSteps();
            }
            else {
                // Conflict, but Max retry count reached!
                throw new IllegalStateException("STATS conflict not solved and max retries reached.");
            }
        }
        else {
            Log.d(TAG, "Snapshot is healthy! (no conflict detected)");
        }

        Snapshot snapshot = snapshotDataOrConflict.getData();
        return mergeCloudSnapshotWithLocalStatsAndCommit(snapshot);
    }

    /**
     * The step 3 of Sync - HEALTHY Stats Snapshot : merge Cloud Snapshot with localStats
     * @param snapshot
     * @return True if Snapshot updated management operation has been operated
     * @throws ExecutionException
     * @throws InterruptedException
     * @throws IOException
     */
    private boolean mergeCloudSnapshotWithLocalStatsAndCommit(Snapshot snapshot)
            throws ExecutionException, InterruptedException, IOException {
        byte[] dataRetrieved = snapshot.getSnapshotContents().readFully();

        // Empty contents are handled like a brand-new snapshot: local stats are written and the
        // consumed flag is set.
        if(dataRetrieved.length == 0) {
            CrashlyticsUtils.log(Log.ERROR, TAG, "Retrieved Snapshot is EMPTY. Re-initializing.");
            initializeEmptySnapshotWithLocalStatsAndCommit(snapshot);
            return true;
        }

        // STEP 3.1 Merge to restore _sharedPrefs stats, which we'll commit to the snapshot
        StatsManager localStats = new StatsManager(_context, false);
        localStats.restoreRawStatsFromPrefs();

        String originalJson = new String(dataRetrieved, Charset.forName("UTF-8"));
        String contentJson = unObfuscateJsonAttributesNames(originalJson);
        if (checkWhetherJsonSringNeedsMigrationBecauseOfConsumedStats(contentJson)) {
            contentJson = replaceConsumeRecordWithConsumedStats(contentJson);
        }
        Log.i(TAG, "[Online Stats] Json from the cloud Snapshot\n" + contentJson);
        StatsManager cloudStats = new Gson().fromJson(contentJson, StatsManager.class);

        // Exceptional case: old Snapshot does not have the correct version :
        if(cloudStats._nbGamesWonPerLevelSinceVersion2 == null ||
                !cloudStats._nbGamesWonPerLevelSinceVersion2.containsKey(MovePicker.Intelligence.beginner)) {
            Log.e(TAG, "[Warning] This should be the old Json String and doesn't contain NbOfGameWonOfEachLevelSinceVersion2 information");
            cloudStats.initializeNbOfGameWonOfEachLevelSinceVersion2();
        }
        if(cloudStats._version < 1) {
            Log.e(TAG, "[Warning] This should be the old Json String and doesn't have lastest version code.");
            cloudStats._version = 1;
        }

        // Merge common Stats first, device only stats are merged afterwards
        boolean shouldCommitUpdate = mergeLocalSyncedStatsWithCloudStats(localStats, cloudStats);

        // Merge Device Only stats
        StatsManager deviceOnlyStats = new StatsManager(_context, true);
        deviceOnlyStats.restoreRawStatsFromPrefs();
        // Device-only stats are max-merged after the cloud merge, so no counter committed from
        // this device ends up below its own device-only value.
        maxMergeStats(localStats, deviceOnlyStats);

        // This flag is static, so it is shared by every task instance. It repairs a single sync
        // and is cleared right after use. The realm stats are max-merged into the device-only
        // stats, which then overwrite the merged result.
        if(_shouldForceOverwriteCloudStatsBeforeCommit) {
            CrashlyticsUtils.log(Log.WARN, TAG, "!!! Discrepancy fix, overwrite synced stats with device only stats OR cloud realm stats !!!");

            StatsManager realmPushedStats = RealmGamesUtils.getStatsFromGamesRecords(
                    _context, _context.getString(R.string.realm_local_online_name));
            CrashlyticsUtils.logException(new ArithmeticException(
                    "Stats REPAIR: will overwrite with max of local/cloudRealm: " + deviceOnlyStats._nbGamesPlayed +
                    "/" + realmPushedStats._nbGamesPlayed));
            maxMergeStats(deviceOnlyStats, realmPushedStats);
            localStats.overwriteWithStats(deviceOnlyStats);
            // Do it only once
            _shouldForceOverwriteCloudStatsBeforeCommit = false;
        }

        logConsumedStats(localStats);

        // STEP 3.2 Send the new snapshot
        Tasks.await(updateAndCommitSnapshot(snapshot, localStats));
        Log.d(TAG, "Send snapshot to Google Play Games: SUCCESS");

        // Transfer our Stat to our stats preferences, only once the commit went through
        localStats.saveRawStatsToPrefs();

        // STEP 3.3 Flag the local stats as consumed
        if(shouldCommitUpdate) {
            // Flag local stat as consumed ONLY if consumed during this merge
            _gpgSharedPrefs.edit().putBoolean(KEY_LOCAL_SYNCED_STATS_CONSUMED, true).apply();
        }

        return true;
    }

    /**
     * Merges the local synced stats with the cloud stats.
     * If the local stats have not been consumed yet, they are added to the cloud stats and recorded as consumed.
     * @return True if the local stats have been consumed by this merge
     */
    private boolean mergeLocalSyncedStatsWithCloudStats(StatsManager localStats, StatsManager cloudStats) {
        // The consumed flag keeps this device's games from being counted twice. The first sync
        // add-merges them into the cloud, and later syncs only max-merge. Example: local 5 games
        // and cloud 12 games give 17; on the next sync local 17 and cloud 17 stay 17.
        if(_gpgSharedPrefs.getBoolean(KEY_LOCAL_SYNCED_STATS_CONSUMED, false)) {
            Log.d(TAG, "Merging two Stats");
            maxMergeStats(localStats, cloudStats);
            // Max-merge keeps the cloud's consumed records as they are; nothing is appended.
            localStats._consumedStats = cloudStats._consumedStats;
            return false;
        }
        Log.d(TAG, "Consume the local_stats");
        CrashlyticsUtils.log(Log.ERROR, TAG,
                "[Online Stats Save] There is no consume Records in the retrieved snapshot");
        // Local takes over the cloud's consumed records and appends this device's own record, so
        // the committed list names every device that has added its stats.
        localStats._consumedStats = cloudStats._consumedStats;
        localStats._consumedStats.add(getDeviceModelAndTimestamp());
        addMergeStats(localStats, cloudStats);
        return true;
    }

    /**
     * Initialize snapshot with already existing local stats
     * @param snapshot
     */
    private void initializeEmptySnapshotWithLocalStatsAndCommit(Snapshot snapshot)
            throws ExecutionException, InterruptedException {
        // INIT : Use local stats as data
        StatsManager localStats = new StatsManager(_context, false);
        localStats.restoreRawStatsFromPrefs();
        Log.d(TAG, "Initialize snapshot with local stats. Nb games=" + localStats._nbGamesPlayed);
        // The record list is reset to hold only this device's record; any previous cloud records
        // are not carried over.
        localStats._consumedStats = new ArrayList<>();

        // A flag that is already set is only logged; the snapshot is still written from local
        // stats.
        if(_gpgSharedPrefs.getBoolean(KEY_LOCAL_SYNCED_STATS_CONSUMED, false)) {
            CrashlyticsUtils.log(Log.WARN, TAG,
                    "Unusual: Empty snapshot but local stats have already been consumed.");
        }
        localStats._consumedStats.add(getDeviceModelAndTimestamp());
        Tasks.await(updateAndCommitSnapshot(snapshot, localStats)); // BLOCKING
        // Flag local stats as consumed
        _gpgSharedPrefs.edit().putBoolean(KEY_LOCAL_SYNCED_STATS_CONSUMED, true).apply();

        Log.d(TAG, "[Consumption] Online Stats is consumed");
    }

    /**
     * Builds a consumed stats record: device model and current date
     * @return
     */
    private String getDeviceModelAndTimestamp() {
        DateFormat dateFormat = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM, DateFormat.LONG, Locale.ENGLISH);
        // The record has the form "MODEL;date". Conflict resolution compares only the part before
        // the first ';'. Locale.ENGLISH keeps the date text the same whatever the device language
        // is.
        return Build.MODEL + ";" + dateFormat.format(new Date());
    }

    /**
     * Used for debug mainly
     */
    private void logConsumedStats(StatsManager localStats) {
        // Debug
        StringBuilder debugConsumeRecFieldCount = new StringBuilder();
        debugConsumeRecFieldCount.append("ConsumeRecord:\n");
        if(localStats._consumedStats.size() > 0) {
            int cr_index = 1;
            for (String cr : localStats._consumedStats) {
                debugConsumeRecFieldCount.append("Consume Records ").append(cr_index).append(":\n")
                        .append(cr).append("\n");
                ++cr_index;
            }
        }
        Log.i(TAG, debugConsumeRecFieldCount.toString());
    }

    /**
     * The step 3bis of Sync - CONFLICTED Stats Snapshot : merge both conflicting snapshots
     * @param server
     * @param local
     * @param resolution
     */
    private void mergeConflictingSnapshots(Snapshot server, Snapshot local,
                                    SnapshotContents resolution) throws IOException {
        // STEP 3bis.1 Restore data from snapshots to java class

        String serverStatsJson = new String(server.getSnapshotContents().readFully(),
                Charset.forName("UTF-8"));
        serverStatsJson = migrateOldVersionsOfJsonToCurrentFormat(serverStatsJson);
        StatsManager server_stats = new Gson().fromJson(serverStatsJson, StatsManager.class);

        String localStatsJson = new String(local.getSnapshotContents().readFully(),
                Charset.forName("UTF-8"));
        localStatsJson = migrateOldVersionsOfJsonToCurrentFormat(localStatsJson);
        StatsManager local_stats = new Gson().fromJson(localStatsJson, StatsManager.class);

        CrashlyticsUtils.log(Log.WARN, TAG,
                "[Solving Conflict] json1: " + serverStatsJson + " | json2: " + localStatsJson);

        // stats1 is changed in place and returned as the resolution.
        StatsManager finalStats = mergeConflictingStats(server_stats, local_stats);

        // STEP 3bis.2 : Write the conflict resolved Snapshot
        String json = new Gson().toJson(finalStats);
        CrashlyticsUtils.log(Log.INFO, TAG, "Resolved Json: " + json);

        // A failed write throws before resolveConflict is reached, so no unresolved contents are
        // submitted.
        if(!resolution.writeBytes(json.getBytes(Charset.forName("UTF-8")))) {
            throw new IOException("Resolved snapshot could not be written to disk.");
        }

        Log.d(TAG, "[Solving Conflict] Conflict Resolved, Snapshot generated!");
    }

    /**
     * Solve Stats Conflict, handle both typical case and edge (corrupted, etc...)
     * @param stats1
     * @param stats2
     * @return Add merge stats if both stats have been consumed from 2 different devices, max merge stats otherwise
     * Return stats1 if stats2 is considered corrupt
     * Return stats2 if stats1 is considered corrupt
     * Throw if both stats are considered corrupt
     */
    private StatsManager mergeConflictingStats(StatsManager stats1, StatsManager stats2) {
        Log.d(TAG, "[Solving Conflict] Merging two conflicting Stats");

        StatsManager finalStats;
        // If one of the stats has a negative number of games, it's considered corrupt => Take the other one
        if(stats1._nbGamesPlayed < 0 && stats2._nbGamesPlayed >= 0) {
            Log.e(TAG, "[Error] Returned stats2 as stats1 seemed corrupt");
            return stats2;
        }
        if(stats2._nbGamesPlayed < 0 && stats1._nbGamesPlayed >= 0) {
            Log.e(TAG, "[Error] Returned stats1 as stats2 seemed corrupt");
            return stats1;
        }
        if(stats1._nbGamesPlayed < 0) {
            // Both corrupt, no info about the correct one
            throw new IllegalStateException("Both Stats conflicting snapshots seem corrupt (nbGamesPlayed<0)");
        }
        // Add-merge happens only when each side holds exactly one record and the model parts
        // differ. Every other case max-merges and keeps the longer record list, and a tie takes
        // stats2's list.
        if(stats1._consumedStats.size() == 1 && stats2._consumedStats.size() == 1 &&
                !extractModelFromConsumedStatString(stats1._consumedStats.get(0)).equals(
                        extractModelFromConsumedStatString(stats2._consumedStats.get(0)))) {
            // Consumed Stats: 2 different Devices consumed them => Add Merge
            Log.w(TAG, "[Solving Conflict] UNUSUAL, warning: Add-Merge two StatsManagers");
            addMergeStats(stats1, stats2);
            finalStats = stats1;
            if(stats2._consumedStats.size() == 1) finalStats._consumedStats.add(stats2._consumedStats.get(0));
        }
        else { // If same model (=> same device much probably) => means they overwrote themselves, no need to add
            Log.i(TAG, "[Solving Conflict] Max-Merge two StatsManagers");
            maxMergeStats(stats1, stats2);
            finalStats = stats1;
            // For Max Merge, keep the consumed stats with the most records
            if(stats1._consumedStats.size() > stats2._consumedStats.size()) {
                finalStats._consumedStats = stats1._consumedStats;
            }
            else {
                finalStats._consumedStats = stats2._consumedStats;
            }
        }
        return finalStats;
    }

    /**
     * Adds the stats of stats2 to stats1 (bests are kept as max)
     */
    private void addMergeStats(StatsManager stats1, StatsManager stats2) {
        // The score and its word move together; a tie takes stats2's word.
        if(stats1._bestMoveScore <= stats2._bestMoveScore) {
            stats1._bestMoveScore = stats2._bestMoveScore;
            stats1._bestMoveWord = stats2._bestMoveWord;
        }
        stats1._bestScore = Math.max(stats1._bestScore, stats2._bestScore);
        stats1._nbGamesPlayed += stats2._nbGamesPlayed;
        stats1._nbGamesWon += stats2._nbGamesWon;
        stats1._sumOfAllMoves += stats2._sumOfAllMoves;
        stats1._moveCounter += stats2._moveCounter;
        stats1._nbBingos += stats2._nbBingos;
        for (MovePicker.Intelligence level : MovePicker.Intelligence.values()) {
            // Both per-level maps must contain every Intelligence value, or the
            // get(level).intValue() calls throw NullPointerException.
            Map<MovePicker.Intelligence, Integer> gamesWonPerLevel = stats1._nbGamesWonPerLevelSinceVersion2;
            gamesWonPerLevel.put(level,
                    gamesWonPerLevel.get(level).intValue()
                    + stats2._nbGamesWonPerLevelSinceVersion2.get(level).intValue());
        }
    }

    /**
     * Keeps in stats1 the max of each stat of stats1 and stats2
     */
    private void maxMergeStats(StatsManager stats1, StatsManager stats2) {
        // Games counters are taken together from the stats with the most games played
        if(stats1._nbGamesPlayed < stats2._nbGamesPlayed
                || stats1._nbGamesPlayed == stats2._nbGamesPlayed && stats1._nbGamesWon <= stats2._nbGamesWon) {
            stats1._nbGamesPlayed = stats2._nbGamesPlayed;
            stats1._nbGamesWon = stats2._nbGamesWon;
            stats1._sumOfAllMoves = stats2._sumOfAllMoves;
            stats1._moveCounter = stats2._moveCounter;
        }
        if(stats1._bestMoveScore <= stats2._bestMoveScore) {
            stats1._bestMoveScore = stats2._bestMoveScore;
            stats1._bestMoveWord = stats2._bestMoveWord;
        }
        stats1._nbBingos = Math.max(stats1._nbBingos, stats2._nbBingos);
        stats1._bestScore = Math.max(stats1._bestScore, stats2._bestScore);
        for (MovePicker.Intelligence level : MovePicker.Intelligence.values()) {
            if(stats1._nbGamesWonPerLevelSinceVersion2.get(level).intValue()
                    <= stats2._nbGamesWonPerLevelSinceVersion2.get(level).intValue()) {
                stats1._nbGamesWonPerLevelSinceVersion2.put(level,
                        stats2._nbGamesWonPerLevelSinceVersion2.get(level));
            }
        }
    }

    /**
     * Return "NULL" if an Exception is caught
     */
    private String extractModelFromConsumedStatString(String consumedRecordString) {
        try {
            // A null record throws here and is reported as "NULL". A record without ';' returns
            // the whole string as the model.
            return consumedRecordString.split(";")[0];
        }
        catch(Exception e) {
            CrashlyticsUtils.logException(e);
            return "NULL";
        }
    }

    /**
     *
     * @param jsonStringFromSnapshot
     * @return Updated Json String
     */
    private String migrateOldVersionsOfJsonToCurrentFormat(String jsonStringFromSnapshot) {
        // This migration runs only on the conflict path. The healthy path applies the
        // single-letter key rename unconditionally, then the _consumeRecords rename.
        String previousBetaVersion = "";
        if(checkIfJsonStringIsObfuscatedByProguardInBetaVersion(jsonStringFromSnapshot)) {
            // Beta: The Json snapshot was saved with a version of Classic Words obfuscated by Proguard
            Log.w(TAG, "[Online Stats] Detect Json format of Beta version which has been obfuscated by proguard. Rename them");
            Log.i(TAG, "[Online Stats] Json String from the obfuscated snapshot\n" + jsonStringFromSnapshot);
            CrashlyticsUtils.log(1, TAG, "[Detect] Old Json String obfuscated by Proguard in Beta version maybe");
            previousBetaVersion = unObfuscateJsonAttributesNames(jsonStringFromSnapshot);
        }
        else previousBetaVersion = jsonStringFromSnapshot;

        if (checkWhetherJsonSringNeedsMigrationBecauseOfConsumedStats(previousBetaVersion)) {
            Log.w(TAG, "[Online Stats] Detect Json format with old _consumeRecord field. Rename them");
            Log.i(TAG, "[Online Stats] Json String from the old snapshot\n" + jsonStringFromSnapshot);
            CrashlyticsUtils.log(1, TAG, "[Detect] Old Json String obfuscated by Proguard in Beta version maybe");
            previousBetaVersion = replaceConsumeRecordWithConsumedStats(previousBetaVersion);
        }
        return previousBetaVersion;
    }

    /**
     * The Beta build used proguard obfuscation,
     * that means the attr names of [StatsManager.java] have been changed to letters (b, c, d, etc...)
     * @param originalJson
     * @return
     */
    private String unObfuscateJsonAttributesNames(String originalJson) {
        // Each quoted single-letter token becomes a StatsManager field name, wherever it appears
        // in the text.
        return originalJson.replace("\"b\"", "\"_nbGamesPlayed\"").replace("\"c\"", "\"_nbGamesWon\"")
                .replace("\"d\"", "\"_sumOfAllMoves\"").replace("\"e\"", "\"_moveCounter\"")
                .replace("\"f\"", "\"_nbBingos\"").replace("\"g\"", "\"_bestScore\"")
                .replace("\"h\"", "\"_bestMoveScore\"").replace("\"i\"", "\"_bestMoveWord\"")
                .replace("\"j\"", "\"_consumedStats\"");
    }

    /**
     * Renames the old field "_consumeRecords" to "_consumedStats"
     * @param originalJson
     * @return
     */
    private String replaceConsumeRecordWithConsumedStats(String originalJson) {
        return originalJson.replace("_consumeRecords", "_consumedStats");
    }

    // This is not a real check, but allows migration of Beta obfuscated save file
    private boolean checkIfJsonStringIsObfuscatedByProguardInBetaVersion(String jsonStringFromSnapshot) {
        // All nine quoted single-letter keys must be present before any rename happens.
        return jsonStringFromSnapshot.contains("\"b\"") && jsonStringFromSnapshot.contains("\"c\"")
                && jsonStringFromSnapshot.contains("\"d\"") && jsonStringFromSnapshot.contains("\"e\"")
                && jsonStringFromSnapshot.contains("\"f\"") && jsonStringFromSnapshot.contains("\"g\"")
                && jsonStringFromSnapshot.contains("\"h\"") && jsonStringFromSnapshot.contains("\"i\"")
                && jsonStringFromSnapshot.contains("\"j\"");
    }

    private boolean checkWhetherJsonSringNeedsMigrationBecauseOfConsumedStats(String jsonStringFromSnapshot) {
        // The rename is skipped when _consumedStats already exists, so the JSON never ends up with
        // that key twice.
        return jsonStringFromSnapshot.contains("_consumeRecords") &&
                !jsonStringFromSnapshot.contains("_consumedStats");
    }

    /**
     * Update & Commit the snapshot to the Cloud
     * @param snapshot
     * @param localStats
     * @return
     */
    private Task<SnapshotMetadata> updateAndCommitSnapshot(Snapshot snapshot, StatsManager localStats) {
        // STEP 4.1 Conversion to byte[] and offline write
        String json = new Gson().toJson(localStats);
        Log.i(TAG, "Json to be written to remote snapshot\n" + json);
        byte[] dataToWrite = json.getBytes(Charset.forName("UTF-8"));

        // The bytes are written only to the open snapshot. commitAndClose uploads and closes it,
        // so the returned Task must be awaited before anything relies on the cloud copy.
        snapshot.getSnapshotContents().writeBytes(dataToWrite);
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription("Classic Words stats")
                .build();

        // STEP 4.2 Invoke Cloud SAVE
        return GoogleApiSingleton.getInstance(_context).getSnapshotsClient()
                .commitAndClose(snapshot, metadataChange);
    }
}
