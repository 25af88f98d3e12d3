package com.quanerex.scrabble.util.achievement;

import android.content.Context;
import android.util.Log;

import com.android.movegenerator.MovePicker;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.quanerex.scrabble.classicwords.R;
import com.quanerex.scrabble.classicwords.StatsManager;
import com.quanerex.scrabble.util.CrashlyticsUtils;
import com.quanerex.scrabble.util.googleplaygamesservices.GoogleApiSingleton;

import java.util.ArrayList;

/**
 * Facility to manage all the achievements
 * Communicate with Google Play Services and the local persistent storage
 */
@SuppressWarnings({"FieldCanBeLocal", "WeakerAccess"})
public class AchievementsManager
{
    public enum CacheType
    {
        SCOREOFWORD, LENGTHOFWORD, GAMELEVEL, SCOREOFGAME, INCREMENT_BINGOS, SET_STEPS_BINGOS
    }

    // NORMAL has no case of its own in winTheGame, so it only unlocks the amateur achievement.
    public enum WinTheGame
    {
        NORMAL, HARD, VERYHARD, EXTREMELYHARD
    }

    //Score of game threshold
    private static final int GAME_SCORE_NICE_GAME = 200;
    private static final int GAME_SCORE_BEAUTIFUL_GAME = 300;
    private static final int GAME_SCORE_WONDERFUL_GAME = 400;
    private static final int GAME_SCORE_IMPRESSIVE_GAME = 600;

    //Score of word threshold
    private static final int WORD_SCORE_NICE_MOVE = 30;
    private static final int WORD_SCORE_BEAUTIFUL_MOVE = 70;
    private static final int WORD_SCORE_WONDERFUL_MOVE = 90;
    private static final int WORD_SCORE_MASTER_PIECE = 120;

    //Size of word threshold
    private static final int WORD_LENGTH_ARTISAN = 6;
    private static final int WORD_LENGTH_BUILDER = 7;
    private static final int WORD_LENGTH_ARCHITECT = 9;
    private static final int WORD_LENGTH_MASTER = 11;

    private AchievementsLocalStore _achievementsInGpg;
    private AchievementsLocalStore _achievementsPendingPushToGpg;

    private int _newlyUnlockedAchievementsCounter = 0;

    private Context _ctx;
    public static final String TAG = "CW_Achievement";

    private static AchievementsManager _instance;

    /** SINGLETON **/
    public static synchronized AchievementsManager getInstance(Context ctx)
    {
        // The first context builds the two stores. Later calls only replace _ctx, which every
        // getString and GoogleApiSingleton lookup uses from then on.
        if (_instance == null)
            _instance = new AchievementsManager(ctx);

        _instance._ctx = ctx;
        return _instance;
    }

    private AchievementsManager(Context ctx)
    {
        // Both fields are always null in a new instance, so each store is built exactly once per
        // singleton.
        if (this._achievementsInGpg == null)
            this._achievementsInGpg = new AchievementsLocalStore(ctx, false);

        if (this._achievementsPendingPushToGpg == null)
            this._achievementsPendingPushToGpg = new AchievementsLocalStore(ctx, true);
    }

    /**
     * Increment an incremental achievement by the given number of steps
     *
     * @param id : the id of the achievement
     * @param step : number of steps to add
     */
    private void incrementAchievement(String id, int step)
    {
        try
        {
            // With no signed-in account the increment is only logged and then dropped. Unlike
            // unlockAchievement, nothing is kept for a later retry.
            if (GoogleApiSingleton.getInstance(this._ctx)._account != null)
            {
                CrashlyticsUtils.log(Log.INFO, TAG, "Increment achievement: " + id);
                GoogleApiSingleton.getInstance(this._ctx).getAchievementsClient().increment(id, step);
            }
            else
                Log.d(TAG, "Achievement cannot be incremented (not signed in)");
        }
        catch (Exception e)
        {
            CrashlyticsUtils.logException(e);
        }
    }

    /**
     * Set the number of steps on a achievement, this can unlock many levels as it can skip thresholds
     *
     * @param id : of the achievement
     * @param count : set to this number in GPG achievement
     */
    private void setStepsOfIncrementalAchievement(String id, int count)
    {
        try
        {
            if (GoogleApiSingleton.getInstance(this._ctx)._account != null)
            {
                CrashlyticsUtils.log(Log.INFO, TAG, "Set achievement absolute value: " + count + "||" + id);
                GoogleApiSingleton.getInstance(this._ctx).getAchievementsClient().setSteps(id, count);
            }
            else
                Log.d(TAG, "Achievement absolute value cannot be set (not signed in)");
        }
        catch (Exception e)
        {
            CrashlyticsUtils.logException(e);
        }
    }

    /**
     * Set all the steps of the achievements associated with the number of bingos as specified
     *
     * @param count : total number of bingos
     */
    private synchronized void setStepsOfBingos(int count)
    {
        // A count of zero or below sends nothing. Otherwise all four bingo achievements get the
        // same absolute total, e.g. 12 bingos sets each to 12, and each achievement's own
        // threshold decides which ones unlock.
        if (count > 0)
        {
            setStepsOfIncrementalAchievement(this._ctx.getString(R.string.achievement_bingo_apprentice), count);
            setStepsOfIncrementalAchievement(this._ctx.getString(R.string.achievement_bingo_artist), count);
            setStepsOfIncrementalAchievement(this._ctx.getString(R.string.achievement_bingo_addict), count);
            setStepsOfIncrementalAchievement(this._ctx.getString(R.string.achievement_bingo_master), count);
        }
    }

    /**
     * Increment incremental achievements that increase at the pace of bingos going on in game
     *
     * @param count : to increment the achievement by
     */
    public synchronized void incrementBingos(int count)
    {
        // Each of the four bingo achievements is incremented by the same count. A count of zero or
        // below sends nothing.
        if (count > 0)
        {
            this.incrementAchievement(this._ctx.getString(R.string.achievement_bingo_apprentice), count);
            this.incrementAchievement(this._ctx.getString(R.string.achievement_bingo_artist), count);
            this.incrementAchievement(this._ctx.getString(R.string.achievement_bingo_addict), count);
            this.incrementAchievement(this._ctx.getString(R.string.achievement_bingo_master), count);
        }
    }

    /**
     * Verify if the local store was initialized from GPG
     *
     * @return True if the local store was initialized
     */
    public boolean isLocalStoreInitialized()
    {
        // The word master id is used as a marker. It is present only after
        // writeGpgAchievementsToLocalStore has stored the standard achievements loaded from GPG.
        return this._achievementsInGpg.contains(this._ctx.getString(R.string.achievement_word_master));
    }

    /**
     * Ensure all achievements from local stats in game are consistent and unlocked, they will "de facto"
     * unlock all of the following achievements (the ones not unlocked yet):
     * - bingo (steps set to the number of bingos)
     * - word length (6, 7, 9, 11)
     * - word score (nice_move, beautiful_move, wonderful_move, master_piece)
     * - game score (nice_game, beautiful_game, wonderful_game, impressive_game)
     * - victories (at all levels)
     *
     * @param stats : the local stats included in the app storage.
     */
    public synchronized void keepDataConsistencyWithOnlineStats(StatsManager stats)
    {
        // The stored best values are run through the same threshold checks as live play. For
        // example, a best move of 95 points unlocks nice, beautiful and wonderful move, but not
        // master piece.
        this.scoreOfWord(stats._bestMoveScore);
        // An empty best word has length 0, which unlocks nothing.
        this.lengthOfWord(stats._bestMoveWord.length());
        this.scoreOfGame(stats._bestScore);

        // Absolute steps are used here instead of increments, so running this sync again does not
        // count the same bingos twice.
        this.setStepsOfBingos(stats._nbBingos);

        if (stats._nbGamesWon > 0)
        {
            this.winTheGame(WinTheGame.NORMAL);
        }

        if (stats._nbGamesWonPerLevelSinceVersion2.get(MovePicker.Intelligence.expert) > 0)
        {
            this.winTheGame(WinTheGame.HARD);
        }

        if (stats._nbGamesWonPerLevelSinceVersion2.get(MovePicker.Intelligence.very_expert) > 0)
        {
            this.winTheGame(WinTheGame.VERYHARD);
        }

        if (stats._nbGamesWonPerLevelSinceVersion2.get(MovePicker.Intelligence.god) > 0)
        {
            this.winTheGame(WinTheGame.EXTREMELYHARD);
        }
    }

    /**
     * Unlock achievements related to a word's length
     * Other achievements such as Amateur, Expert are not processed
     *
     * @param size : the size of the word just formed
     */
    public synchronized void lengthOfWord(int size)
    {
        // Each threshold is checked on its own rather than with else-if, so a 9-letter word
        // unlocks artisan, builder and architect in one call.
        if (size >= WORD_LENGTH_ARTISAN)
        {
            this.unlockAchievement(this._ctx.getString(R.string.achievement_word_artisan));
        }

        if (size >= WORD_LENGTH_BUILDER)
        {
            this.unlockAchievement(this._ctx.getString(R.string.achievement_word_builder));
        }

        if (size >= WORD_LENGTH_ARCHITECT)
        {
            this.unlockAchievement(this._ctx.getString(R.string.achievement_word_architect));
        }

        if (size >= WORD_LENGTH_MASTER)
        {
            this.unlockAchievement(this._ctx.getString(R.string.achievement_word_master));
        }
    }

    // This counts only unlocks that the GPG-loaded store recorded as still locked.
    public int getNewlyUnlockedAchievementsCounter()
    {
        return this._newlyUnlockedAchievementsCounter;
    }

    public void resetNewlyUnlockedAchievementsCounter()
    {
        this._newlyUnlockedAchievementsCounter = 0;
    }

    /**
     * Unlock achievements related to a game's score
     * Other achievements such as Victories are not processed
     *
     * @param score : score of the game
     */
    public synchronized void scoreOfGame(int score)
    {
        if (score >= GAME_SCORE_NICE_GAME)
        {
            this.unlockAchievement(this._ctx.getString(R.string.achievement_score_nice_game));
        }

        if (score >= GAME_SCORE_BEAUTIFUL_GAME)
        {
            this.unlockAchievement(this._ctx.getString(R.string.achievement_score_beautiful_game));
        }

        if (score >= GAME_SCORE_WONDERFUL_GAME)
        {
            this.unlockAchievement(this._ctx.getString(R.string.achievement_score_wonderful_game));
        }

        if (score >= GAME_SCORE_IMPRESSIVE_GAME)
        {
            this.unlockAchievement(this._ctx.getString(R.string.achievement_score_impressive_game));
        }
    }

    /**
     * Unlock achievements related to a move's score
     *
     * @param score : score of the word
     */
    public synchronized void scoreOfWord(int score)
    {
        if (score >= WORD_SCORE_NICE_MOVE)
        {
            this.unlockAchievement(this._ctx.getString(R.string.achievement_score_nice_move));
        }

        if (score >= WORD_SCORE_BEAUTIFUL_MOVE)
        {
            this.unlockAchievement(this._ctx.getString(R.string.achievement_score_beautiful_move));
        }

        if (score >= WORD_SCORE_WONDERFUL_MOVE)
        {
            this.unlockAchievement(this._ctx.getString(R.string.achievement_score_wonderful_move));
        }

        if (score >= WORD_SCORE_MASTER_PIECE)
        {
            this.unlockAchievement(this._ctx.getString(R.string.achievement_score_master_piece));
        }
    }

    /**
     * Consume the stored pending achievements and try to unlock them all
     */
    public void unlockPendingAchievements()
    {
        CrashlyticsUtils.log(Log.DEBUG, TAG, "[Achievements-Pending] Start to consume the stored achievements");
        // The ids are copied before the store is cleared. Any unlock in the loop that fails again
        // is written back into the emptied store and survives for the next attempt.
        ArrayList<String> pendingIds = this._achievementsPendingPushToGpg.getAllAchievementsIds();
        this._achievementsPendingPushToGpg.clear();
        for (String id : pendingIds)
        {
            // Only two characters of the id are logged.
            Log.d(TAG, "unlockPendingAchievements: try to unlock " + id.substring(16, 18));
            unlockAchievement(id);
        }
    }

    /**
     * Win the Game, including the level the game was won
     *
     * @param level : the level at which the game was won
     */
    public synchronized void winTheGame(WinTheGame level)
    {
        // Every win unlocks amateur first. The switch then adds at most one higher level.
        this.unlockAchievement(this._ctx.getString(R.string.achievement_level_amateur));

        switch (level)
        {
            case HARD:
                this.unlockAchievement(this._ctx.getString(R.string.achievement_level_expert));
                break;
            case VERYHARD:
                this.unlockAchievement(this._ctx.getString(R.string.achievement_level_champion));
                break;
            case EXTREMELYHARD:
                this.unlockAchievement(this._ctx.getString(R.string.achievement_level_vertuoso));
                break;
        }
    }

    /**
     * This method loads asynchronously the achievements from GPG, and store the value in the local store
     */
    public void writeGpgAchievementsToLocalStore()
    {
        Log.d(TAG, "[Achievement] writeGpgAchievementsToLocalStore, start async load.");
        try
        {
            // load(false) does not force a reload, so the service may answer from its cached data.
            GoogleApiSingleton.getInstance(this._ctx).getAchievementsClient().load(false).addOnCompleteListener(task -> {
                if (task.isSuccessful())
                {
                    try
                    {
                        Log.d(TAG, "[Achievement] writeGpgAchievementsToLocalStore: load SUCCESS.");
                        AchievementBuffer achievementBuffer = task.getResult().get();
                        for (Achievement achievement : achievementBuffer)
                        {
                            // only standard achievements are stored
                            if (achievement.getType() == Achievement.TYPE_STANDARD)
                            {
                                // The stored value means "locked": true for any state other than
                                // unlocked, and false once unlocked.
                                if (achievement.getState() != Achievement.STATE_UNLOCKED)
                                {
                                    this._achievementsInGpg.storeStandardAchievement(achievement.getAchievementId(), true);
                                }
                                else
                                {
                                    this._achievementsInGpg.storeStandardAchievement(achievement.getAchievementId(), false);
                                }
                            }
                        }
                        achievementBuffer.release();
                    }
                    catch (Exception e)
                    {
                        //The app will not know the achievements local states
                        CrashlyticsUtils.logException(e);
                    }
                }
                else
                {
                    Log.d(TAG, "[Achievement] writeGpgAchievementsToLocalStore: load FAILED.");
                }
            });
        }
        catch (Exception e)
        {
            //The app will not know the achievements local states
            CrashlyticsUtils.logException(e);
        }
    }

    /**
     * Unlock the Achievement by its id
     *
     * @param id : of the achievement
     */
    private void unlockAchievement(String id)
    {
        boolean unlocked = false;
        try
        {
            if (GoogleApiSingleton.getInstance(this._ctx)._account != null)
            {
                CrashlyticsUtils.log(Log.INFO, TAG, "Unlock achievement (maybe already unlocked): " + id);
                // The unlock request is only issued here. Its result is not awaited, and unlocked
                // becomes true even if the service later rejects it.
                GoogleApiSingleton.getInstance(this._ctx).getAchievementsClient().unlock(id);

                //Check if this achievement wasn't unlocked yet, if this
                //is a new achievement, set the counter up
                if (this.isLocalStoreInitialized() && this._achievementsInGpg.isAchievementLocked(id))
                {
                    CrashlyticsUtils.log(Log.INFO, TAG, "NEW achievement! " + id);
                    this._newlyUnlockedAchievementsCounter++;
                }
                unlocked = true;
            }
            else
                Log.d(TAG, "Achievement cannot be unlocked (not signed in)");
        }
        catch (Exception e)
        {
            CrashlyticsUtils.logException(e);
        }
        finally
        {
            //Keep the achievement to push it to GPG later
            if (!unlocked)
            {
                CrashlyticsUtils.log(Log.INFO, TAG, "Achievement could not be unlocked in GPG: store it for later: " + id);
                this._achievementsPendingPushToGpg.storeStandardAchievement(id, true);
            }
        }
    }
}
