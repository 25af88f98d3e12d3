/*
 * Routes the app's diagnostics to Firebase Crashlytics and logcat. initUserId asynchronously
 * fetches the Firebase installation id and uses it as both the Crashlytics user id and the public
 * userId field. logMessage writes each message to logcat at a chosen priority and also to the
 * Crashlytics session log. recordError and logBreadcrumb build on the same log, and
 * reportGameStats attaches stored stats and preference values as custom keys. Each method catches
 * any Exception and only prints its stack trace, so a logging failure never reaches the caller.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.quanerex.scrabble.classicwords.GameActivity;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.StatsManager;

import java.util.Locale;

/**
 * Class to centralize the logging for crashlytics
 */
public abstract class CrashLogger {

    private static final String TAG = "CW_Crashlytics";
    /**
     * Stays "-" until the installation id callback succeeds, and remains "-" if that lookup fails.
     */
    public static String userId = "-";

    /**
     * Sets the Crashlytics userId to the Firebase installation id
     */
    public static void initUserId() {

        try {

            // getId is asynchronous, so userId may still be "-" right after initUserId returns;
            // the listener fills it in later.
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
                if(task.isSuccessful()) {
                    FirebaseCrashlytics.getInstance().setUserId(task.getResult());
                    userId = task.getResult();
                    Log.d(TAG, "Crashlytics userId has been set: " + userId);
                }
                else
                    Log.e(TAG, "Unable to set Crashlytics userId.");
            });
        }

        catch(Exception e) {
            // Only exceptions thrown while starting the lookup land here; a failed lookup is
            // reported inside the listener instead.
            e.printStackTrace();
        }
    }


    /**
     * Log a message to Firebase Crashlytics
     * @param logPriority integer corresponding to a Log.XXX priority level
     * @param tag the tag of the message
     * @param message the Message to log.
     */

    public static void logMessage(int logPriority, String tag, String message) {
        try {

            // Priorities other than INFO, WARN and ERROR, such as VERBOSE or ASSERT, fall through
            // to debug output.
            switch (logPriority) {
                case Log.INFO:
                    Log.i(tag, String.valueOf(message));
                    break;

                case Log.WARN:
                    Log.w(tag, String.valueOf(message));
                    break;

                case Log.ERROR:
                    Log.e(tag, String.valueOf(message));
                    break;

                default:
                    Log.d(tag, String.valueOf(message));
                    break;
            }

            // Example: priority Log.ERROR (6), tag "CW_Crashlytics", message "boom" gives "[6]
            // CW_Crashlytics | boom". Locale.ENGLISH keeps the number formatting independent of
            // the device locale.
            String logLine = String.format(Locale.ENGLISH, "[%d] %s | %s", logPriority, tag, String.valueOf(message));
            FirebaseCrashlytics.getInstance().log(logLine);
        }

        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only to the Crashlytics session log, with no logcat copy and no priority or tag
     * prefix.
     */
    public static void logBreadcrumb(String message) {
        try {
            FirebaseCrashlytics.getInstance().log(message);
        }

        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Record an error to crashlytics
     * @param e the error to record
     */

    public static void recordError(Throwable e) {
        // The error's text is logged first, so it appears in the session log just before the
        // non-fatal report, and it is then also printed to stderr.
        try {
            // log error message
            logMessage(Log.ERROR, TAG, String.valueOf(e));

            // record the error message
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        catch(Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Each call overwrites the same custom keys, so the latest call's values are the ones attached
     * to later reports.
     */
    public static void reportGameStats(Context context) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            StatsManager manager = new StatsManager(context, true);
            manager.restoreRawStatsFromPrefs();
            int nbGamesPlayed = manager._nbGamesPlayed;

            CustomKeysAndValues customKeysAndValues =  new CustomKeysAndValues.Builder()
                    .putInt("nbGamesPlayed", nbGamesPlayed)
                    .putBoolean("googlePlayGames", preferences.getBoolean(context.getString(R.string.key_google_games_login),false))
                    .putBoolean("teacher", preferences.getBoolean(context.getString(R.string.key_teacher), false))
                    .putBoolean("dynamicBar", preferences.getBoolean(context.getString(R.string.key_dynamic_button_bar), false))
                    .putBoolean("optionsUsed",  preferences.contains(context.getString(R.string.key_dynamic_button_bar)))
                    .putBoolean("advOptsUnlckd", preferences.getBoolean("unlockAdvancedPref", true))
                    .putBoolean("shareLastMove",  preferences.getBoolean(context.getString(R.string.key_share_last_move), true))
                    .putInt("typeOfScoreDisplay", preferences.getInt(context.getString(R.string.key_score_notif_type), GameActivity.ScoreNotificationType.BUBBLE.ordinal()))
                    .build();

            FirebaseCrashlytics.getInstance().setCustomKeys(customKeysAndValues);

        }

        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
