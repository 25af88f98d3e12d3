/*
 * Keeps the game history Realm database in step with a Google Play Games saved-game snapshot,
 * blocking on each Play Games task. performAllSyncSteps opens the snapshot. If it is empty, it is
 * seeded from the local online database. If there is a conflict, the more recently modified side
 * is kept and the snapshot is reopened. Otherwise the snapshot is gunzipped into a temporary Realm
 * file, its records are merged into the local online database, and that file is gzipped and
 * written back. Records are matched by their complete-date-offset value, and the device-only
 * history is merged in once, guarded by a shared-preference flag.
 */
package com.quanerex.scrabble.util.googleplaygamesservices;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Tasks;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.util.CrashlyticsUtils;
import com.quanerex.scrabble.util.gamehistory.GameRecord;
import com.quanerex.scrabble.util.gamehistory.IOUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The constructor copies this class's TAG and _type into the base class's fields of the same
 * names, so shared base-class code sees this task's tag and the HISTORY type.
 */
public class SynchronizeRealmDatabaseAsyncTask extends SyncAsyncTask {

    /**
     * Name of the saved game; opening it with the create flag set makes the Play Games service
     * create it when it does not exist yet.
     */
    public static final String                          KEY_SAVED_GAME_NAME_FOR_REALM = "cw_history";
    /**
     * Flag in the "key_history_chart_preferences" file; once set to true, the device-only history
     * is never merged again.
     */
    private static final String                         KEY_LOCAL_REALM_RESTORED = "key_local_realm_restored";
    private static final StatsSyncListener.SyncType     _type = StatsSyncListener.SyncType.HISTORY;
    public static final String                          TAG = "CW_Sync_REALM";

    public SynchronizeRealmDatabaseAsyncTask(final Context context, final StatsSyncListener statsSyncListener) {
        super(context, statsSyncListener);
        super.TAG = "CW_Sync_REALM";
        super._type = _type;
    }

    /**
     * Transmit records that are not existent in the destRealm But still in Tmp Realm Database to next Realm Database.
     * @param destRealm     the destination Realm Database where new records are transmitted to
     * @param tmpRealm      the source Realm Database where some records are not existent in dest Realm Database
     * @return              the number of new records transmitted
     */
    private int addNewRecords(Realm destRealm, Realm tmpRealm) {

        final RealmResults<GameRecord> backupGameRecords = tmpRealm.where(GameRecord.class).findAll();
        final RealmResults<GameRecord> currentGameRecords = destRealm.where(GameRecord.class).findAll();

        // A source record is copied only if its date offset is absent from the destination, so
        // running the merge twice adds nothing the second time; e.g. destination offsets {a, b}
        // and source {b, c} copy only c and return 1.
        Set<String> setDates = new HashSet<>();
        for (GameRecord gameRecord : currentGameRecords) {
            setDates.add(gameRecord.getCompleteDateOffset());
        }

        // Every copy happens inside one write transaction on the destination, committed once after
        // the loop.
        destRealm.beginTransaction();
        int nbNewRecords = 0;
        for (GameRecord gameRecord : backupGameRecords) {
            if (! setDates.contains(gameRecord.getCompleteDateOffset())) {
                destRealm.copyToRealmOrUpdate(gameRecord);
                nbNewRecords++;
            }
        }
        destRealm.commitTransaction();
        return nbNewRecords;
    }

    /**
     * Reads the whole local online Realm file through a gzip stream into memory, makes that the
     * snapshot's contents, then commits and closes the snapshot, blocking until the commit
     * completes; the snapshot cannot be reused afterwards.
     */
    private void gzipLocalDatabaseAndWriteToGoogleService(Snapshot snapshot) throws ExecutionException, InterruptedException, IOException {
        Log.d(TAG, "Start to read from local Realm, compress and write to Google");
        FileInputStream fis;
        fis = _context.openFileInput(_context.getResources().getString(R.string.realm_local_online_name));
        // available() on a local file stream gives the bytes readable without blocking; dividing
        // by 1024*1024 logs megabytes, e.g. 3145728 bytes logs 3.0MB.
        Log.d(TAG, "[Realm] Size Before Zip: " + (1f * fis.available()) / (1024 * 1024) + "MB");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        OutputStream os = new GZIPOutputStream(bos);

        IOUtils.copyLarge(fis, os);
        // The gzip stream must be closed before toByteArray so its final block and trailer reach
        // the byte buffer; reading earlier would give an incomplete archive.
        os.close();
        byte[] compressedData = bos.toByteArray();
        bos.close();
        Log.d(TAG, "[Realm] Size After Zip: " + (1f * compressedData.length) / (1024 * 1024) + "MB");
        snapshot.getSnapshotContents().writeBytes(compressedData);

        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription("Classic Words history")
                .build();

        Tasks.await(GoogleApiSingleton.getInstance(_context)
                .getSnapshotsClient()
                .commitAndClose(snapshot, metadataChange));
    }

    /**
     * Keeps whichever snapshot was modified later, and ties go to the conflicting snapshot because
     * of the <=; e.g. both at timestamp 1000 returns conflictingSnapshot.
     */
    private Snapshot resolveConflicts(Snapshot snapshot, Snapshot conflictingSnapshot) {
        // Resolve conflict
        if (snapshot.getMetadata().getLastModifiedTimestamp() <=
            conflictingSnapshot.getMetadata().getLastModifiedTimestamp()) {
            Log.d(TAG, "[Realm] Resolve the conflict by Conflicting Snapshot");
            return conflictingSnapshot;
        } else {
            Log.d(TAG, "[Realm] Resolve the conflict by Server Snapshot");
            return snapshot;
        }
    }

    /**
     * Unzip the snapshot into a temporary Realm Database and copy its
     * new records into the local online Realm Database.
     *
     */
    private boolean unzipSnapshotAndUpdateLocalRealmOnlineDatabase(Snapshot snapshot) throws ExecutionException, InterruptedException, IOException {
        Log.d(TAG, "Unzip snapshot and update local Realm");
        // An empty snapshot is treated as an interrupted earlier upload: it is reseeded from the
        // local database and true is returned without any merge. In the other branch the contents
        // are read again to get the bytes.
        if (snapshot.getSnapshotContents().readFully().length == 0) {
            Log.e(TAG, "[Warning] Retrieved snapshot is empty. Considering previous snapshot initialzation is interrupted");
            CrashlyticsUtils.log(Log.DEBUG, TAG , "[Realm] Retrieved snapshot is empty. Considering previous snapshot initialzation is interrupted");
            // Re-initialize the Snapshot
            gzipLocalDatabaseAndWriteToGoogleService(snapshot);
            return true;
        }
        else {
            byte[] currentData = snapshot.getSnapshotContents().readFully();
            Log.d(TAG, "[Realm] Size Before UnZip: " + (1f * currentData.length) / (1024 * 1024) + "MB");

            ByteArrayInputStream bis = new ByteArrayInputStream(currentData);
            GZIPInputStream zi = new GZIPInputStream(bis);
            FileOutputStream fou;

            long length;

            // The gunzipped bytes go to a private file under the same name that configTmp uses
            // below, which is how the downloaded data becomes the temporary Realm.
            fou = _context.openFileOutput(_context.getResources().getString(R.string.realm_tmp_name), Context.MODE_PRIVATE);

            length = IOUtils.copyLarge(zi,fou);
            Log.d(TAG, "[Realm] Size After UnZip: " + (1f * length) / (1024 * 1024) + "MB");
            fou.close();
            zi.close();
            bis.close();

            Realm tmpRealm = null, localRealm = null;
            int nbNewRecordsFromOnlineBackup = 0;
            try {
                Log.d(TAG, "[Realm] Realm Temp Database is ready");
                // Cancelling here returns false before either Realm is opened, so the finally
                // block skips closing, deleting and compacting.
                if (isCancelled()){
                    Log.e(TAG, "Realm AsyncTask Cancel Detected!");
                    return false;
                }
                final RealmConfiguration configTmp = new RealmConfiguration.Builder()
                        .name(_context.getResources().getString(R.string.realm_tmp_name))
                        .build();

                final RealmConfiguration configLocal = new RealmConfiguration.Builder()
                        .name(_context.getResources().getString(R.string.realm_local_online_name))
                        .build();

                // Obtain references to both Realm Databases
                tmpRealm = Realm.getInstance(configTmp);
                localRealm = Realm.getInstance(configLocal);

                // The downloaded records are merged first; their count starts the total that the
                // finally block logs.
                nbNewRecordsFromOnlineBackup = addNewRecords(localRealm, tmpRealm);
                // Restore the device-only history once into the online Realm Database
                final boolean isLocalHistoryRestored =  _context.getSharedPreferences("key_history_chart_preferences",
                                                                                      Context.MODE_PRIVATE)
                                                    .getBoolean(KEY_LOCAL_REALM_RESTORED, false);
                // Runs only while the flag is unset, and the flag is written only after the merge
                // call returns.
                if(!isLocalHistoryRestored) {
                    final RealmConfiguration configLocalOld = new RealmConfiguration.Builder()
                            .name(_context.getString(R.string.realm_local_device_only_name))
                            .build();

                    final Realm restoredLocalRealm = Realm.getInstance(configLocalOld);
                    // Device-only records are merged into the same online database, and their
                    // count is added to the total so the final log covers both sources.
                    final int nbNewRecordsFromLocalBackup = addNewRecords(localRealm, restoredLocalRealm);
                    Log.d(TAG, "nbNewRecordsFromLocalBackup: " + nbNewRecordsFromLocalBackup);
                    nbNewRecordsFromOnlineBackup += nbNewRecordsFromLocalBackup;
                    _context.getSharedPreferences("key_history_chart_preferences",
                                                  Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean(KEY_LOCAL_REALM_RESTORED,true)
                                    .apply();
                }
                Log.d(TAG,"[Success] Realm Transaction is done.");

            } finally {
                // Cleanup runs only when both Realms were obtained. The temporary file is deleted
                // after tmpRealm is closed. Compaction comes after localRealm is closed, because
                // Realm compacts a file only when no instance of it is open.
                if (localRealm != null && tmpRealm != null) {
                    localRealm.close();
                    tmpRealm.close();
                    Log.d(TAG, "[Realm] Realm transaction is over and " + nbNewRecordsFromOnlineBackup + " records is transmitted.");

                    // Delete Tmp Realm Database
                    File file = new File(_context.getFilesDir().getAbsolutePath(), _context.getResources().getString(R.string.realm_tmp_name));
                    if (file.delete()) {
                        Log.d(TAG, "[Success] Tmp RealmDatabase is deleted");
                    } else {
                        CrashlyticsUtils.logException(new IOException("Error! Could not delete Tmp RealmDatabase"));
                    }
                    // Compact Realm Database
                    if(Realm.compactRealm(localRealm.getConfiguration())){
                        Log.d(TAG,"[Success] Local Realm is compacted");
                    } else {
                        CrashlyticsUtils.logException(new IOException("Error! Could not compact local Realm"));
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected boolean performAllSyncSteps() throws ExecutionException, InterruptedException, IOException {
        // Checked before any network call, so a cancelled task does no blocking work.
        if (isCancelledVerbose()) {
            return false;
        }

        // open the saved game using its name.
        Log.d(TAG, "Fetching Realm snapshot from GPG (blocking)");
        // Blocks the current thread until the open finishes; the result holds either the snapshot
        // data or a conflict, never both.
        final SnapshotsClient.DataOrConflict<Snapshot> snapshotTaskResult =
                Tasks.await(GoogleApiSingleton.getInstance(_context).getSnapshotsClient()
                .open(KEY_SAVED_GAME_NAME_FOR_REALM, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED));

        // A snapshot with no bytes is seeded from the local database and the sync ends there, with
        // no merge needed.
        if (! snapshotTaskResult.isConflict() && snapshotTaskResult.getData().getSnapshotContents().readFully().length == 0) {
            CrashlyticsUtils.log(Log.INFO, TAG, "Init empty realm snapshot.");
            gzipLocalDatabaseAndWriteToGoogleService(snapshotTaskResult.getData());
            return true;
        }
        if (snapshotTaskResult.isConflict()) {
            // Resolve conflict
            CrashlyticsUtils.log(Log.INFO, TAG, "REALM Snapshot conflict!");
            // Every pass through this branch increments _retryCount before recursing; once it
            // reaches 10, the sync stops with an exception.
            if (_retryCount >= 10) {
                throw new IllegalStateException("STATS conflict not solved and max retries reached.");
            }
            Snapshot snapshot = snapshotTaskResult.getConflict().getSnapshot();
            Snapshot conflictingSnapshot = snapshotTaskResult.getConflict().getConflictingSnapshot();

            // The chosen snapshot is passed to resolveConflict below together with the conflict
            // id.
            snapshot = resolveConflicts(snapshot, conflictingSnapshot);

            Log.d(TAG, "[REALM CONFLICT] Conflict id: " + snapshotTaskResult.getConflict().getConflictId());
            Log.d(TAG, "[REALM CONFLICT] Server snapshot id: " + snapshotTaskResult.getConflict().getSnapshot().getMetadata().getSnapshotId());
            Log.d(TAG, "[REALM CONFLICT] Local snapshot  id: " + snapshotTaskResult.getConflict().getConflictingSnapshot().getMetadata().getSnapshotId());

            // Resolve between conflict

            Tasks.await(GoogleApiSingleton.getInstance(_context)
                    .getSnapshotsClient()
                    .resolveConflict(snapshotTaskResult.getConflict().getConflictId(),
                            snapshot));
            // After resolving, a cancel still stops the sync before the reopen.
            if (isCancelledVerbose()) {
                return false;
            }
            // Recurse to continue after conflict resolution.
            ++_retryCount;
            // Reopening after resolution lets the next pass see the resolved snapshot; the depth
            // of this recursion is bounded by the retry check above.
            return performAllSyncSteps();
        } else {
            // False here means the task was cancelled mid-merge, so nothing is uploaded.
            if (!unzipSnapshotAndUpdateLocalRealmOnlineDatabase(snapshotTaskResult.getData())) {
                return false;
            }
            // The merged local database is written into the same snapshot that was just read, so
            // the stored history holds records from both sides.
            gzipLocalDatabaseAndWriteToGoogleService(snapshotTaskResult.getData());
            return true;
        }
    }
}
