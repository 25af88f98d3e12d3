/*
 * Reads game records from the two named Realm databases, one device-only and one online, to
 * summarise, rebuild or check stats. Each helper opens its own Realm instance by name and closes
 * it after reading. The recap, wipe and compare helpers catch errors and pass them to
 * CrashlyticsUtils. The recap and getStatsFromGamesRecords build their totals with the same
 * per-record loop.
 */
package com.quanerex.scrabble.util.gamehistory;

import android.content.Context;
import android.util.Log;

import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.StatsManager;
import com.quanerex.scrabble.util.CrashlyticsUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.Locale;

public class RealmGamesUtils {
    private static final String TAG = "CW_RealmUtils";

    public static String getGamesRecapAsString(Context context) {
        // The prefix is set before the try, so a failure still returns the text gathered so far.
        String recap = "RLocal |";
        try {
            String localName = context.getString(R.string.realm_local_device_only_name);
            recap += getGamesRecapAsString(localName);

            String onlineName = context.getString(R.string.realm_local_online_name);
            recap += "\n| RCloud |" + getGamesRecapAsString(onlineName);
        } catch (Throwable e) {
            CrashlyticsUtils.logException(e);
        }
        return recap;
    }

    public static StatsManager getStatsFromGamesRecords(Context context, String realmName) {
        // Starts from reset stats so that every total comes only from the records.
        StatsManager statsManager = new StatsManager(context, true);
        statsManager.resetStats();

        Realm realm = Realm.getInstance(new RealmConfiguration.Builder()
                .name(realmName)
                .build());

        RealmResults<GameRecord> games = realm.where(GameRecord.class).findAll();
        for (GameRecord record : games) {
            statsManager._sumOfAllMoves += record.getPlayerScore();
            statsManager._moveCounter += record.getPlayerMoveCount();
            statsManager._bestScore = Math.max(statsManager._bestScore, record.getPlayerScore());
            statsManager._nbGamesPlayed++;
            if(record.getPlayerWin()) {
                statsManager._nbGamesWon++;
            }
            statsManager._nbBingos += record.getPlayerNbBingos();
            // Because the test is >=, a tie keeps the later record's word; with two records both
            // at 50, the second one's word wins.
            if(record.getPlayerBestWordScore() >= statsManager._bestMoveScore) {
                statsManager._bestMoveWord = record.getPlayerBestWord();
                statsManager._bestMoveScore = record.getPlayerBestWordScore();
            }
        }

        // Closed only after the loop, since the results can be read only while the Realm is open.
        realm.close();

        return statsManager;
    }

    public static void wipeRealmDeviceOnlyDatabase(Context context) {
        try {
            CrashlyticsUtils.log(Log.INFO, TAG, "Wipe Realm db (local) clean");
            RealmConfiguration configuration = new RealmConfiguration.Builder()
                    .name(context.getString(R.string.realm_local_device_only_name))
                    .build();
            Realm realm = Realm.getInstance(configuration);
            // Realm only allows deletion inside a write transaction.
            realm.beginTransaction();
            realm.delete(GameRecord.class);
            realm.commitTransaction();
            realm.close();

            // Compaction runs after close because Realm compacts only when no instance is open.
            Realm.compactRealm(configuration); // for compaction

        } catch (Throwable e) {
            CrashlyticsUtils.logException(e);
        }
    }

    /**
     * Compares the game count saved in preferences with the number of records. A mismatch is only
     * logged, and nothing is changed.
     */
    public static void compareNbOfGames(Context context, boolean deviceOnly) {
        StatsManager statsManager = new StatsManager(context, deviceOnly);
        statsManager.restoreRawStatsFromPrefs();

        try {
            Realm localRealm;
            if(deviceOnly) {
                localRealm = Realm.getInstance(
                        new RealmConfiguration.Builder()
                                .name(context.getString(R.string.realm_local_device_only_name))
                                .build());
            } else {
                localRealm = Realm.getInstance(
                        new RealmConfiguration.Builder()
                                .name(context.getString(R.string.realm_local_online_name))
                                .build());
            }

            RealmResults<GameRecord> results = localRealm.where(GameRecord.class).findAll();
            if(statsManager._nbGamesPlayed != results.size()) {
                CrashlyticsUtils.log(Log.WARN, TAG,
                        String.format(Locale.ENGLISH, "Discrepancy! (deviceOnly=%s). STATS games=%d but REALM games=%d",
                                deviceOnly, statsManager._nbGamesPlayed, results.size()));
            }
            localRealm.close();
        } catch (Throwable e) {
            CrashlyticsUtils.logException(e);
        }
    }

    private static String getGamesRecapAsString(String realmName) {
        int totalScore = 0;
        int bestScore = 0;
        int nbWordsPlayed = 0;
        int nbPlayed = 0;
        int nbWon = 0;
        int nbBingos = 0;
        int bestWord = 0;

        Realm localRealm = Realm.getInstance(
                new RealmConfiguration.Builder()
                        .name(realmName)
                        .build());

        RealmResults<GameRecord> results = localRealm.where(GameRecord.class).findAll();

        for (GameRecord record : results) {
            totalScore += record.getPlayerScore();
            bestScore = Math.max(bestScore, record.getPlayerScore());
            nbWordsPlayed += record.getPlayerMoveCount();
            nbPlayed++;
            if(record.getPlayerWin()) {
                nbWon++;
            }
            nbBingos += record.getPlayerNbBingos();
            // Only the best word score is tracked here, not the word itself.
            if(record.getPlayerBestWordScore() >= bestWord) {
                bestWord = record.getPlayerBestWordScore();
            }
        }

        localRealm.close();

        String averageStr;
        // Example: a total of 300 over 12 words gives "25.00". With no words played, "-" is used,
        // which avoids dividing by zero.
        if(nbWordsPlayed > 0) {
            float average = totalScore/(float) nbWordsPlayed;
            averageStr = String.format(Locale.ENGLISH, "%.2f", average);
        } else {
            averageStr = "-";
        }

        // Example output: "won/played:3/5 | avg:25.00 | bingos:2 | best: 80/420".
        return String.format(Locale.ENGLISH, "won/played:%d/%d | avg:%s | bingos:%d | best: %d/%d",
                nbWon, nbPlayed, averageStr, nbBingos, bestWord, bestScore);
    }

}
