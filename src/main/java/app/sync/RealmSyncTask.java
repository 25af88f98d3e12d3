/*
 * Keeps the game-history Realm database in step with a Play Games saved-games snapshot named
 * "cw_history". syncData opens the snapshot and seeds it with the gzip-compressed local Realm if
 * it is empty. On a conflict, it keeps the more recently modified side and tries again. Otherwise
 * restoreRealmFromSnapshot unzips the snapshot into a temporary Realm, merges its records into the
 * local Realm, and writeCompressedRealm uploads the merged file. Merging only inserts records
 * whose game id is absent and deletes nothing. Every Play Games call blocks through Tasks.await,
 * so syncData must run off the main thread.
 */
package app.sync;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Tasks;
import com.quanerex.scrabble.classicwords.R;

import app.game.GameRecord;
import app.game.StreamUtils;
import app.support.CrashLogger;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class RealmSyncTask extends SyncTask {
    /**
     * tag and syncType are fields inherited from SyncTask, set here for this history sync.
     */
    private static final SyncHelper.SyncType defaultType = SyncHelper.SyncType.HISTORY;

    public RealmSyncTask(Activity activity, SyncHelper syncHelper) {
        super(activity, syncHelper);
        tag = "CW_Sync_REALM";
        syncType = defaultType;
    }

    /**
     * Copies only the source records whose game id is not yet in the target and returns how many
     * were copied. For example, with target ids {1, 2} and source ids {2, 3, 4}, records 3 and 4
     * are copied and the method returns 2. All inserts happen in one transaction on the target.
     */
    private int copyMissingRecords(Realm targetRealm, Realm sourceRealm) {
        RealmResults<GameRecord> records = sourceRealm.where(GameRecord.class).findAll();
        RealmResults<GameRecord> targetRecords = targetRealm.where(GameRecord.class).findAll();

        // The target ids are gathered before the transaction starts, so records copied in the loop
        // below are not added to this set.
        Set<Integer> existingIds = new HashSet<>();
        for (GameRecord targetRecord : targetRecords) {
            existingIds.add(targetRecord.getGameIdValue());
        }

        int nbNewRecords = 0;
        targetRealm.beginTransaction();
        for (GameRecord record : records) {
            if (!existingIds.contains(record.getGameIdValue())) {
                targetRealm.copyToRealmOrUpdate(record);
                nbNewRecords++;
            }
        }
        targetRealm.commitTransaction();
        return nbNewRecords;
    }

    /**
     * Reads the whole local Realm file into memory, gzips it, and writes the bytes into the
     * snapshot. It then commits and closes the snapshot, so the snapshot cannot be written again
     * afterwards. The size logs divide the byte count by 1048576; for example, 3145728 bytes logs
     * as 3.0MB.
     */
    private void writeCompressedRealm(Snapshot snapshot) throws IOException, InterruptedException, ExecutionException {
        Log.d(tag, "Start to read from local Realm, compress and write to Google");
        FileInputStream realmFIS = activity.openFileInput(activity.getResources().getString(R.string.realm_local_online_name));
        Log.d(tag, "[Realm] Size Before Zip: " + realmFIS.available() / (1024f * 1024f) + "MB");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(baos);
        StreamUtils.copy(realmFIS, gos);
        // Closing the gzip stream writes the gzip trailer into baos; reading the bytes before this
        // would give an incomplete archive.
        gos.close();
        byte[] data = baos.toByteArray();
        baos.close();
        Log.d(tag, "[Realm] Size After Zip: " + data.length / (1024f * 1024f) + "MB");

        snapshot.getSnapshotContents().writeBytes(data);           //Write the compressed Realm to the snapshot

        SnapshotMetadataChange metadataChange =
                new SnapshotMetadataChange.Builder()
                        .setDescription("Classic Words history")
                        .build();

        SnapshotsClient snapshotsClient = GoogleGamesManager.getInstance(activity.getApplicationContext()).getSnapshotsClient(activity);
        // Blocks until the upload commits; a failure comes back as ExecutionException.
        Tasks.await(snapshotsClient.commitAndClose(snapshot, metadataChange));
    }

    private Snapshot pickNewerSnapshot(Snapshot serverSnapshot, Snapshot conflictingSnapshot) {
        //Check if Local file is newer than the one resolved
        Snapshot selectedSnapshot;
        // Equal timestamps favour the conflicting snapshot, because the test is <= rather than <.
        if (serverSnapshot.getMetadata().getLastModifiedTimestamp() <= conflictingSnapshot.getMetadata().getLastModifiedTimestamp()) {
            Log.d(tag, "[Realm] Resolve the conflict by Conflicting Snapshot");
            selectedSnapshot = conflictingSnapshot;
        } else {
            Log.d(tag, "[Realm] Resolve the conflict by Server Snapshot");
            selectedSnapshot = serverSnapshot;
        }
        return selectedSnapshot;
    }

    private boolean restoreRealmFromSnapshot(Snapshot selectedSnapshot) throws IOException, InterruptedException, ExecutionException {
        //Realms stay null until they are opened
        Realm localRealm = null;
        Realm onlineRealm=null;
        int nbCopiedRecords=0;
            try {
                Log.d(tag, "Unzip snapshot and update local Realm");
                // Empty contents mean an earlier seeding write never finished, so the local Realm
                // is uploaded in place of a merge and true is returned.
                if (selectedSnapshot.getSnapshotContents().readFully().length == 0) {  //SnapshotContent is initialized to byte[0]
                    Log.e(tag, "[Warning] Retrieved snapshot is empty. Considering previous snapshot initialzation is interrupted");
                    CrashLogger.logMessage(Log.DEBUG, tag, "[Realm] Retrieved snapshot is empty. Considering previous snapshot initialzation is interrupted");
                    writeCompressedRealm(selectedSnapshot);                           //Write the local Realm to the snapshot
                    return true;
                }
                //Unzip data
                byte[] data = selectedSnapshot.getSnapshotContents().readFully();
                Log.d(tag, "[Realm] Size Before UnZip: " + data.length / (1024f * 1024f) + "MB");
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                GZIPInputStream zis = new GZIPInputStream(bais);
                // MODE_PRIVATE truncates any temporary file left behind by an earlier run before
                // the decompressed Realm is written into it.
                FileOutputStream os = activity.openFileOutput(activity.getResources().getString(R.string.realm_tmp_name), Context.MODE_PRIVATE);
                Log.d(tag, "[Realm] Size After UnZip: " + StreamUtils.copy(zis, os) / (1024f * 1024f) + "MB");
                os.close();
                zis.close();
                bais.close();
                Log.d(tag, "[Realm] Realm Temp Database is ready");
                // Checked after the download and unzip but before any Realm is opened; returning
                // false makes syncData skip the upload.
                if (isCancelled()) {
                    Log.e(tag, "Realm AsyncTask Cancel Detected!");
                    return false;
                }
                // Both Realms resolve their names in Realm's default directory, the app files
                // directory, which is where the temporary file is deleted from below.
                RealmConfiguration onlineTmpConfig = new RealmConfiguration.Builder().name(activity.getResources().getString(R.string.realm_tmp_name)).build();
                RealmConfiguration localRealmConfig = new RealmConfiguration.Builder().name(activity.getResources().getString(R.string.realm_local_online_name)).build();
                onlineRealm = Realm.getInstance(onlineTmpConfig);
                localRealm = Realm.getInstance(localRealmConfig);

                // Remote history flows into the local Realm first; only ids the local Realm lacks
                // are added.
                nbCopiedRecords = copyMissingRecords(localRealm, onlineRealm);
                int nbNewRecordsFromLocalBackup=0;

                // The device-only Realm is merged into the local Realm once. The preference flag
                // is set only after that merge succeeds, so a failure leaves the merge to run
                // again on a later sync.
                if (!activity.getSharedPreferences("key_history_chart_preferences", Context.MODE_PRIVATE).getBoolean("key_local_realm_restored", false)) {
                    RealmConfiguration localBackupRealmConfig = new RealmConfiguration.Builder().name(activity.getString(R.string.realm_local_device_only_name)).build();
                    try (Realm localBackupRealm = Realm.getInstance(localBackupRealmConfig)) {
                        nbNewRecordsFromLocalBackup = copyMissingRecords(localRealm, localBackupRealm);
                        Log.d(tag, "nbNewRecordsFromLocalBackup: " + nbNewRecordsFromLocalBackup);
                        nbCopiedRecords += nbNewRecordsFromLocalBackup;

                    }
                    activity.getSharedPreferences("key_history_chart_preferences", Context.MODE_PRIVATE).edit().putBoolean("key_local_realm_restored", true).apply();
                }
                Log.d(tag, "[Success] Realm Transaction is done.");
            } finally {
                // The two Realms are closed before compaction because compactRealm requires that
                // no instance of the Realm is open.
                if (localRealm != null && onlineRealm != null) {
                    localRealm.close();
                    onlineRealm.close();
                    Log.d(tag, "[Realm] Realm transaction is over and " + nbCopiedRecords + " records is transmitted.");

                    //Delete the Temporary Realm
                    File file = new File(activity.getFilesDir().getAbsolutePath(), activity.getResources().getString(R.string.realm_tmp_name));
                    if (file.delete())
                        Log.d(tag, "[Success] Tmp RealmDatabase is deleted");
                    else
                        CrashLogger.recordError(new IOException("Error! Could not delete Tmp RealmDatabase"));

                    //Compact the Realm in local
                    if (Realm.compactRealm(localRealm.getConfiguration()))
                        Log.d(tag, "[Success] Local Realm is compacted");
                    else
                        CrashLogger.recordError(new IOException("Error! Could not compact local Realm"));
                }
            }
        return true;
    }

    @Override
    protected boolean syncData() throws IOException, InterruptedException, ExecutionException {
        // Checked before any network call, so a cancelled task does no remote work.
        if(isTaskCancelled()){
            return false;
        }
        Log.d(tag, "Fetching Realm snapshot from GPG (blocking)");
        SnapshotsClient snapshotsClient = GoogleGamesManager.getInstance(activity.getApplicationContext()).getSnapshotsClient(activity);

        // The second argument, true, creates the snapshot if it does not exist, which is why the
        // empty-contents case below is the first-run path.
        final SnapshotsClient.DataOrConflict<Snapshot> snapshotAnyConflict = Tasks.await(snapshotsClient.open("cw_history", true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED));

        // No conflict and the snapshot is still empty
        if(!snapshotAnyConflict.isConflict() && Objects.requireNonNull(snapshotAnyConflict.getData()).getSnapshotContents().readFully().length == 0){
            CrashLogger.logMessage(Log.INFO, tag, "Init empty realm snapshot.");
            writeCompressedRealm(snapshotAnyConflict.getData());
            return true;
        }
        if(snapshotAnyConflict.isConflict()){
            CrashLogger.logMessage(Log.INFO, tag, "REALM Snapshot conflict!");
            // Each resolved conflict leads to a recursive retry. Retries stop when conflictRetries
            // reaches 10.
            if(conflictRetries < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                // getSnapshot holds the server's version and getConflictingSnapshot holds the
                // locally modified version of the same snapshot.
                Snapshot snapshotServer = snapshotAnyConflict.getConflict().getSnapshot();
                Snapshot snapshotLocal = snapshotAnyConflict.getConflict().getConflictingSnapshot();
                Snapshot selectedSnapshot = pickNewerSnapshot(snapshotServer, snapshotLocal);
                Log.d(tag, "[REALM CONFLICT] Conflict id: " + snapshotAnyConflict.getConflict().getConflictId());
                Log.d(tag, "[REALM CONFLICT] Server snapshot id: " + snapshotServer.getMetadata().getSnapshotId());
                Log.d(tag, "[REALM CONFLICT] Local snapshot  id: " + snapshotLocal.getMetadata().getSnapshotId());
                Tasks.await(snapshotsClient.resolveConflict(snapshotAnyConflict.getConflict().getConflictId(), selectedSnapshot));
                // Retry the sync operation recursively
                if(isTaskCancelled()){
                    return false;
                }
                // conflictRetries is a SyncTask field, so the count carries across the recursive
                // calls and limits how deep they go.
                conflictRetries++;
                return syncData();
            } else {
                throw new IllegalStateException("REALM conflict not solved and max retries reached.");
            }
        }
        // Snapshot doesn't have conflict and not empty
        if (!restoreRealmFromSnapshot(snapshotAnyConflict.getData())) {
            return false;
        }
        // The merged local Realm is uploaded back, so the snapshot also gains records that existed
        // only on this device.
        writeCompressedRealm(snapshotAnyConflict.getData());

        return true;
    }
}
