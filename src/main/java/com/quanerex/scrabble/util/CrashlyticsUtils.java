/*
 * Wraps Firebase Crashlytics calls so that any exception they throw is caught and printed instead
 * of reaching the caller. initCrashlyticsUserId fetches the Firebase installation id
 * asynchronously, sets it as the Crashlytics user id, and keeps it in _installId. The log methods
 * add breadcrumbs to the next crash report, and the three-argument variant also writes to Logcat.
 * setCustomKeys attaches a snapshot of stored stats and preferences to crash reports.
 */
package com.quanerex.scrabble.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.StatsManager;

import java.util.Locale;

public class CrashlyticsUtils {

    private static final String TAG = "CW_Crashlytics";
    /**
     * Stays "-" until the asynchronous id fetch succeeds, and keeps that value if the fetch fails.
     */
    public static String _installId = "-";

    public static void debug_crash() {
        // Deliberately uncaught, so that it produces a crash report.
        throw new RuntimeException("Test Crash");
    }

    public static void initCrashlyticsUserId() {
        try {
            // Set the Crashlytics user id from the Firebase installation id

            FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener() {

                @Override
                public void onComplete(Task task) {
                    if (task.isSuccessful()) {
                        FirebaseCrashlytics.getInstance().setUserId((String) task.getResult());
                        Log.d(TAG, "Crashlytics userId has been set: " + (String) task.getResult());
                        _installId = (String) task.getResult();
                    } else {
                        Log.e(TAG, "Unable to set Crashlytics userId.");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void log(int priority, String tag, String message) {
        try {

            // Only WARN and ERROR get their own Logcat level; every other priority, such as
            // VERBOSE or INFO, is written at debug level.
            switch (priority) {
                case Log.WARN:
                    Log.w(tag, message);
                    break;
                case Log.ERROR:
                    Log.e(tag, message);
                    break;
                default: // Including Log.INFO
                    Log.d(tag, message);
                    break;
            }

            // For example, priority Log.ERROR (6), tag "CW" and message "boom" produce "[6] CW |
            // boom". The ENGLISH locale keeps the number's format independent of device settings.
            FirebaseCrashlytics.getInstance()
                    .log(String.format(Locale.ENGLISH, "[%d] %s | %s", priority, tag, message));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void logException(Throwable t) {
        try {
            // Logging first puts the message in the breadcrumbs ahead of the recorded exception.
            log(Log.ERROR, TAG, t.getMessage());
            FirebaseCrashlytics.getInstance().recordException(t);
            t.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setCustomKeys(Context appCtx) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appCtx);

            // Restore the raw stats from shared prefs first
            StatsManager stats = new StatsManager(appCtx, true);
            // Stats must be restored from preferences before _nbGamesPlayed is read, or the count
            // would not reflect what was saved.
            stats.restoreRawStatsFromPrefs();
            int nbGamesPlayed = stats._nbGamesPlayed;

            // Missing preferences default to false, except advOptsUnlckd and shareLastMove, which
            // default to true, and the score display, which defaults to the BUBBLE ordinal.
            // optionsUsed records whether the dynamic bar key has ever been stored, not its value.
            CustomKeysAndValues customKeysAndValues = new CustomKeysAndValues.Builder()
                    .putInt("nbGamesPlayed", nbGamesPlayed)
                    .putBoolean("googlePlayGames",
                            prefs.getBoolean(appCtx.getString(R.string.key_google_games_login), false))
                    .putBoolean("teacher", prefs.getBoolean(appCtx.getString(R.string.key_teacher), false))
                    .putBoolean("dynamicBar",
                            prefs.getBoolean(appCtx.getString(R.string.key_dynamic_button_bar), false))
                    .putBoolean("optionsUsed", prefs.contains(appCtx.getString(R.string.key_dynamic_button_bar)))
                    .putBoolean("advOptsUnlckd", prefs.getBoolean("unlockAdvancedPref", true))
                    .putBoolean("shareLastMove", prefs.getBoolean(appCtx.getString(R.string.key_share_last_move), true))
                    .putInt("typeOfScoreDisplay", prefs.getInt(appCtx.getString(R.string.key_score_notif_type),
                            GameActivity.TypeOfScoreNotif.BUBBLE.ordinal()))
                    .build();
            FirebaseCrashlytics.getInstance().setCustomKeys(customKeysAndValues);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a raw breadcrumb with no priority or tag prefix and no Logcat output.
     */
    public static void log(String message) {
        try {
            FirebaseCrashlytics.getInstance().log(message);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
