package com.quanerex.scrabble.util.googleplaygamesservices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.util.CrashlyticsUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

/**
 * Base class for a background sync. Subclasses set TAG and _type and implement the steps. The
 * listener is held weakly, so callbacks are skipped once it has been collected.
 */
public abstract class SyncAsyncTask extends AsyncTask<Void, Void, StatsSyncListener.SyncResult> {

    /**
     * Upper bound on snapshot-conflict retries for subclasses. _retryCount is reset in
     * onPreExecute.
     */
    protected static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 10;

    protected String TAG;
    private long _startTime;
    protected int _retryCount = 0;
    protected StatsSyncListener.SyncType _type;
    @SuppressLint("StaticFieldLeak")
    protected final Context _context;
    private final WeakReference<StatsSyncListener> _statsSyncListener;
    protected final SharedPreferences _gpgSharedPrefs;

    public SyncAsyncTask(Context context, StatsSyncListener statsSyncListener) {
        _context = context;
        _statsSyncListener = new WeakReference<>(statsSyncListener);
        _gpgSharedPrefs = context.getSharedPreferences(GoogleApiSingleton.KEY_GOOGLE_GAMES_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns true only when there is an active network the setting allows. "Never" always fails,
     * Wi-Fi only requires TYPE_WIFI, and a missing setting means Wi-Fi and mobile data. An
     * unrecognized stored value returns false.
     */
    private boolean isSyncAllowedOnCurrentNetwork() {
        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(_context);
        String autoSyncNetworPrefValue =
                settingsPrefs.getString(_context.getString(R.string.key_sync_network_setting),
                        _context.getString(R.string.key_sync_network_wifi_and_mobile_data));

        ConnectivityManager connectivityManager = (ConnectivityManager)_context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if(activeNetwork == null) {
            Log.d(TAG, "[Network] There is no active network.");
        } else if (autoSyncNetworPrefValue.equals(_context.getString(R.string.key_sync_network_never))) {
            Log.d(TAG, "[Network] Checking Network Type: Never");
            Log.d(TAG, "[Fail] Network Type: " + activeNetwork.getTypeName());
        } else if (autoSyncNetworPrefValue.equals(_context.getString(R.string.key_sync_network_only_wifi))) {
            Log.d(TAG, "[Network] Checking Network Type: Wifi only");
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                Log.d(TAG, "[Success] Network Type: " + activeNetwork.getTypeName());
                return true;
            } else {
                Log.d(TAG, "[Fail] Network Type: " + activeNetwork.getTypeName());
            }
        } else if (autoSyncNetworPrefValue.equals(_context.getString(R.string.key_sync_network_wifi_and_mobile_data))) {
            Log.d(TAG, "[Network] Checking Network Type: Wifi and Mobile data");
            Log.d(TAG, "[Success] Network Type: " + activeNetwork.getTypeName());
            return true;
        }
        return false;
    }

    public boolean isCancelledVerbose() {
        boolean isCancelled = isCancelled();
        if(isCancelled) {
            Log.e(TAG, "AsyncTask Cancel Detected!");
        }
        return isCancelled;
    }

    @Override
    protected void onPreExecute() {
        // When cancelled, no start callback is sent and _startTime stays 0.
        if(isCancelledVerbose()) {
            return;
        }

        if(_statsSyncListener.get() != null) {
            _statsSyncListener.get().onStatsSyncStarted(_type);
        }
        _retryCount = 0;
        _startTime = System.currentTimeMillis();
    }

    @Override
    protected StatsSyncListener.SyncResult doInBackground(Void... params) {
        try {
            if(!isSyncAllowedOnCurrentNetwork()) {
                Log.d(TAG, "Sync is not allowed on current network");
                return StatsSyncListener.SyncResult.NO_NETWORK;
            }

            // A false result is reported as CANCELED, never as FAILURE.
            if(performAllSyncSteps()) {
                return StatsSyncListener.SyncResult.SUCCESS;
            } else {
                // can only be canceled
                return StatsSyncListener.SyncResult.CANCELED;
            }
        } catch (Exception e) {
            // Any exception becomes FAILURE. Errors are not caught here.
            Log.e(TAG, "Exception in Sync AsyncTask: " + e.getMessage());
            CrashlyticsUtils.logException(e);
            return StatsSyncListener.SyncResult.FAILURE;
        }
    }

    @Override
    protected void onPostExecute(StatsSyncListener.SyncResult syncResult) {
        if(isCancelledVerbose()) {
            return;
        }

        // Example: 2350 ms is logged as "2.35 secs".
        long totalTime = System.currentTimeMillis() - _startTime;
        Log.d(TAG, "Total Time: " + totalTime/(float)1000 + " secs");

        CrashlyticsUtils.log(Log.INFO, TAG, " Sync result: " + syncResult);
        if(_statsSyncListener.get() != null) {
            _statsSyncListener.get().onStatsSyncCompleted(_type, syncResult);
        }
    }

    protected abstract boolean performAllSyncSteps() throws ExecutionException, InterruptedException, IOException;
}
