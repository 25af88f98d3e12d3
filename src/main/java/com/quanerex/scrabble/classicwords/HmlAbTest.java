/*
 * Assigns the player to a weighted arm of a remotely configured experiment, keeps that choice in
 * default shared preferences, and reports per-game and per-event results. loadOrAssignArm reads
 * three config keys and falls back to hml_mode when no experiment name is set. It reuses the
 * stored arm when the stored experiment name matches, and otherwise draws one with
 * pickWeightedArm, saves it and reports an "assigned" event. The reporting methods share
 * buildParams and postResults, and post only when the arm is in an experiment and
 * hml_ab_send_results is true. GameStats accumulates rack counts and quality sums that reportGame
 * turns into averages.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import app.scrabble.FloorMode;
import app.scrabble.ComputerPlayer.Difficulty;
import app.scrabble.Move;
import app.scrabble.Move.MoveKind;
import app.definitions.NetworkUtils;
import app.support.CrashLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * A/B test for the Help My Luck models, driven by the Firebase Remote Config parameter
 * {@code hml_ab_experiment}.
 * <p>
 * When {@code hml_ab_experiment} is empty the model comes from {@code hml_mode}. When an
 * experiment is running, the player is randomly assigned once to one of the arms listed in
 * {@code hml_ab_arms} (a comma-separated list of "modelName:weight" pairs), the assignment
 * is persisted, and per-game and per-event results are posted to the analytics endpoint
 * when {@code hml_ab_send_results} is enabled.
 */
public abstract class HmlAbTest {
    // When set, config values are read from this map instead of Remote Config.
    static volatile Map configOverrides;
    // When set, analytics event names are collected here instead of being logged.
    static volatile List pendingEvents;
    // When set, JSON payloads are collected here instead of being posted.
    static volatile List pendingPosts;

    /**
     * Pairs are skipped unless they split into exactly two parts on ':', the name parses as a
     * FloorMode and the weight is a positive integer; the kept name is the mode's canonical label.
     * The pick walks cumulative weights: with weights 30 and 70 the total is 100, so a pick of 29
     * lands on the first arm, and a pick of 45 goes 45-30=15, then 15-70=-55, giving the second
     * arm.
     */
    static String pickWeightedArm(String armsConf, Random random) {
        List names = new ArrayList();
        List weights = new ArrayList();
        int i = 0;
        long total = 0;
        // A null config becomes an empty string, whose single empty piece fails the two-part
        // check, so no arm is kept.
        for (String pair : (armsConf == null ? "" : armsConf).split(",")) {
            String[] nameAndWeight = pair.split(":");
            if (nameAndWeight.length == 2) {
                FloorMode floor = FloorMode.parse(nameAndWeight[0]);
                try {
                    int w = Integer.parseInt(nameAndWeight[1].trim());
                    if (floor != null && w > 0) {
                        names.add(floor.getLabel());
                        weights.add(w);
                        total += w;
                    }
                } catch (NumberFormatException e) {
                    // Malformed weight: ignore this pair.
                }
            }
        }
        // The total is a long, so summing int weights cannot overflow. Random.nextInt needs a
        // positive int bound, so an empty arm list or a total above the int range falls back to
        // LEGACY.
        if (total == 0 || total > Integer.MAX_VALUE) {
            return "LEGACY";
        }
        int pick = random.nextInt((int) total);
        while (i < names.size()) {
            pick -= ((Integer) weights.get(i)).intValue();
            if (pick < 0) {
                return (String) names.get(i);
            }
            i++;
        }
        return (String) names.get(names.size() - 1);
    }

    /**
     * Reports the experiment arm of a finished game and its results to the analytics endpoint.
     */
    public static void reportGame(Context context, GameSource game, GameStats stats, StatsManager playerStats) {
        // Without both the game and its stats there is nothing to attribute, so nothing is logged
        // or posted.
        if (game == null || stats == null) {
            return;
        }
        try {
            ExperimentArm expArm = new ExperimentArm(stats.experiment, stats.arm);
            // The analytics event is logged even when posting is off; logArmEvent drops it for
            // arms outside an experiment.
            logArmEvent(context, expArm, "hml_game_finished");
            if (shouldSendResults(expArm)) {
                Map p = buildParams(context, "game", stats.experiment, stats.arm);
                p.put("cid", stats.gameId);
                int dict = game.getDictId();
                p.put("dict", Integer.valueOf(dict));
                // An out-of-range dictionary id gets an empty language rather than an array index
                // exception.
                p.put("lang", dict >= 0 && dict < Languages.CODES.length ? Languages.CODES[dict] : "");
                app.scrabble.ComputerPlayer.Difficulty level = game.getDifficulty();
                // An unknown difficulty is reported as -1 instead of an ordinal.
                p.put("level", Integer.valueOf(level != null ? level.ordinal() : -1));
                p.put("won", Integer.valueOf(game.isWon() ? 1 : 0));
                p.put("ps", Integer.valueOf(game.getPlayerScore()));
                p.put("ds", Integer.valueOf(game.getDroidScore()));
                p.put("pm", Integer.valueOf(game.getPlayerMoveCount()));
                p.put("pb", Integer.valueOf(game.getPlayerBingos()));
                p.put("pf", Integer.valueOf(game.hasPlayerStarted() ? 1 : 0));
                // Each array holds swap, pass and 40-plus-point normal move counts at indexes 0, 1
                // and 2.
                int[] playerMoves = countMoveKinds(game.getPlayerMoves());
                int[] droidMoves = countMoveKinds(game.getDroidMoves());
                p.put("psw", Integer.valueOf(playerMoves[0]));
                p.put("ppa", Integer.valueOf(playerMoves[1]));
                p.put("pbig", Integer.valueOf(playerMoves[2]));
                p.put("dbig", Integer.valueOf(droidMoves[2]));
                p.put("pr", Integer.valueOf(stats.playerRacks));
                p.put("plr", Integer.valueOf(stats.playerLowRacks));
                // Average rack quality is sum divided by rack count; -1 marks a game where no
                // racks were recorded for that side, avoiding a division by zero.
                p.put("pq", Float.valueOf(stats.playerRacks > 0 ? stats.playerQualitySum / stats.playerRacks : -1.0f));
                p.put("dr", Integer.valueOf(stats.droidRacks));
                p.put("dq", Float.valueOf(stats.droidRacks > 0 ? stats.droidQualitySum / stats.droidRacks : -1.0f));
                p.put("games", Integer.valueOf(playerStats != null ? playerStats._nbGamesPlayed : -1));
                p.put("skill", Float.valueOf(playerStats != null ? playerStats.getFloatAvgScorePerMove() : -1.0f));
                // For example, player score 350, droid score 300 and 2 player moves give
                // (350 + 300 + 2) * 15 - 1 = 9779.
                p.put("chk", Integer.valueOf((game.getPlayerScore() + game.getDroidScore() + game.getPlayerMoveCount()) * 15 - 1));
                postResults(p);
            }
        } catch (Exception e) {
            // Any failure while reporting is recorded and swallowed so the caller's end-of-game
            // flow continues.
            CrashLogger.recordError(e);
        }
    }

    /**
     * Logs an analytics event for the given arm and, when enabled, posts it to the results endpoint.
     */
    public static void reportEvent(Context context, ExperimentArm arm, String eventKind) {
        try {
            // "assigned" is only posted, never logged as an analytics event.
            if (!"assigned".equals(eventKind)) {
                logArmEvent(context, arm, "hml_" + eventKind);
            }
            if (!shouldSendResults(arm)) {
                return;
            }
            Map p = buildParams(context, "event", arm.experiment, arm.arm);
            // Each event gets a fresh random id, whereas game reports reuse the game's own id.
            p.put("cid", UUID.randomUUID().toString());
            p.put("event", eventKind);
            // Dictionary and level come from the saved game state, with -1 when no value is
            // stored.
            SharedPreferences prefs = context.getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE);
            int dictId = prefs.getInt("dict_id", -1);
            p.put("dict", Integer.valueOf(dictId));
            p.put("lang", dictId >= 0 && dictId < Languages.CODES.length ? Languages.CODES[dictId] : "");
            p.put("level", Integer.valueOf(prefs.getInt("level_id", -1)));
            // Player stats are rebuilt from preferences here because no StatsManager is passed in.
            StatsManager sm = new StatsManager(context, true);
            sm.restoreRawStatsFromPrefs();
            p.put("games", Integer.valueOf(sm._nbGamesPlayed));
            p.put("skill", Float.valueOf(sm.getFloatAvgScorePerMove()));
            postResults(p);
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * Reports an event for the currently persisted arm, if it belongs to the running experiment.
     */
    public static void reportEventForCurrentArm(Context context, String eventKind) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String expName = getStringConfig("hml_ab_experiment").trim();
            // Events are reported only when the stored experiment matches the one currently
            // configured, so an arm from an ended or renamed experiment is ignored.
            if (!expName.isEmpty() && expName.equals(prefs.getString("hml_ab_experiment", null))) {
                reportEvent(context, new ExperimentArm(expName, prefs.getString("hml_ab_arm", "LEGACY")), eventKind);
            }
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * With overrides set, the value goes through the string lookup, and anything other than the
     * text true (ignoring case) reads as false.
     */
    private static boolean getBooleanConfig(String key) {
        if (configOverrides != null) {
            return Boolean.parseBoolean(getStringConfig(key));
        }
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    /**
     * Missing stats map to a non-experiment LEGACY arm.
     */
    static ExperimentArm toExperimentArm(GameStats stats) {
        return stats == null ? new ExperimentArm("", "LEGACY") : new ExperimentArm(stats.experiment, stats.arm);
    }

    /**
     * Returns the experiment arm for the game starting now, assigning and reporting one if needed.
     */
    public static ExperimentArm getArm(Context context) {
        // Any failure during lookup or assignment degrades to a non-experiment LEGACY arm.
        try {
            return loadOrAssignArm(context);
        } catch (Exception e) {
            CrashLogger.recordError(e);
            return new ExperimentArm("", "LEGACY");
        }
    }

    /**
     * Short "experiment/arm" label.
     */
    public static String describeArm(Context context) {
        // Unlike getArm, this only reads state and never assigns. For example, with no experiment
        // configured and an hml_mode that does not parse, the label is "-/LEGACY".
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String expName = getStringConfig("hml_ab_experiment").trim();
            if (!expName.isEmpty() && expName.equals(prefs.getString("hml_ab_experiment", null))) {
                // "?" shows that the stored experiment matches but no arm was saved.
                return expName + "/" + prefs.getString("hml_ab_arm", "?");
            }
            FloorMode mode = FloorMode.parse(getStringConfig("hml_mode"));
            return "-/" + (mode != null ? mode.getLabel() : "LEGACY");
        } catch (Exception e) {
            CrashLogger.recordError(e);
            return "?";
        }
    }

    private static String getStringConfig(String key) {
        // The volatile field is read once into a local, so a concurrent reset cannot null it
        // between the check and the use. With overrides set, a key absent from the map is looked
        // up in WelcomeActivity.remoteConfigDefaults.
        Map overrides = configOverrides;
        if (overrides != null) {
            return overrides.containsKey(key) ? (String) overrides.get(key) : String.valueOf(WelcomeActivity.remoteConfigDefaults.get(key));
        }
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    /**
     * With pendingEvents set, only the event name is collected and no bundle is built or sent.
     */
    private static void logArmEvent(Context context, ExperimentArm arm, String eventName) {
        if (arm != null && arm.isInExperiment()) {
            List list = pendingEvents;
            if (list != null) {
                list.add(eventName);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("hml_arm", arm.getLabel());
            UserProperties.addToBundle(context, bundle);
            FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
        }
    }

    /**
     * A null list yields all zeros. For example, a swap, a 45-point normal move, a 12-point normal
     * move and a pass give [1, 1, 1].
     */
    private static int[] countMoveKinds(List moves) {
        int[] counts = new int[3];
        if (moves != null) {
            Iterator it = moves.iterator();
            while (it.hasNext()) {
                Move move = (Move) it.next();
                if (move.moveKind == MoveKind.SWAP) {
                    counts[0] = counts[0] + 1;
                } else if (move.moveKind == MoveKind.PASS) {
                    counts[1] = counts[1] + 1;
                } else if (move.moveKind == MoveKind.NORMAL && move.score >= 40) {
                    counts[2] = counts[2] + 1;
                }
            }
        }
        return counts;
    }

    private static Map buildParams(Context context, String kind, String expName, String armName) {
        // A LinkedHashMap keeps insertion order, so the serialized JSON lists fields in the order
        // they are put here and by the callers.
        Map p = new LinkedHashMap();
        p.put("v", 1);
        p.put("type", kind);
        p.put("exp", expName);
        p.put("arm", armName);
        p.put("uid", getUserId(context));
        p.put("app", FeedbackHomeActivity.getAppVersion(context));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both preference flags count as enabled (1) when never set.
        p.put("hml", Integer.valueOf(prefs.getBoolean(context.getString(R.string.key_help_my_luck), true) ? 1 : 0));
        p.put("basic_dic", Integer.valueOf(prefs.getBoolean(context.getString(R.string.key_use_basic_dic), true) ? 1 : 0));
        return p;
    }

    private static void postResults(Map params) {
        // The JSON is built before the pendingPosts check, so collected payloads match what would
        // be posted.
        String json = new Gson().toJson(params);
        List list = pendingPosts;
        if (list != null) {
            list.add(json);
            return;
        }
        NetworkUtils.postJson(EventLogger.uploadBase("https://stats.example") + "/analytics/hml_ab.php", json);
    }

    /**
     * Arms outside an experiment never post, and a failing config read counts as disabled.
     */
    private static boolean shouldSendResults(ExperimentArm arm) {
        if (arm == null || !arm.isInExperiment()) {
            return false;
        }
        try {
            return getBooleanConfig("hml_ab_send_results");
        } catch (Exception e) {
            CrashLogger.recordError(e);
            return false;
        }
    }

    private static ExperimentArm loadOrAssignArm(Context context) {
        // These defaults survive a failed read: if reading hml_ab_arms throws after the experiment
        // name was read, the arms stay "LEGACY:100" and the draw yields LEGACY. If the name read
        // itself fails, the experiment stays empty and the legacy path below is taken.
        String arms = "LEGACY:100";
        String experiment = "";
        String legacyMode;
        try {
            experiment = getStringConfig("hml_ab_experiment").trim();
            arms = getStringConfig("hml_ab_arms");
            legacyMode = getStringConfig("hml_mode");
        } catch (Exception e) {
            CrashLogger.recordError(e);
            legacyMode = "LEGACY";
        }
        // Without an experiment the mode comes from hml_mode, with an unparseable value falling
        // back to LEGACY; nothing is persisted in this case.
        if (experiment.isEmpty()) {
            FloorMode mode = FloorMode.parse(legacyMode);
            return new ExperimentArm("", mode != null ? mode.getLabel() : "LEGACY");
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String storedExperiment = prefs.getString("hml_ab_experiment", null);
        // The stored arm is reused while the experiment name is unchanged, so edits to hml_ab_arms
        // do not reassign existing players; only a new experiment name triggers a new draw.
        if (experiment.equals(storedExperiment)) {
            return new ExperimentArm(experiment, prefs.getString("hml_ab_arm", "LEGACY"));
        }
        ExperimentArm fresh = new ExperimentArm(experiment, pickWeightedArm(arms, new Random()));
        // The arm is written before the "assigned" report, so later calls see the same arm even if
        // reporting fails.
        prefs.edit().putString("hml_ab_experiment", experiment).putString("hml_ab_arm", fresh.arm).apply();
        Log.i("CW_HmlAbTest", "Assigned to " + fresh.getLabel());
        reportEvent(context, fresh, "assigned");
        return fresh;
    }

    /**
     * The id is created on first use and persisted, so every report from this install carries the
     * same uid.
     */
    static String getUserId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String uid = prefs.getString("hml_ab_user_id", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("hml_ab_user_id", uid).apply();
        }
        return uid;
    }

    public static class ExperimentArm {
        public final String arm;
        public final String experiment;

        /**
         * Nulls are normalized so isInExperiment and getLabel can use the strings directly.
         */
        ExperimentArm(String experimentName, String armName) {
            this.experiment = experimentName == null ? "" : experimentName;
            this.arm = armName == null ? "LEGACY" : armName;
        }

        /**
         * An arm label that does not parse falls back to FloorMode.legacy.
         */
        public FloorMode getMode() {
            FloorMode mode = FloorMode.parse(this.arm);
            return mode != null ? mode : FloorMode.legacy;
        }

        public boolean isInExperiment() {
            return !this.experiment.isEmpty();
        }

        /**
         * For example, experiment "" with arm "LEGACY" gives "-/LEGACY", and experiment "exp1"
         * with arm "X" gives "exp1/X".
         */
        public String getLabel() {
            return (isInExperiment() ? this.experiment : "-") + "/" + this.arm;
        }
    }

    /**
     * Per-game tally of rack quality for both sides, tagged with the game's experiment, arm and a
     * random game id, and stored in preferences through save and load.
     */
    public static class GameStats implements Serializable {
        public int droidRacks;
        public float droidQualitySum;
        public String experiment = "";
        public String arm = "LEGACY";
        public String gameId = UUID.randomUUID().toString();
        public int playerRacks;
        public int playerLowRacks;
        public float playerQualitySum;

        /**
         * The arm key marks saved stats; without it null is returned. Other missing keys take zero
         * defaults, and a missing game id keeps the new random one.
         */
        public static GameStats load(SharedPreferences prefs) {
            try {
                if (!prefs.contains("hmlGameArm")) {
                    return null;
                }
                GameStats s = new GameStats();
                s.experiment = prefs.getString("hmlGameExperiment", "");
                s.arm = prefs.getString("hmlGameArm", "LEGACY");
                s.gameId = prefs.getString("hmlGameId", s.gameId);
                s.playerRacks = prefs.getInt("hmlPlayerRacks", 0);
                s.playerLowRacks = prefs.getInt("hmlPlayerLowRacks", 0);
                s.playerQualitySum = prefs.getFloat("hmlPlayerQualitySum", 0.0f);
                s.droidRacks = prefs.getInt("hmlDroidRacks", 0);
                s.droidQualitySum = prefs.getFloat("hmlDroidQualitySum", 0.0f);
                return s;
            } catch (Exception e) {
                CrashLogger.recordError(e);
                return null;
            }
        }

        /**
         * Only player racks are checked against the threshold, and a negative threshold turns the
         * low-rack count off. For example, a threshold of 0.3 with quality 0.2 counts as low.
         */
        public void recordRack(boolean isPlayer, float quality, float lowThreshold) {
            if (isPlayer) {
                this.playerRacks++;
                this.playerQualitySum += quality;
                if (lowThreshold >= 0.0f && quality < lowThreshold) {
                    this.playerLowRacks++;
                }
                return;
            }
            this.droidRacks++;
            this.droidQualitySum += quality;
        }

        /**
         * Values are only staged on the editor; the caller must commit or apply it. The keys must
         * stay in step with load.
         */
        public void save(SharedPreferences.Editor editor) {
            editor.putString("hmlGameExperiment", this.experiment).putString("hmlGameArm", this.arm).putString("hmlGameId", this.gameId).putInt("hmlPlayerRacks", this.playerRacks).putInt("hmlPlayerLowRacks", this.playerLowRacks).putFloat("hmlPlayerQualitySum", this.playerQualitySum).putInt("hmlDroidRacks", this.droidRacks).putFloat("hmlDroidQualitySum", this.droidQualitySum);
        }
    }
}
