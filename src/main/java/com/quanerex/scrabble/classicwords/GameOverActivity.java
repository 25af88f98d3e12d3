/*
 * Closes a solo game: onCreate reads the finished game and optional report data from the intent,
 * records the game at most once into both statistics sets and both Realms, fills the result screen
 * from the synced statistics, then fires achievements and reports only when that recording
 * happened. A per-visit id, a monotonic start time and the forced-back flag are kept so that every
 * later log (button, back, going to background) describes the same visit. Leaving always goes
 * through backToWelcome, which raises the welcome screen before any interstitial and then finishes
 * this screen.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.quanerex.ads.AdsUtilities;
import com.quanerex.scrabble.util.MyBaseActivity;

import achievements.AchievementManager;
import app.game.GameRecord;
import app.scrabble.ComputerPlayer;
import app.support.CrashLogger;
import app.support.ScoreSheetDialog;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.Calendar;
import java.util.UUID;

/**
 * End of a solo game: shows who won, both scores and the player's statistics, records the game
 * once (statistics and history), and offers the score sheet of the game.
 */
public class GameOverActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = "CW_GameOver";
    // The history's prefs remember the last game recorded, so a game shown again is not counted twice.
    static final String PREFS_HISTORY = "key_history_chart_preferences";
    static final String KEY_LAST_RECORDED_GAME = "key_last_recorded_game";

    /** The finished game; app.support.ScoreSheetDialog checks its sums against it. */
    public GameSource gameResult;
    /**
     * Optional game data carried alongside the result; null when the intent lacks it, which
     * gameKey and the reports allow for.
     */
    private HmlAbTest.GameStats hmlStats;
    /**
     * Optional; when null, logs use an empty game id and no shown-event is sent.
     */
    private EventLogger report;
    private ScoreSheetDialog scoreSheet;
    /**
     * Random per showing, so the shown, action and background logs of one visit can be joined.
     */
    private String visitId;
    /**
     * Taken from elapsedRealtime, which is monotonic, so a clock change cannot skew the time on
     * screen.
     */
    private long shownAt;
    /**
     * Read once in onCreate so the logs and the back behaviour agree for the whole visit.
     */
    private boolean forcedBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_over);
        Intent intent = getIntent();
        gameResult = (GameSource) intent.getSerializableExtra("intent_key_game_over_data");
        hmlStats = (HmlAbTest.GameStats) intent.getSerializableExtra("intent_key_hml_game_stats");
        report = (EventLogger) intent.getSerializableExtra("intent_key_game_report");
        // Without a result the screen closes at once; the other handlers check gameResult for null
        // because of this path.
        if (gameResult == null) {
            finish();
            return;
        }
        // Short-circuit: on recreation (savedInstanceState not null) nothing is recorded, and
        // recordGameOnce itself refuses a game whose key was stored last.
        boolean recorded = savedInstanceState == null && recordGameOnce();

        // The synced statistics are read after recording, so the figures shown already include
        // this game.
        StatsManager stats = new StatsManager(this, false);
        stats.restoreRawStatsFromPrefs();
        showResult(stats);

        visitId = UUID.randomUUID().toString();
        shownAt = SystemClock.elapsedRealtime();
        forcedBack = EventLogger.isForceInterstitialOnBack();
        if (report != null) {
            report.setGameOverShown(visitId, AdsUtilities.isInterstitialReady(), forcedBack);
        }
        // Achievements and reports follow only a fresh recording, so a recreated or reshown screen
        // never sends them twice.
        if (recorded) {
            AchievementManager achievementManager = AchievementManager.getInstance(getApplicationContext());
            achievementManager.checkGameScore(this, gameResult.getPlayerScore());
            if (gameResult.isWon()) {
                ComputerPlayer.Difficulty level = gameResult.getDifficulty();
                // god maps to EXTREMELYHARD, very_expert to VERYHARD, expert to HARD; any other
                // level, including null, falls through to NORMAL.
                achievementManager.unlockLevelAchievements(this, level == ComputerPlayer.Difficulty.god ? AchievementManager.Level.EXTREMELYHARD
                        : level == ComputerPlayer.Difficulty.very_expert ? AchievementManager.Level.VERYHARD
                        : level == ComputerPlayer.Difficulty.expert ? AchievementManager.Level.HARD : AchievementManager.Level.NORMAL);
            }
            achievementManager.checkGameStats(this, stats);
            EventLogger.reportGameEnd(this, report, gameResult);
            HmlAbTest.reportGame(this, gameResult, hmlStats, stats);
        }
        // Logged on every showing, unlike the reports above; a missing difficulty is sent as -1.
        EventLogger.logGameOverShown(this, gameResult.isWon(),
                gameResult.getDifficulty() != null ? gameResult.getDifficulty().ordinal() : -1);

        findViewById(R.id.game_over_btn_score_sheet).setOnClickListener(this);
        findViewById(R.id.game_over_btn_menu).setOnClickListener(this);
    }

    private void showResult(StatsManager stats) {
        String player = getString(R.string.player_name);
        String droid = getString(R.string.droid_name);
        int playerScore = gameResult.getPlayerScore();
        int droidScore = gameResult.getDroidScore();
        TextView title = findViewById(R.id.game_over_title);
        if (gameResult.isWon()) {
            title.setText(R.string.game_over_title_won);
            title.setTextColor(getResources().getColor(R.color.game_over_won));
        } else if (playerScore == droidScore) {
            title.setText(R.string.game_over_title_draw);
        } else {
            title.setText(getString(R.string.game_over_title_lost, droid));
            title.setTextColor(getResources().getColor(R.color.game_over_lost));
        }
        ((TextView) findViewById(R.id.game_over_player_score)).setText(getString(R.string.game_over_score, player, playerScore));
        ((TextView) findViewById(R.id.game_over_droid_score)).setText(getString(R.string.game_over_score, droid, droidScore));
        ((TextView) findViewById(R.id.game_over_victories)).setText(stats.getVictories());
        ((TextView) findViewById(R.id.game_over_avg_score_per_move)).setText(stats.getAvgScorePerMove());
        ((TextView) findViewById(R.id.game_over_best_score)).setText(stats.getBestScore());
        ((TextView) findViewById(R.id.game_over_best_move)).setText(stats.getBestMoveScoreAndWord());
        ((TextView) findViewById(R.id.game_over_bingos)).setText(stats.getNbBingos());
    }

    private String gameKey() {
        String id = report != null ? report.gameId : null;
        // The report's id wins; the second source is used only when it is null or empty.
        if ((id == null || id.isEmpty()) && hmlStats != null) {
            id = hmlStats.gameId;
        }
        // Scores and the move count are appended so one id can still tell games apart, e.g. id g1,
        // 350 to 298 in 12 moves gives g1|350|298|12; with no id at all the key starts with null|.
        return id + "|" + gameResult.getPlayerScore() + "|" + gameResult.getDroidScore() + "|" + gameResult.getPlayerMoveCount();
    }

    /**
     * Adds the game to the device-only and the synced statistics and writes its record to the
     * device-only and the online Realms, unless this game was recorded already.
     * @return true if the game was recorded now
     */
    boolean recordGameOnce() {
        SharedPreferences prefs = getSharedPreferences(PREFS_HISTORY, MODE_PRIVATE);
        String key = gameKey();
        // Only the most recently recorded key is kept, so this test catches a repeat of the latest
        // game alone.
        if (key.equals(prefs.getString(KEY_LAST_RECORDED_GAME, null))) {
            return false;
        }
        // Stored before any writing, so a game whose later steps fail still counts as recorded on
        // the next attempt.
        prefs.edit().putString(KEY_LAST_RECORDED_GAME, key).apply();

        boolean won = gameResult.isWon();
        String bestWord = gameResult.getBestWord() != null ? gameResult.getBestWord() : "";
        StatsManager.initializeLocalOfflineDeviceStatsIfNeeded(this);
        // First the device-only set, then the synced set, each restored from its prefs before this
        // game is added.
        for (boolean deviceOnly : new boolean[]{true, false}) {
            StatsManager stats = new StatsManager(this, deviceOnly);
            stats.restoreRawStatsFromPrefs();
            stats.updateGlobalRawStatsFromStatsOfLastGameAndSave(won, gameResult.getPlayerScore(),
                    (byte) gameResult.getPlayerMoveCount(), (byte) gameResult.getPlayerBingos(),
                    gameResult.getBestScore(), bestWord, gameResult.getDifficulty());
        }

        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        GameRecord record = new GameRecord(newGameId(now));
        record.setScore(gameResult.getPlayerScore());
        record.setPlayer1(DictionarySpinnerAdapter.dictionaryFiles[gameResult.getDictId()]);
        record.setPlayer2(gameResult.getDifficulty().name());
        record.setStartedFirst(gameResult.hasPlayerStarted());
        record.setWon(won);
        record.setMoves((byte) gameResult.getPlayerMoveCount());
        record.setBingos((byte) gameResult.getPlayerBingos());
        record.setBestMoveScore(gameResult.getBestScore());
        record.setBestMoveWord(bestWord);
        record.setDate(now);
        // year, month, week and day: the copy constructor pairs them with lastScore, bonus, turns and round
        record.setLastScore(calendar.get(Calendar.YEAR));
        // Calendar months count from 0, so the stored month runs 1 to 12, as the chart expects.
        record.setBonus(calendar.get(Calendar.MONTH) + 1);
        record.setTurns(calendar.get(Calendar.WEEK_OF_YEAR));
        record.setRound(calendar.get(Calendar.DAY_OF_MONTH));
        // The same record object goes to both Realms, so both hold the same game id.
        writeRecord(R.string.realm_local_device_only_name, record);
        writeRecord(R.string.realm_local_online_name, record);
        return true;
    }

    /** The completion time in seconds, moved past the newest record so that no record is replaced. */
    private int newGameId(long now) {
        // Starts from the completion time in whole seconds, then rises above every id already in
        // the device-only Realm: with now/1000 at 1000 and a stored id of 1005 the result is 1006.
        int id = (int) (now / 1000);
        try (Realm realm = Realm.getInstance(new RealmConfiguration.Builder()
                .name(getString(R.string.realm_local_device_only_name)).build())) {
            for (GameRecord game : realm.where(GameRecord.class).findAll()) {
                id = Math.max(id, game.getGameIdValue() + 1);
            }
        } catch (Throwable throwable) {
            CrashLogger.recordError(throwable);
        }
        return id;
    }

    private void writeRecord(int realmName, GameRecord record) {
        try {
            Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name(getString(realmName)).build());
            try {
                realm.beginTransaction();
                // Inserts the record, or overwrites a stored one with the same id.
                realm.copyToRealmOrUpdate(record);
                realm.commitTransaction();
            } finally {
                realm.close();
            }
        } catch (Throwable throwable) {
            CrashLogger.recordError(throwable);
        }
    }

    private long secondsOnScreen() {
        // Integer division drops the remainder: 2999 ms counts as 2 seconds.
        return (SystemClock.elapsedRealtime() - shownAt) / 1000;
    }

    private void logAction(String action) {
        EventLogger.logGameOverAction(this, report != null ? report.gameId : "", visitId, action,
                secondsOnScreen(), AdsUtilities.isInterstitialReady(), forcedBack, gameResult.isWon());
    }

    @Override
    public void onClick(View view) {
        // The dialog is built on first use, kept for later clicks and released in onDestroy.
        if (view.getId() == R.id.game_over_btn_score_sheet) {
            logAction("score_sheet");
            if (scoreSheet == null) {
                scoreSheet = new ScoreSheetDialog(this);
            }
            scoreSheet.show(gameResult.getDroidMoves(), gameResult.getPlayerMoves(), gameResult.hasPlayerStarted());
        } else if (view.getId() == R.id.game_over_btn_menu) {
            // The menu button never shows an interstitial; only the back key can, when forcedBack
            // is set.
            logAction("menu");
            backToWelcome();
        }
    }

    @Override
    public void onBackPressed() {
        // Guards the early-finish path of onCreate, where no visit was set up.
        if (gameResult != null) {
            logAction("back");
        }
        backToWelcome(forcedBack);
    }

    private void backToWelcome() {
        backToWelcome(false);
    }

    /** The welcome screen is started first, so that an interstitial ends up above it. */
    private void backToWelcome(boolean showInterstitial) {
        // CLEAR_TOP drops the activities above an existing welcome screen in the task.
        startActivity(new Intent(this, WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        if (showInterstitial) {
            AdsUtilities.showInterstitial(this, "game_over_back");
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop while not finishing means the user left the screen without closing it, so that
        // time is logged as going to background.
        if (gameResult != null && !isFinishing()) {
            EventLogger.logGameOverBackground(this, report != null ? report.gameId : "", visitId, secondsOnScreen());
        }
    }

    @Override
    protected void onDestroy() {
        if (scoreSheet != null) {
            scoreSheet.release();
        }
        super.onDestroy();
    }
}
