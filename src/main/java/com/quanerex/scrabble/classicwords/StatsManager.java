/*
 * Holds a player's cumulative game statistics and persists them in one of two SharedPreferences
 * files, chosen by the device-only flag: the synced store or the device-only store. A finished
 * game is folded in by updateGlobalRawStatsFromStatsOfLastGameAndSave, which saves through the
 * same private writer as the other paths. Counters start at -1, so a manager that was never
 * restored or reset fails the writer's non-negative check and writes nothing. Saving device-only
 * stats also pushes derived figures to Firebase Analytics as user properties. Getters format the
 * counters for display.
 */
package com.quanerex.scrabble.classicwords;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.scrabble.ComputerPlayer;
import app.support.CrashLogger;
import app.support.MessageSpans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the player's game statistics in SharedPreferences, either the stats synced across
 * devices or the stats local to this device only.
 */
public class StatsManager {

    private static final String TAG = "CW_StatsManager";

    public static final String KEY_LOCAL_SYNCED_ALL_DEVICES_STATS = "STATS_PREFS";
    public static final String KEY_LOCAL_OFFLINE_DEVICE_STATS = "LOCAL_BACKUP_STATS_PREFS";

    // Set once the local device-only stats have been copied from the synced stats.
    private static final String KEY_PREF_LOCAL_OFFLINE_DEVICE_STATS_ESTABLISHED= "local_offline_device_stats_established";

    public int _version = 1;
    /**
     * Counters keep -1 until restoreRawStatsFromPrefs, resetStats or overwriteWithStats sets them;
     * the private saver refuses to write while any of the checked counters is negative.
     */
    public int _nbGamesPlayed = -1;
    public int _nbGamesWon = -1;
    public int _sumOfAllMoves = -1;
    public int _moveCounter = -1;
    public int _nbBingos = -1;
    public int _bestScore = -1;
    public int _bestMoveScore = -1;
    public String _bestMoveWord = "";
    /**
     * Empty until resetStats, restoreRawStatsFromPrefs or overwriteWithStats adds entries. The
     * update and save paths unbox values read from this map, so one of those must run first.
     */
    public Map<ComputerPlayer.Difficulty, Integer> _nbGamesWonPerLevelSinceVersion2 = new HashMap<>();

    public ArrayList<String> _consumedStats;

    // Helper objects and state for cloud/local stats
    private final transient Context _context;
    /**
     * Picks the preferences file used by restore and save, and whether a successful save also
     * updates analytics.
     */
    private final transient boolean _isDeviceOnly;

    // Firebase Analytics user property names
    public static final String USER_PROPERTY_WIN_PERCENTAGE   = "win_percentage";
    public static final String USER_PROPERTY_AVG_SCORE_PER_MOVE = "avg_score_per_move";
    public static final String USER_PROPERTY_GAMES_PLAYED     = "games_played";

    /**
     * Builds the three analytics properties as strings, with null for any that cannot be computed.
     * The average needs a positive move count, games played a non-negative count, and win
     * percentage a positive games count. For example, 7 wins out of 9 games is 77.78, rounded to
     * "78", and 260 points over 40 moves gives "6.5". Locale.US keeps a period as the decimal
     * point.
     */
    static Map<String, String> getAnalyticsUserProperties(final int nbGamesPlayed,
                                                          final int nbGamesWon,
                                                          final int sumOfAllMoves,
                                                          final int moveCounter) {
        final Map<String, String> properties = new LinkedHashMap<>();
        final String avgScorePerMove = moveCounter > 0
                ? String.format(Locale.US, "%.1f", (float) sumOfAllMoves / moveCounter)
                : null;
        final String games = nbGamesPlayed >= 0 ? String.valueOf(nbGamesPlayed) : null;
        final String winPercentage = nbGamesPlayed > 0
                ? String.valueOf(Math.round(nbGamesWon * 100F / nbGamesPlayed))
                : null;
        // Null values stay in the map as entries and are passed on as they are by
        // updateAnalyticsUserProperties.
        properties.put(USER_PROPERTY_AVG_SCORE_PER_MOVE, avgScorePerMove);
        properties.put(USER_PROPERTY_GAMES_PLAYED, games);
        properties.put(USER_PROPERTY_WIN_PERCENTAGE, winPercentage);
        return properties;
    }

    public StatsManager (Context context, boolean is_device_only) {
        _context = context;
        _isDeviceOnly = is_device_only;
    }

    /**
     * One-time copy guarded by a flag in the google_games_preferences file. It reads the synced
     * stats, writes them to the device-only file, then sets the flag so later calls do nothing. An
     * empty synced file copies as zeros, because restore defaults each field to 0.
     */
    public static void initializeLocalOfflineDeviceStatsIfNeeded(Context context) {
        final SharedPreferences googlePreferences = context.getSharedPreferences("google_games_preferences", Context.MODE_PRIVATE);


        if (!googlePreferences.getBoolean(KEY_PREF_LOCAL_OFFLINE_DEVICE_STATS_ESTABLISHED,
                false)) {
            StatsManager newStatsFromLocalSyncedAndBackedUpOnSaveOnly = new StatsManager(context, false);
            // Restoring first also fills the per-level map that the saver unboxes.
            newStatsFromLocalSyncedAndBackedUpOnSaveOnly.restoreRawStatsFromPrefs();

            // Calls the private overload directly so the target is the device-only file, even
            // though this manager was built for the synced store; no analytics update runs here.
            newStatsFromLocalSyncedAndBackedUpOnSaveOnly.saveRawStatsToPrefs(
                    context.getSharedPreferences(StatsManager.KEY_LOCAL_OFFLINE_DEVICE_STATS, Context.MODE_PRIVATE));


            googlePreferences.edit().putBoolean(
                    KEY_PREF_LOCAL_OFFLINE_DEVICE_STATS_ESTABLISHED, true).apply();
            CrashLogger.logMessage(Log.INFO, TAG, "Local device only stats have been created (copied from synced stats)");
        }
    }

    @SuppressLint("DefaultLocale")
    public String getAvgScorePerMove() {
        // Two decimals, so 250 points over 40 moves gives 6.25; "-" when no moves are counted.
        // Formatting uses the default locale, so the decimal separator follows the device.
        return (_moveCounter > 0) ? String.format("%.2f",(float)_sumOfAllMoves / _moveCounter) : "-";
    }

    public CharSequence getBestMoveScoreAndWord() {
        // Shown only for a positive best move score. Score and word go to MessageSpans as styled
        // text, and parts[2] is left null.
        if (_bestMoveScore > 0) {
            String[] parts = new String[3];
            parts[0] = String.valueOf(_bestMoveScore);
            parts[1] = _bestMoveWord;
            return MessageSpans.build(parts, MessageSpans.MessageType.STATS_MANAGER_BEST_WORD);
        }
        return "-";
    }

    @SuppressLint("DefaultLocale")
    public String getBestScore() {
        // "-" unless a positive best game score exists.
        return (_bestScore > 0) ? String.format("%d",_bestScore) : "-";
    }

    /**
     * @return -1 if _moveCounter is not positive
     */
    public float getFloatAvgScorePerMove() {
        return (_moveCounter > 0) ? ((float)_sumOfAllMoves / _moveCounter) : -1;
    }

    @SuppressLint("DefaultLocale")
    public String getNbBingos() {
        return String.format("%d", _nbBingos);
    }


    @SuppressLint("DefaultLocale")
    public String getVictories() {
        String head = String.format("%d/%d", _nbGamesWon, _nbGamesPlayed);
        // With no games played only the ratio is shown, which also avoids dividing by zero.
        if (_nbGamesPlayed > 0) {
            // The fewer the percentage would change with one more won game, the more decimals are shown.
            // Winning or losing every game is shown without decimals.
            float deltaPercentage = (100F * ((1.F+_nbGamesWon) / (1.F+_nbGamesPlayed) - _nbGamesWon / (float)_nbGamesPlayed));
            if (_nbGamesWon != _nbGamesPlayed && _nbGamesWon != 0) {
                // Example: 1/3 has a delta of 16.7, so it shows "1/3 (33.3%)". 500/1000 has a
                // delta near 0.05, so it shows "500/1000 (50.00%)". Results of 0/5 or 5/5 take the
                // no-decimal branch.
                if (deltaPercentage < 0.001F) {
                    head = head + String.format(" (%.4f%%)", 100F *_nbGamesWon / (float)_nbGamesPlayed);
                } else if (deltaPercentage < 0.01F) {
                    head = head + String.format(" (%.3f%%)", 100F *_nbGamesWon /(float) _nbGamesPlayed);
                } else if (deltaPercentage < 0.1F) {
                    head = head + String.format(" (%.2f%%)", 100F *_nbGamesWon /(float) _nbGamesPlayed);
                } else {
                    head = head + String.format(" (%.1f%%)", 100F *_nbGamesWon / (float)_nbGamesPlayed);
                }
            } else {
                head = head + String.format(" (%.0f%%)",  100F *_nbGamesWon / (float)_nbGamesPlayed);
            }
        }
        return head;
    }

    public boolean saveRawStatsToPrefs()
    {
        // The device-only flag fixed at construction decides which file is written.
        SharedPreferences prefs = _isDeviceOnly
                ? _context.getSharedPreferences(KEY_LOCAL_OFFLINE_DEVICE_STATS, Context.MODE_PRIVATE)
                : _context.getSharedPreferences(KEY_LOCAL_SYNCED_ALL_DEVICES_STATS, Context.MODE_PRIVATE);
        boolean stateOfSave = saveRawStatsToPrefs(prefs);
        // Only device-only stats feed analytics, and only after values passed the save check.
        if(stateOfSave && _isDeviceOnly) {
            updateAnalyticsUserProperties();
        }
        return stateOfSave;
    }

    /**
     * Copies every counter and per-level win count but keeps this instance's context and flag, so
     * the next save writes to this instance's store. A level absent from other's map is stored
     * here as null.
     */
    public void overwriteWithStats(StatsManager other) {
        _nbGamesPlayed = other._nbGamesPlayed;
        _nbGamesWon = other._nbGamesWon;
        _sumOfAllMoves = other._sumOfAllMoves;
        _moveCounter = other._moveCounter;
        _bestMoveScore = other._bestMoveScore;
        _bestMoveWord = other._bestMoveWord;
        _nbBingos = other._nbBingos;
        _bestScore = other._bestScore;
        for (ComputerPlayer.Difficulty level : ComputerPlayer.Difficulty.values()) {
            _nbGamesWonPerLevelSinceVersion2.put(level, other._nbGamesWonPerLevelSinceVersion2.get(level));
        }
    }

    /**
     * After the reset all counters are zero, so the save passes the check and, for a device-only
     * manager, also updates analytics.
     */
    public void resetGlobalRawStatsAndSave() {
        resetStats();
        saveRawStatsToPrefs();
    }

    /**
     * Zeros, unlike the -1 defaults, pass the save check. Each of the six listed levels gets an
     * entry, so later unboxing finds a value.
     */
    public void resetStats() {
        _nbGamesPlayed = 0;
        _nbGamesWon = 0;
        _sumOfAllMoves = 0;
        _moveCounter = 0;
        _nbBingos = 0;
        _bestScore = 0;
        _bestMoveScore = 0;
        _bestMoveWord = "";
        _nbGamesWonPerLevelSinceVersion2.put(ComputerPlayer.Difficulty.idiot_beginner, 0);
        _nbGamesWonPerLevelSinceVersion2.put(ComputerPlayer.Difficulty.beginner, 0);
        _nbGamesWonPerLevelSinceVersion2.put(ComputerPlayer.Difficulty.normal, 0);
        _nbGamesWonPerLevelSinceVersion2.put(ComputerPlayer.Difficulty.expert, 0);
        _nbGamesWonPerLevelSinceVersion2.put(ComputerPlayer.Difficulty.very_expert, 0);
        _nbGamesWonPerLevelSinceVersion2.put(ComputerPlayer.Difficulty.god, 0);
    }

    /**
     * Missing keys read back as 0 or "", so a fresh install restores all-zero stats rather than
     * the -1 defaults.
     */
    public void restoreRawStatsFromPrefs() {
        SharedPreferences savedPrefs = _isDeviceOnly
                ? _context.getSharedPreferences(KEY_LOCAL_OFFLINE_DEVICE_STATS, Context.MODE_PRIVATE)
                : _context.getSharedPreferences(KEY_LOCAL_SYNCED_ALL_DEVICES_STATS, Context.MODE_PRIVATE);
        restoreRawStatsFromPrefs(savedPrefs);
    }

    @Override
    public String toString() {
        return (_isDeviceOnly ? "Local" : "Cloud" )+
                " | won/played:"+ _nbGamesWon + "/" +_nbGamesPlayed +
                " | avg:" + getAvgScorePerMove() +
                " | bingos:" + _nbBingos +
                " | best:" + _bestMoveScore +
                " | wonV2:"+ _nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.idiot_beginner) + "-" +
                _nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.beginner) + "-" +
                _nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.normal) + "-" +
                _nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.expert) + "-" +
                _nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.very_expert) + "-" +
                _nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.god);
    }

    public void updateAnalyticsUserProperties() {
        // Any exception, including one from FirebaseAnalytics.getInstance, is recorded and
        // swallowed, so the caller's save result is unaffected.
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(_context);
            for (Map.Entry<String, String> property : getAnalyticsUserProperties(_nbGamesPlayed,
                    _nbGamesWon,
                    _sumOfAllMoves,
                    _moveCounter).entrySet()) {
                firebaseAnalytics.setUserProperty(property.getKey(), property.getValue());
            }
        }
        catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * Adds one game's result to the totals and saves to this instance's store, returning whether
     * the save passed the check. For example, totals of 10 played and 6 won become 11 and 7 after
     * a win. The given level must already have an entry in the per-level map.
     */
    public boolean updateGlobalRawStatsFromStatsOfLastGameAndSave(boolean won,
                                                            int nb_points,
                                                            byte nb_moves,
                                                            byte nb_bingos,
                                                            int best_move_score,
                                                            String best_move_word,
                                                            ComputerPlayer.Difficulty level) {
        _nbGamesPlayed++;
        if (won) {
            _nbGamesWon++;
        }
        // The sum holds the game's total points, so the average per move is total points over
        // total moves.
        _sumOfAllMoves += nb_points;
        _moveCounter += nb_moves;
        _nbBingos += nb_bingos;
        // Ties replace the stored best move, so a later move with an equal score updates the saved
        // word.
        if(best_move_score >= _bestMoveScore) {
            _bestMoveScore = best_move_score;
            _bestMoveWord = best_move_word;
        }
        if(nb_points >= _bestScore) {
            _bestScore = nb_points;
        }
        if (won) {
            _nbGamesWonPerLevelSinceVersion2.put(level, _nbGamesWonPerLevelSinceVersion2.get(level)+1);
        }
        return saveRawStatsToPrefs();
    }

    private void restoreRawStatsFromPrefs(SharedPreferences savedPrefs) {
        // Per-level win counts are read from each Difficulty's enum name, the same keys the saver
        // writes. Renaming a constant would leave its stored count unread.
        _nbGamesPlayed = savedPrefs.getInt("nbGamesPlayed", 0);
        _nbGamesWon = savedPrefs.getInt("nbGamesWon", 0);
        _sumOfAllMoves = savedPrefs.getInt("sumOfAllMoves", 0);
        _moveCounter = savedPrefs.getInt("moveCounter", 0);
        _nbBingos = savedPrefs.getInt("nbBingos", 0);
        _bestScore = savedPrefs.getInt("bestScore", 0);
        _bestMoveScore = savedPrefs.getInt("bestMoveScore", 0);
        _bestMoveWord = savedPrefs.getString("bestMoveWord", "");
        _nbGamesWonPerLevelSinceVersion2.put(ComputerPlayer.Difficulty.idiot_beginner,
                savedPrefs.getInt(ComputerPlayer.Difficulty.idiot_beginner.name(), 0));
        _nbGamesWonPerLevelSinceVersion2.put(ComputerPlayer.Difficulty.beginner,
                savedPrefs.getInt(ComputerPlayer.Difficulty.beginner.name(), 0));
        _nbGamesWonPerLevelSinceVersion2.put(ComputerPlayer.Difficulty.normal,
                savedPrefs.getInt(ComputerPlayer.Difficulty.normal.name(), 0));
        _nbGamesWonPerLevelSinceVersion2.put(ComputerPlayer.Difficulty.expert,
                savedPrefs.getInt(ComputerPlayer.Difficulty.expert.name(), 0));
        _nbGamesWonPerLevelSinceVersion2.put(ComputerPlayer.Difficulty.very_expert,
                savedPrefs.getInt(ComputerPlayer.Difficulty.very_expert.name(), 0));
        _nbGamesWonPerLevelSinceVersion2.put(ComputerPlayer.Difficulty.god,
                savedPrefs.getInt(ComputerPlayer.Difficulty.god.name() , 0));
    }

    private boolean saveRawStatsToPrefs(SharedPreferences prefs)
    {
        // The result only reports whether the values passed the check: apply commits the editor's
        // changes to memory at once and writes to disk asynchronously.
        boolean res = false;

        // Invalid (negative) values are never saved
        if (_nbGamesPlayed >= 0 && _nbGamesWon >= 0 && _sumOfAllMoves >= 0 && _moveCounter >= 0
                && _nbBingos >= 0 && _bestMoveScore >= 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("nbGamesPlayed", _nbGamesPlayed);
            editor.putInt("nbGamesWon", _nbGamesWon);
            editor.putInt("sumOfAllMoves", _sumOfAllMoves);
            editor.putInt("moveCounter", _moveCounter);
            editor.putInt("nbBingos", _nbBingos);
            editor.putInt("bestScore", _bestScore);
            editor.putInt("bestMoveScore", _bestMoveScore);
            editor.putString("bestMoveWord", _bestMoveWord);
            editor.putInt(ComputerPlayer.Difficulty.idiot_beginner.name(),
                    _nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.idiot_beginner));
            editor.putInt(ComputerPlayer.Difficulty.beginner.name(),
                    _nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.beginner));
            editor.putInt(ComputerPlayer.Difficulty.normal.name(),
                    _nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.normal));
            editor.putInt(ComputerPlayer.Difficulty.expert.name(),
                    _nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.expert));
            editor.putInt(ComputerPlayer.Difficulty.very_expert.name(),
                    _nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.very_expert));
            editor.putInt(ComputerPlayer.Difficulty.god.name(),
                    _nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.god));
            editor.apply();
            res = true;
        }
        return res;
    }
}
