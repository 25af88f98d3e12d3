/*
 * Base of the background syncs. Each task checks the user's sync-network setting, runs the
 * subclass's syncData off the main thread and turns the outcome into a SyncHelper.SyncResult.
 * AsyncTask calls onPreExecute, doInBackground and onPostExecute in that order, so the listener
 * hears onSyncStarted before the work and onSyncCompleted with the result after it. The start time
 * and conflictRetries are set in onPreExecute for the later steps to use. A task cancelled before
 * its pre- or post-step sends no callback from that step.
 */
package app.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quanerex.scrabble.classicwords.R;

import app.support.CrashLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

/**
 * Base class for a background sync. Subclasses set tag and syncType and implement the steps. The
 * listener is held weakly, so callbacks are skipped once it has been collected.
 */
public abstract class SyncTask extends AsyncTask<Void, Void, SyncHelper.SyncResult> {

    /**
     * Upper bound on snapshot-conflict retries for subclasses. conflictRetries is reset in
     * onPreExecute.
     */
    protected static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 10;

    protected String tag;
    /**
     * Wall-clock milliseconds taken in onPreExecute; onPostExecute subtracts it to get the logged
     * duration.
     */
    private long _startTime;
    protected int conflictRetries = 0;
    protected SyncHelper.SyncType syncType;
    @SuppressLint("StaticFieldLeak")
    protected final Activity activity;
    private final WeakReference<SyncHelper> _syncListener;
    protected final SharedPreferences preferences;

    public SyncTask(Activity activity, SyncHelper syncListener) {
        this.activity = activity;
        _syncListener = new WeakReference<>(syncListener);
        // The Google Games preferences file, kept private to the app, open to subclasses for their
        // own sync state.
        preferences = activity.getSharedPreferences(GoogleGamesManager.KEY_GOOGLE_GAMES_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True only for an active network that the setting allows. "Never" and any unrecognised
     * setting value give false, "Wi-Fi only" needs TYPE_WIFI, and "Wi-Fi and mobile data" accepts
     * any network type. An unset setting counts as Wi-Fi and mobile data.
     */
    private boolean isSyncAllowedOnCurrentNetwork() {
        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String autoSyncNetworkPrefValue =
                settingsPrefs.getString(activity.getString(R.string.key_sync_network_setting),
                        activity.getString(R.string.key_sync_network_wifi_and_mobile_data));

        ConnectivityManager connectivityManager = (ConnectivityManager)activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if(activeNetwork == null) {
            Log.d(tag, "[Network] There is no active network.");
        } else if (autoSyncNetworkPrefValue.equals(activity.getString(R.string.key_sync_network_never))) {
            Log.d(tag, "[Network] Checking Network Type: Never");
            Log.d(tag, "[Fail] Network Type: " + activeNetwork.getTypeName());
        } else if (autoSyncNetworkPrefValue.equals(activity.getString(R.string.key_sync_network_only_wifi))) {
            Log.d(tag, "[Network] Checking Network Type: Wifi only");
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                Log.d(tag, "[Success] Network Type: " + activeNetwork.getTypeName());
                return true;
            } else {
                Log.d(tag, "[Fail] Network Type: " + activeNetwork.getTypeName());
            }
        } else if (autoSyncNetworkPrefValue.equals(activity.getString(R.string.key_sync_network_wifi_and_mobile_data))) {
            Log.d(tag, "[Network] Checking Network Type: Wifi and Mobile data");
            Log.d(tag, "[Success] Network Type: " + activeNetwork.getTypeName());
            return true;
        }
        return false;
    }

    /**
     * Logs an error each time a cancelled task is detected, so every skipped step leaves a trace
     * in the log.
     */
    public boolean isTaskCancelled() {
        boolean isCancelled = isCancelled();
        if(isCancelled) {
            Log.e(tag, "AsyncTask Cancel Detected!");
        }
        return isCancelled;
    }

    @Override
    protected void onPreExecute() {
        if(isTaskCancelled()) {
            return;
        }

        if(_syncListener.get() != null) {
            _syncListener.get().onSyncStarted(syncType);
        }
        conflictRetries = 0;
        _startTime = System.currentTimeMillis();
    }

    @Override
    protected SyncHelper.SyncResult doInBackground(Void... params) {
        try {
            // The network check runs on the background thread before any sync work. A refused
            // network is reported as NO_NETWORK rather than as a failure.
            if(!isSyncAllowedOnCurrentNetwork()) {
                Log.d(tag, "Sync is not allowed on current network");
                return SyncHelper.SyncResult.NO_NETWORK;
            }

            if(syncData()) {
                return SyncHelper.SyncResult.SUCCESS;
            } else {
                // can only be canceled
                return SyncHelper.SyncResult.CANCELED;
            }
        } catch (Exception e) {
            Log.e(tag, "Exception in Sync AsyncTask: " + e.getMessage());
            CrashLogger.recordError(e);
            return SyncHelper.SyncResult.FAILURE;
        }
    }

    @Override
    protected void onPostExecute(SyncHelper.SyncResult syncResult) {
        if(isTaskCancelled()) {
            return;
        }

        // Example: a start at 10000 ms and an end at 12500 ms logs "2.5 secs".
        long totalTime = System.currentTimeMillis() - _startTime;
        Log.d(tag, "Total Time: " + totalTime/(float)1000 + " secs");

        CrashLogger.logMessage(Log.INFO, tag, " Sync result: " + syncResult);
        // onPostExecute runs on the main thread, so SyncHelper.onSyncCompleted can work with the
        // activity directly.
        if(_syncListener.get() != null) {
            _syncListener.get().onSyncCompleted(syncType, syncResult);
        }
    }

    /**
     * Returns true when the sync finished and false when it stopped because the task was
     * cancelled. Checked exceptions propagate to doInBackground, which reports them as FAILURE.
     */
    protected abstract boolean syncData() throws ExecutionException, InterruptedException, IOException;
}
