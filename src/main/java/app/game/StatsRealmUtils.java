/*
 * Reads the GameRecord tables of the device-only and online Realm databases to compare, summarize,
 * reload or clear the statistics kept in StatsManager. Each method builds a RealmConfiguration
 * from a database name, opens it, reads or changes every GameRecord, then closes it. Public
 * methods other than loadStats send any Throwable to CrashLogger instead of throwing.
 */
package app.game;

import android.content.Context;
import android.util.Log;

import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.StatsManager;

import app.support.CrashLogger;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import app.scrabble.ComputerPlayer;

import java.util.Locale;

public abstract class StatsRealmUtils {

    /**
     * Only logs a warning when the stored game count and the record count differ; nothing is
     * corrected. deviceOnly picks both the StatsManager mode and the database opened.
     */
    public static void checkDiscrepancy(Context context, boolean deviceOnly) {
        StatsManager manager = new StatsManager(context, deviceOnly);
        manager.restoreRawStatsFromPrefs();

        try {
            Realm realm;
            if (deviceOnly) {
                RealmConfiguration config = new RealmConfiguration.Builder()
                        .name(context.getString(R.string.realm_local_device_only_name)).build();
                realm = Realm.getInstance(config);
            } else {
                RealmConfiguration config = new RealmConfiguration.Builder()
                        .name(context.getString(R.string.realm_local_online_name)).build();
                realm = Realm.getInstance(config);
            }


            RealmResults results = realm.where(GameRecord.class).findAll();
            if (manager._nbGamesPlayed != results.size()) {
                CrashLogger.logMessage(Log.WARN, "CW_RealmUtils",
                        String.format(Locale.ENGLISH, "Discrepancy! (deviceOnly=%s). STATS games=%d but REALM games=%d",
                            deviceOnly, manager._nbGamesPlayed, results.size()));
            }
            realm.close();

        } catch (Throwable throwable) {
            CrashLogger.recordError(throwable);
        }
    }

    /**
     * If the first summary throws, only the RLocal prefix is returned; if the second throws, the
     * concatenation fails before assignment, so the first line is kept.
     */
    public static String getDeviceStatsSummary(Context context) {

        String summary = "RLocal |";

        try {
            summary += summarizeRealm(context.getString(R.string.realm_local_device_only_name));
            summary += "\n| RCloud |" + summarizeRealm(context.getString(R.string.realm_local_online_name));

        } catch (Throwable throwable) {
            CrashLogger.recordError(throwable);
        }

        return summary;
    }

    private static String summarizeRealm(String realmName) {
            int scTot = 0,
                    mvTot = 0,
                    playedTot = 0,
                    wonTot = 0,
                    bingosTot = 0,
                    scBest = 0,
                    moveBest = 0;

            Realm realm;
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .name(realmName).build();
            realm = Realm.getInstance(config);
            RealmResults results = realm.where(GameRecord.class).findAll();

            for (Object aResult : results) {
                GameRecord result = (GameRecord) aResult;
                // mvTot sums move counts, so the average below is points per move; moves, bingos
                // and bestMoveScore are unboxed here and must be non-null.
                scTot += result.getScore();
                scBest = Math.max(scBest, result.getScore());
                mvTot += result.getMoves();
                playedTot += 1;
                if (Boolean.TRUE.equals(result.getWon()))
                    wonTot += 1;
                bingosTot += result.getBingos();
                if (result.getBestMoveScore() >= moveBest) {
                    moveBest = result.getBestMoveScore();
                }
            }
            realm.close();

            // With no moves, including an empty database, the average prints as a dash rather than
            // dividing by zero. Example: scores 300 and 200 over 20 and 30 moves give 500 / 50 =
            // 10.00.
            String average = "-";
            if (mvTot > 0) {
                float avg = ((float) scTot) / (float) mvTot;
                average = String.format(Locale.ENGLISH, "%.2f", avg);
            }

            return String.format(Locale.ENGLISH, "won/played:%d/%d | avg:%s | bingos:%d | best: %d/%d",
                              wonTot, playedTot, average, bingosTot, moveBest, scBest);
    }

    /**
     * Rebuilds a StatsManager, always in device-only mode, from the records in realmDBName alone:
     * counters are reset first, then every record is added in. Failures from Realm or from
     * unboxing null fields propagate.
     */
    public static StatsManager loadStats(Context context, String realmDBName) {
        StatsManager manager = new StatsManager(context, true);
        manager.resetStats();
        Realm localRealm;
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name(realmDBName).build();
        localRealm = Realm.getInstance(config);

        RealmResults<GameRecord> results = localRealm.where(GameRecord.class).findAll();

        for (GameRecord result : results) {
            manager._sumOfAllMoves += result.getScore();
            manager._moveCounter += result.getMoves();
            manager._bestScore = Math.max(manager._bestScore, result.getScore());
            manager._nbGamesPlayed += 1;
            if (Boolean.TRUE.equals(result.getWon())) {
                manager._nbGamesWon += 1;
                // the opponent's level is stored as the second player's name
                for (ComputerPlayer.Difficulty level : ComputerPlayer.Difficulty.values()) {
                    if (level.name().equals(result.getPlayer2Value())) {
                        Integer nbWon = manager._nbGamesWonPerLevelSinceVersion2.get(level);
                        manager._nbGamesWonPerLevelSinceVersion2.put(level, (nbWon != null ? nbWon : 0) + 1);
                        break;
                    }
                }
            }
            manager._nbBingos += result.getBingos();
            // Because of >=, on a tie a later record's word replaces the earlier one, so the word
            // kept comes from the last tied record in result order.
            if (result.getBestMoveScore() >= manager._bestMoveScore) {
                manager._bestMoveWord = result.getBestMoveWord();
                manager._bestMoveScore = result.getBestMoveScore();
            }
        }

        localRealm.close();
        return manager;
    }

    /**
     * Opens the device-only database, runs the clearing steps in a transaction, closes it, then
     * passes the same config to Realm.compactRealm. Failures are recorded, not thrown.
     */
    public static void wipeLocalRealm(Context context) {

        try {
            CrashLogger.logMessage(Log.INFO, "CW_RealmUtils", "Wipe Realm db (local) clean");

            RealmConfiguration realmConfig = new RealmConfiguration.Builder().name(context.getString(R.string.realm_local_device_only_name)).build();
            Realm realmDB = Realm.getInstance(realmConfig);

            realmDB.beginTransaction();
            realmDB.delete(GameRecord.class);
            realmDB.commitTransaction();
            realmDB.close();
            // Realm compacts a file only when no instance of that config is open, which is why
            // close() comes first.
            Realm.compactRealm(realmConfig);

        } catch (Throwable throwable) {
            CrashLogger.recordError(throwable);
        }
    }
}
