/*
 * Turns game statistics and play events into Google Play Games (GPG) achievement calls, keeping
 * two local preference stores alongside. Score, word-length and level checks map thresholds to
 * string resources that hold achievement ids, and send their unlocks through unlockAchievement. An
 * unlock that fails or happens while signed out is saved in the pending store, and
 * unlockPendingAchievements replays it once the player is signed in. syncFromGpg fills the
 * standard store with each standard achievement's state, where true means still locked, and
 * unlockAchievement uses that to count newly earned achievements into unlockCount until
 * resetUnlockCount. Increments and step settings are skipped when signed out.
 */
package achievements;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.StatsManager;

import app.scrabble.ComputerPlayer;

import app.sync.GoogleGamesManager;

import app.support.CrashLogger;

import java.util.ArrayList;

/**
 * Manage achievements of the game.
 *
 * Achievements that cannot be unlocked in GPG (no signed-in session, or an error) are stored
 * locally as pending achievements, and are unlocked in GPG later.
 */
public class AchievementManager {

    /**
     * Difficulty tiers for unlockLevelAchievements; each tier above NORMAL adds one achievement on
     * top of the amateur one.
     */
    public enum Level {
        NORMAL, HARD, VERYHARD, EXTREMELYHARD
    }

    /**
     * Replaced on every getInstance call; used to reach the games manager and to resolve the
     * word-master id in hasWordMaster.
     */
    private Context context;

    /**
     * Counts achievements newly earned since the last resetUnlockCount; it only grows while
     * hasWordMaster is true, see unlockAchievement.
     */
    private int unlockCount = 0;
    /**
     * Maps achievement id to a flag written by syncFromGpg: true while the achievement is locked
     * in GPG, false once it is unlocked.
     */
    private AchievementPrefs standardPrefs;
    // Achievements that could not be unlocked in GPG
    private AchievementPrefs pendingPrefs;
    private static AchievementManager instance;

    /**
     * The preference files are opened with the context of the first getInstance call; later
     * contexts do not rebind them.
     */
    private AchievementManager(Context context) {
        if (standardPrefs == null) {
            standardPrefs = new AchievementPrefs(context, false);
        }

        if (pendingPrefs == null) {
            pendingPrefs = new AchievementPrefs(context, true);
        }
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; each call still swaps
     * in the caller's context.
     */
    public synchronized  static AchievementManager getInstance(Context context) {
        if (instance == null) {
            instance = new AchievementManager(context);
        }
        instance.context = context;
        return instance;
    }

    /*
    This method will:
    - unlock an achievement in GPG if the user is logged in, using its GPG achievement ID as a key
    - otherwise saves the achievement locally for later consumption, using its GPG achievement ID as a key
    It also increments the unlock counter when hasWordMaster is true and the local store marks the achievement as not yet unlocked.
     */
    private void unlockAchievement(Activity activity, String gpgId, String localAchievementId) {
        // Set only after the GPG unlock call returns, so the finally block stores the id as
        // pending both when signed out and when any exception is thrown.
        boolean unlocked = false;
        try {
            if (GoogleGamesManager.getInstance(context).isSignedIn()) {
                CrashLogger.logMessage(Log.INFO, "CW_Achievement", "Unlock achievement (maybe already unlocked): " + localAchievementId + " - " + gpgId);
                GoogleGamesManager.getInstance(context).getAchievementsClient(activity).unlock(gpgId);

                // hasWordMaster is true only after syncFromGpg has stored the word-master id; a
                // true flag means GPG last reported this achievement as locked, so it is counted
                // once and flipped to false so that a repeat unlock of the same id is not counted
                // again.
                if (hasWordMaster() && standardPrefs.getBoolean(gpgId)) {
                    CrashLogger.logMessage(Log.INFO, "CW_Achievement", "NEW achievement! " + localAchievementId);
                    unlockCount++;
                    standardPrefs.putBoolean(gpgId, false);
                }
                unlocked = true;
            }
        } catch (Exception e) {
            CrashLogger.recordError(e);
        } finally {
            /* Not unlocked in GPG: keep it for later. */
            if (!unlocked) {
                CrashLogger.logMessage(Log.INFO, "CW_Achievement", "Achievement could not be unlocked in GPG: store it for later: " + gpgId);
                pendingPrefs.putBoolean(gpgId, true);
            }
        }
    }

    /**
     * Unlike unlockAchievement, nothing is kept for later when signed out or on failure, so the
     * increment is lost in those cases.
     */
    private void incrementAchievement(Activity activity, int resource, int delta) {
        if (!GoogleGamesManager.getInstance(context).isSignedIn()) {
            return;
        }

        try {
            String id = activity.getString(resource);
            CrashLogger.logMessage(Log.INFO, "CW_Achievement", "Increment achievement: " + activity.getResources().getResourceEntryName(resource) + " - " + id);
            GoogleGamesManager.getInstance(context).getAchievementsClient(activity).increment(id, delta);
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    public int getUnlockCount() {
        return unlockCount;
    }

    /**
     * Adds the same count to all four bingo achievements; a count of zero or less is ignored.
     * Example: 3 bingos in a game sends an increment of 3 to each one.
     */
    public synchronized void incrementBingo(Activity activity, int bingos) {
        if (bingos > 0) {
            incrementAchievement(activity, R.string.achievement_bingo_apprentice, bingos);
            incrementAchievement(activity, R.string.achievement_bingo_artist, bingos);
            incrementAchievement(activity, R.string.achievement_bingo_addict, bingos);
            incrementAchievement(activity, R.string.achievement_bingo_master, bingos);
        }
    }

    public boolean hasWordMaster() {
        return standardPrefs.contains(context.getString(R.string.achievement_word_master));
    }

    /**
     * Re-applies the best-ever statistics, and bingo progress goes through absolute steps, so
     * repeated calls don't add up. A win at any level unlocks amateur; expert, very_expert and god
     * wins add the expert, champion and vertuoso achievements.
     */
    public synchronized void checkGameStats(Activity activity, StatsManager stats) {
        checkMoveScore(activity, stats._bestMoveScore);
        checkWordLength(activity, stats._bestMoveWord.length());
        checkGameScore(activity, stats._bestScore);
        setBingoSteps(activity, stats._nbBingos);
        if (stats._nbGamesWon > 0) {
            unlockLevelAchievements(activity, Level.NORMAL);
        }
        if (stats._nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.expert) > 0) {
            unlockLevelAchievements(activity, Level.HARD);
        }
        if (stats._nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.very_expert) > 0) {
            unlockLevelAchievements(activity, Level.VERYHARD);
        }
        if (stats._nbGamesWonPerLevelSinceVersion2.get(ComputerPlayer.Difficulty.god) > 0) {
            unlockLevelAchievements(activity, Level.EXTREMELYHARD);
        }
    }

    /*
    Sets the steps of the BINGO achievements to the total number of BINGOs
     */
    private synchronized void setBingoSteps(Activity activity, int bingo) {
        // Uses setSteps with the lifetime total, so calling it after incrementBingo does not count
        // the same bingos twice.
        if (bingo > 0) {
            setSteps(activity, R.string.achievement_bingo_apprentice, bingo);
            setSteps(activity, R.string.achievement_bingo_artist, bingo);
            setSteps(activity, R.string.achievement_bingo_addict, bingo);
            setSteps(activity, R.string.achievement_bingo_master, bingo);
        }
    }

    public synchronized void checkWordLength(Activity activity, int maxWordLength) {
        // Thresholds are cumulative: a longest word of 10 letters passes 6, 7 and 9, unlocking
        // artisan, builder and architect but not master.
        if (maxWordLength >= 6) {
            unlockByResource(activity, R.string.achievement_word_artisan);
        }
        if (maxWordLength >= 7) {
            unlockByResource(activity, R.string.achievement_word_builder);
        }
        if (maxWordLength >= 9) {
            unlockByResource(activity, R.string.achievement_word_architect);
        }
        if (maxWordLength >= 11) {
            unlockByResource(activity, R.string.achievement_word_master);
        }
    }

    public void resetUnlockCount() {
        unlockCount = 0;
    }

    public synchronized void checkGameScore(Activity activity, int maxGameScore) {
        // Example: a best game of 450 unlocks nice, beautiful and wonderful game; impressive needs
        // 600.
        if (maxGameScore >= 200) {
            unlockByResource(activity, R.string.achievement_score_nice_game);
        }
        if (maxGameScore >= 300) {
            unlockByResource(activity, R.string.achievement_score_beautiful_game);
        }
        if (maxGameScore >= 400) {
            unlockByResource(activity, R.string.achievement_score_wonderful_game);
        }
        if (maxGameScore >= 600) {
            unlockByResource(activity, R.string.achievement_score_impressive_game);
        }
    }

    public synchronized void checkMoveScore(Activity activity, int maxMoveScore) {
        // Example: a best move of 75 unlocks nice and beautiful move; wonderful needs 90 and
        // master piece 120.
        if (maxMoveScore >= 30) {
            unlockByResource(activity, R.string.achievement_score_nice_move);
        }
        if (maxMoveScore >= 70) {
            unlockByResource(activity, R.string.achievement_score_beautiful_move);
        }
        if (maxMoveScore >= 90) {
            unlockByResource(activity, R.string.achievement_score_wonderful_move);
        }
        if (maxMoveScore >= 120) {
            unlockByResource(activity, R.string.achievement_score_master_piece);
        }
    }

    /*
    Unlocks all the pending achievements that were not possible to unlock in GPG (lack of active
    authenticated session, or failure)
     */
    public void unlockPendingAchievements(Activity activity) {
        // When signed out, the pending store is left untouched for a later call.
        if (!GoogleGamesManager.getInstance(context).isSignedIn()) {
            return;
        }

        CrashLogger.logMessage(Log.DEBUG, "CW_Achievement", "[Achievements-Pending] Start to consume the stored achievements");
        ArrayList<String> keys = pendingPrefs.getAllKeys();
        // Cleared before the replay so that ids which fail again, and are re-stored by
        // unlockAchievement's finally block, survive; clearing afterwards would drop them.
        pendingPrefs.clearAll();
        for (String key : keys) {
            // Logs only two characters of the id when it is at least 18 characters long.
            Log.d("CW_Achievement", "unlockPendingAchievements: try to unlock "+(key.length() >= 18 ? key.substring(16, 18) : key));
            // The resource entry name is not known here, so a placeholder is logged in its place.
            unlockAchievement(activity, key, "?");
        }
    }

    public synchronized void unlockLevelAchievements(Activity activity, Level level) {
        // Every level unlocks amateur plus at most one more; a higher level does not unlock the
        // tiers between, which checkGameStats covers by checking each level.
        unlockByResource(activity, R.string.achievement_level_amateur);
        switch (level) {
            case NORMAL:
                break;
            case HARD:
                unlockByResource(activity, R.string.achievement_level_expert);
                break;
            case VERYHARD:
                unlockByResource(activity, R.string.achievement_level_champion);
                break;
            case EXTREMELYHARD:
                unlockByResource(activity, R.string.achievement_level_vertuoso);
                break;
        }
    }

    private void unlockByResource(Activity activity, int resource) {
        // The resolved string is the GPG id; the resource entry name is used only in log messages.
        unlockAchievement(activity, activity.getString(resource), activity.getResources().getResourceEntryName(resource));
    }

    /*
    Synchronize locally the GPG state of the standard achievements: an unlocked achievement is
    stored as false, any other as true.
     */
    public void syncFromGpg(Activity activity) {
        if (!GoogleGamesManager.getInstance(context).isSignedIn()) {
            return;
        }
        Log.d("CW_Achievement", "[Achievement] syncFromGpg, start async load.");
        try {
            // load runs asynchronously, so the standard store is updated later in the listener,
            // not before this method returns; false does not force a reload.
            GoogleGamesManager.getInstance(context).getAchievementsClient(activity).load(false).addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    try {
                        Log.d("CW_Achievement", "[Achievement] syncFromGpg: load SUCCESS.");
                        AnnotatedData<AchievementBuffer> dataSet = task.getResult();
                        AchievementBuffer buffer = dataSet.get();
                        for (Achievement achievement : buffer) {
                            // Only standard achievements are recorded; incremental ones are
                            // skipped.
                            if (achievement.getType() != Achievement.TYPE_STANDARD) {
                                continue;
                            }
                            if (achievement.getState() != Achievement.STATE_UNLOCKED) {
                                standardPrefs.putBoolean(achievement.getAchievementId(), true);
                            } else {
                                standardPrefs.putBoolean(achievement.getAchievementId(), false);
                            }
                        }
                        // Releases the buffer's data once every achievement has been read.
                        buffer.release();
                    } catch (Exception e) {
                        CrashLogger.recordError(e);
                    }
                } else {
                    Log.d("CW_Achievement", "[Achievement] syncFromGpg: load FAILED.");
                }
            });
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /*
    Set steps to an achievement
     */
    private void setSteps(Activity activity, int resource, int steps) {
        // As with increments, no pending copy is kept when signed out.
        if (!GoogleGamesManager.getInstance(context).isSignedIn()) {
            return;
        }

        try {
            String id = activity.getString(resource);
            CrashLogger.logMessage(Log.INFO, "CW_Achievement", "Set achievement absolute value: " + steps + "||" + activity.getResources().getResourceEntryName(resource) + " - " + id);
            GoogleGamesManager.getInstance(context).getAchievementsClient(activity).setSteps(id, steps);
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }
}
