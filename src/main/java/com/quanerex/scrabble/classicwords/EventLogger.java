/*
 * Keeps one game's statistics in an instance (counters, active and turn timers, a move log and
 * rejected words) and, at game end, turns them into a flat parameter map that is posted with
 * shared base fields, while static helpers send standalone game events and Firebase analytics
 * events. An instance is created by startGameReport or restoreReport, timed through markActive,
 * pauseActive and startTurnTimer, fed by the on* callbacks, frozen by recordSettingsAndStop, and
 * finally sent by reportGameEnd or recordGaveUp. Between process restarts the state goes through
 * saveState as JSON and comes back through restoreFromJson, with short keys that must match on
 * both sides. Whether anything is sent depends on a remote switch and a hash of the user id
 * against remote percentages; for game reports this decision is fixed at game start and stored
 * with the state. The static volatile hooks redirect config reads, uploads, analytics events and
 * the user id.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.definitions.NetworkUtils;
import app.scrabble.Move;
import app.support.CrashLogger;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

// Collects per-game statistics and analytics events. For sampled users the game
// report and the events are posted as JSON to analytics/game_report.php.
//
// Move log line: "P," or "D," plus the start coordinate, the tiles played
// (starting with "-" for a swap), the score, the rack and the think time in
// deciseconds, separated by "," (empty fields "").
public class EventLogger implements Serializable {

    /**
     * GAME_VERSION goes out as "v" in every payload built by baseParams; AI_VERSION appears only
     * in game reports.
     */
    private static final int GAME_VERSION = 1;
    private static final int AI_VERSION = 6;

    /**
     * Private preference file for small cross-game records: the current game id, the previous
     * level and dictionary, the last game summary, recent rejected words and the message sequence
     * counter.
     */
    private static final String PREF = "GAME_REPORT";

    /**
     * Values must be strings; getRemoteBoolean and remoteInt parse them, and keys absent from the
     * map fall back to WelcomeActivity's defaults in string form. uploadBase does not consult this
     * map.
     */
    static volatile Map configOverrides = null;  // when set, remote config values are read from here
    /**
     * Holds the serialized JSON strings; sendReport reads the field once into a local, so its null
     * check and its add use the same list.
     */
    static volatile List pendingUploads = null;  // when set, report JSON is collected here instead of posted
    /**
     * Besides collecting names, a non-null list makes newAnalyticsBundle return null, so queued
     * entries carry no parameters.
     */
    static volatile List pendingEvents = null;   // when set, analytics event names are collected here instead of logged
    /**
     * Also changes the sampling hash, because every sampling check hashes the id returned by
     * getUserId.
     */
    static volatile String userIdOverride = null;  // when set, used instead of the real user id

    // Preferences included in settings snapshots
    private static final int[] PREF_KEY_RES_IDS = {R.string.key_use_basic_dic, R.string.key_help_my_luck, R.string.key_show_droid_letters_left,
            R.string.key_teacher, R.string.key_dynamic_button_bar, R.string.key_google_games_login, R.string.key_sync_network_setting, R.string.key_share_last_move,
            R.string.key_auto_zoom, R.string.key_score_notif_type, R.string.key_auto_definition, R.string.key_special_tiles, R.string.key_force_portrait};

	/**
	 * Sent as "gid" in the game report; emptyReport leaves it as "".
	 */
	public String gameId;

    /**
     * True when the report has no reliable history (emptyReport, a failed restore, or stored state
     * marked partial); toJson then saves only the flag, restored reports do not count, and
     * buildEndParams sends null for the counters through valueUnlessPartial.
     */
    private boolean partial;
    /**
     * Incremented by restoreState only for counting reports restored with countResume; capped at
     * 10000 when sent.
     */
    private int resumeCount;
    /**
     * startTime is wall-clock ms; activeMs and turnMs are accumulated milliseconds of closed
     * periods, with turnMs covering the current player turn across pauses.
     */
    private long startTime, activeMs, turnMs;
    /**
     * Being transient, it is false after Java deserialization; restoreState sets it from
     * inProgress and partial, and recordSettingsAndStop clears it.
     */
    private transient boolean sampled;  // false: counters are not updated
    /**
     * pauseActive folds the time since these marks into activeMs and turnMs; markActive sets them
     * only while they are -1, so repeated calls do not restart a running period.
     */
    private long activeSince = -1, turnSince = -1;  // elapsedRealtime when the period started (-1 paused)

    /**
     * Most of these counters stop at 10000 in their on* methods; careerGames, droidLevel, dictId
     * and tilesLeftInBag use -1 for unknown.
     */
    private int sharePrompts, shareAccepted, shuffles,
    		recalls, droidBingos, droidNoPlace, rejectedCount, notAnchored, gapHoles,
    		teacherLessons, definitionsAfterDroid, definitionsTeacher, definitionsSwipe,
    		careerGames = -1, droidLevel = -1, dictId = -1, tilesLeftInBag = -1;
    /**
     * -1 when no StatsManager was given at start or the stored state lacks "skill0".
     */
    private float careerSkill = -1;
    /**
     * appVersion is the version at game start, compared in buildEndParams with the current one;
     * rejectedWords is a ";" list of at most 8 entries built by updateRejectedWords.
     */
    private String appVersion = "", rejectedWords = "";
    /**
     * rejectedOverflow is set once a new distinct rejected word arrives while the list already
     * holds 8; the list itself then stays unchanged.
     */
    private boolean rejectedOverflow, helpMyLuck, humanTurn, droidCommonWords, teacherOn, autoDefinitions;
    /**
     * Both values are capped at 100000000 in closeTurn.
     */
    private long thinkTimeSum, thinkTimeMax;  // player's turn durations, deciseconds (1/10 s)
    private int thinkCount;
    /**
     * The dictFile, helpMyLuckMode and experiment fields are filled by recordSettingsAndStop; when
     * empty, buildEndParams sends "unknown", "UNKNOWN" and "-".
     */
    private String moveLog = "", dictFile = "", helpMyLuckMode = "", experiment = "";  // moveLog: moves of both players (P/D)
    /**
     * Counts only lines actually appended to moveLog, so it never exceeds 60.
     */
    private int moveCount;
    /**
     * Once set it stays set: appendMove appends nothing more and buildEndParams omits the move log
     * entirely.
     */
    private boolean movesFull;

    // Game-over screen visit
    private transient String gameOverVisitId;
    /**
     * Stay null until setGameOverShown runs, and are sent as JSON null then; toJson does not save
     * them, so a restored report has them null.
     */
    private transient Integer gameOverInterstitialReady, gameOverForcedBack;

    // Sampling decided at game start
    private Boolean reportSampled, movesSampled;
    /**
     * samplePct and movesPct stay -1 until setSampling; recordEnd treats -1 or a null Boolean as
     * no fixed decision and re-evaluates against the current remote config.
     */
    private int samplePct = -1, movesPct = -1, scoreNotifType;

    private long endTimeMs; // wall-clock time recorded by recordSettingsAndStop, 0 if not yet called

    /**
     * Compares the 0..9999 bucket with the product of two percentages; for example samplePct 20
     * and movesPct 50 give 1000, so about 10% of users send moves. Report sampling uses 20 * 100 =
     * 2000, so with movesPct at most 100 every moves-sampled user is also report-sampled.
     */
    static boolean isMovesSampled(String uid, int samplePct, int movesPct) {
        return hashMod(uid) < (long) samplePct * movesPct;
    }

    /**
     * Non-partial values are boxed as Long, so int counters also serialize as plain numbers; the
     * null for partial reports is kept as JSON null by sendReport.
     */
    private Object valueUnlessPartial(long val) {
        return partial ? null : val; // null for partial reports
    }

    @SuppressWarnings("unchecked")
    public static Map collectPreferenceValues(Context ctx) {
        // A LinkedHashMap keeps the PREF_KEY_RES_IDS order, so diffSummary lists changes in a
        // fixed order.
        Map out = new LinkedHashMap();
        Map all = PreferenceManager.getDefaultSharedPreferences(ctx).getAll();
        // A key never written to preferences yields null here, which sanitizeValue turns into "".
        for (int keyResId : PREF_KEY_RES_IDS) {
            String key = ctx.getString(keyResId);
            Object value = all.get(key);
            // Booleans become "1"/"0" so that before/after snapshots compare as strings in
            // diffSummary and logSettingsVisit.
            if (value instanceof Boolean) value = ((Boolean) value) ? "1" : "0";
            out.put(key, sanitizeValue(value));
        }
        return out;
    }

	// [player letters left, droid letters left, end reason], tiles uppercase
    @SuppressWarnings("unchecked")
    static String[] summarizeLastWords(List playerMoves, List droidMoves) {
        // Each side's entry is the word of its last FINAL move, or null when there is none.
        String playerFinal = findFinalWord(playerMoves);
        String droidFinal = findFinalWord(droidMoves);
        // The end reason is "out" when either side's final word is "-", otherwise "noplay" (null
        // counts as not out). For example a player "-" and a droid "ae_" give ["", "AE?", "out"].
        boolean playedOut = "-".equals(playerFinal) || "-".equals(droidFinal);
        return new String[] {normalizeLetters(playerFinal), normalizeLetters(droidFinal),
                playedOut ? "out" : "noplay"};
    }

    /**
     * Character.isLetter also accepts non-ASCII letters; digits, '_', '-' and other marks are
     * dropped, and '?' survives only when keepWildcard is set. For example "a_b?-" gives "ab?"
     * with keepWildcard and "ab" without.
     */
    static String filterLetters(String text, boolean keepWildcard) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetter(c) || (keepWildcard && c == '?'))  sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Any exception is recorded and an empty partial report is returned, so callers always get a
     * non-null report; that report has sampled false, so its on* callbacks do nothing.
     */
    public static EventLogger startGameReport(Context ctx, String gameId, int dictId, int droidLevel,
                                       StatsManager stats, boolean fullscreen) {
        try {
            return startGameReportInternal(ctx, gameId, dictId, droidLevel, stats, fullscreen);
        } catch (Exception e) {
            CrashLogger.recordError(e);
            return emptyReport();
        }
    }

    static void logDebug(String message) {  // logcat tag CW
        Log.i("CW", message);
    }

    private static EventLogger startGameReportInternal(Context ctx, String gameId, int dictId, int droidLevel,
                                                       StatsManager stats, boolean fullscreen) {
        // Career totals come from StatsManager when given; both default to -1 otherwise.
        EventLogger r = newReport(gameId, System.currentTimeMillis(), FeedbackHomeActivity.getAppVersion(ctx),
                stats != null ? stats._nbGamesPlayed : -1,
                stats != null ? stats.getFloatAvgScorePerMove() : -1);
        // Only a fullscreen start opens the active period at once; otherwise it waits for a later
        // markActive.
        if (fullscreen) r.markActive(SystemClock.elapsedRealtime());
        // Fixing the sampling now keeps this game's send decision from changing if remote
        // percentages change before it ends.
        r.setSampling(getUserId(ctx), remoteInt("game_report_sample_pct"),
                remoteInt("game_report_moves_pct"));
        // The stored id is what debugInfo shows as "gid".
        saveGameId(ctx, gameId);
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // These keys are written by recordLevelAndDict when the previous game finished; removing
        // them after reading means only the next game_start reports them, and later starts see -1.
        int prevDroidLevel = sp.getInt("gr_previous_level", -1);
        int prevDictId = sp.getInt("gr_previous_dict", -1);
        sp.edit().remove("gr_previous_level").remove("gr_previous_dict").apply();
        logDebug("start gid=" + gameId + " dict=" + dictId + " lvl=" + droidLevel
                + " prev_dict=" + prevDictId + " prev_lvl=" + prevDroidLevel
                + " games0=" + r.careerGames + String.format(Locale.ENGLISH, " skill0=%.1f", r.careerSkill));
        // game_start goes through sendEvent, which runs its own sampling check with the current
        // remote percentage rather than the one fixed above.
        logGameEvent(ctx, gameId, "game_start", startParams(dictId, droidLevel, prevDictId, prevDroidLevel));
        return r;
    }

    // Fixes the sampling decision for this game
    void setSampling(String uid, int samplePct, int movesPct) {
        // Stored with the report and saved by toJson, so a restored game uses the same decision in
        // recordEnd.
        this.samplePct = samplePct;
        this.movesPct = movesPct;
        this.reportSampled = isReportSampled(uid, samplePct);
        this.movesSampled = isMovesSampled(uid, samplePct, movesPct);
    }

    /**
     * Math.max folds any value below -1 into -1, so -5 is sent as -1 like an unknown value.
     */
    static Map startParams(int dictId, int droidLevel, int prevDictId, int prevDroidLevel) {
        Map p = new LinkedHashMap();
        p.put("dict_id", dictId);
        p.put("droid_level", droidLevel);
        p.put("previous_dict_id", Math.max(-1, prevDictId));   // -1: unknown
        p.put("previous_droid_level", Math.max(-1, prevDroidLevel));
        return p;
    }

	// Firebase analytics event (queued in pendingEvents when set)
    static void logAnalyticsEvent(Context ctx, String name, Bundle params) {
        try {
            // The volatile is read once so the null test and the add act on the same list.
            List pe = pendingEvents;
            if (pe != null)  pe.add(name);
            else FirebaseAnalytics.getInstance(ctx).logEvent(name, params);
        } catch (Exception e) {
            CrashLogger.recordError(e);  // analytics never interrupts play
        }
    }

    /**
     * Callers must check for null before putting parameters; with a null bundle logAnalyticsEvent
     * only records the event name.
     */
    static Bundle newAnalyticsBundle() {
        return pendingEvents != null ? null : new Bundle();  // no params while events are queued
    }

    /**
     * Lets a missing key and an empty value compare equal in the settings diff.
     */
    private static String nonNull(String text) { return text != null ? text : ""; }

	// Letters, digits and '-', other characters become '_', up to 32 characters
    static String sanitizeDataName(String text) {
        // text must not be null; recordSettingsAndStop checks before calling. The loop stops once
        // 32 characters are built, so "exp A/b" becomes "exp_A_b" and longer text is cut at 32.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length() && sb.length() < 32; i++) {
            char c = text.charAt(i);
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9') && c != '-')
                    c = '_';
            sb.append(c);
        }
        return sb.toString();
    }
    /**
     * Direction is "up" or "down" only for "level" (3 to 5 gives "up"); dictionary changes send
     * "other". Equal values would read "down", but recordLevelAndDict calls this only when they
     * differ.
     */
    private static void logConfigChange(Context ctx, String what, int from, int to) {
        logDebug("config " + what + " " + from + ">" + to);
        Bundle params = newAnalyticsBundle();
        if (params != null) {
            params.putString("what", what);
            params.putString("direction", "level".equals(what) ? (to > from ? "up" : "down") : "other");
        }
        logAnalyticsEvent(ctx, "config_change", params);
    }

    // Letters and digits, other characters become '_', up to 32 characters
    private static String sanitizeName(String text, boolean upperCase) {
        // Case is folded with Locale.ROOT before filtering, and unlike sanitizeDataName a '-' is
        // also replaced, so "Words-EN" with upperCase false gives "words_en".
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        String s = upperCase ? text.toUpperCase(Locale.ROOT) : text.toLowerCase(Locale.ROOT);
        for (int i = 0; i < s.length() && sb.length() < 32; i++) {
            char c = s.charAt(i);
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9')) c = '_';
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Sends only a Firebase event; no server event is built here.
     */
    public static void logGameOverShown(Context ctx, boolean won, int droidLevel) {
        Bundle params = newAnalyticsBundle();
        if (params != null) {
            params.putLong("won", won ? 1 : 0);
            params.putLong("level", droidLevel);
        }
        logAnalyticsEvent(ctx, "game_over_shown", params);
    }

    public static void logSettingsVisit(Context ctx, String source, String gameId, long secondsOnScreen,
                                        Map before, Map after) {
        // Only keys present in after are compared, both for the summary and for the per-key
        // events; each changed key sends its own settings_changed analytics event.
        String changes = diffSummary(before, after);
        logDebug("settings " + source + " " + secondsOnScreen + "s " + (changes.isEmpty() ? "(no change)" : changes));
        for (Object key : after.keySet()) {
            // Values are cast to String, as produced by collectPreferenceValues; nonNull lets a
            // key missing from before equal an empty value.
            if (!nonNull((String) before.get(key)).equals(nonNull((String) after.get(key)))) {
                Bundle params = newAnalyticsBundle();
                if (params != null) {
                    params.putString("key", (String) key);
                    params.putString("source", source);
                }
                logAnalyticsEvent(ctx, "settings_changed", params);
            }
        }
        Map params = new LinkedHashMap();
        params.put("opened_from", source);
        // The clamp keeps negative durations at 0 and very large ones at 100000000.
        params.put("seconds_on_screen", Math.min(Math.max(0, secondsOnScreen), 100000000L));
        params.put("changes", changes);
        logGameEvent(ctx, gameId, "settings_visit", params);
    }

    private static void saveGameId(Context ctx, String gameId) {
        // apply writes asynchronously; debugInfo reads the same key back.
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString("gr_game_id", gameId).apply();
    }

    static String getSavedGameId(Context ctx) {
        return ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("gr_game_id", "");
    }

    // "P|D,coord,[-]letters,score,rack,thinkDs" (thinkDs empty when negative)
    static String formatMove(boolean human, String coord, String letters, int score, String rack, long thinkDs) {
        // Letters keep their case; a leading "-" is restored after filterLetters drops it. For
        // example (true, "8H", "cat", 5, "ab?de", 42) gives "P,8H,cat,5,ab?de,42", a swap "-xy"
        // gives "P,,-xy,0,..." and a negative thinkDs leaves the last field empty. letters must
        // not be null.
        return (human ? "P" : "D") + "," + coord + "," + (letters.startsWith("-") ? "-" : "")
                + filterLetters(letters, true) + "," + score + "," + filterLetters(rack, true) + ","
                + (thinkDs >= 0 ? String.valueOf(thinkDs) : "");
    }

    private static void saveLastGame(Context ctx, boolean won, int diff, int droidLevel, long time) {
        // %+d always writes a sign: a win by 12 at level 3 gives "W+12/L3/<ms>", a loss by 7 gives
        // "L-7/L3/<ms>" and a draw gives "L+0/...".
        String g = (won ? "W" : "L") + String.format(Locale.ENGLISH, "%+d", diff)
                + "/L" + droidLevel + "/" + time;
        ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString("gr_last_game", g).apply();
    }

    // Column letter and row number; the number comes first when numberFirst is set
    static String coordinate(int col, int row, boolean numberFirst) {
        // Columns map from 'A' and rows from 1; callers pass the move's horizontal flag as
        // numberFirst, so column 7, row 10 reads "11H" for a horizontal move and "H11" for a
        // vertical one.
        String letter = String.valueOf((char) (col + 'A'));
        String number = String.valueOf(row + 1);
        return numberFirst ? number + letter : letter + number;
    }

    public static void saveLastRejected(Context ctx, String word) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
            // The list keeps at most 3 words, most recent first; errors are recorded and never
            // reach the caller.
            String rejected = updateLastRejected(sp.getString("gr_last_rejected", ""), word);
            sp.edit().putString("gr_last_rejected", rejected).apply();
        } catch (Exception e) { CrashLogger.recordError(e); }
    }

    // "W+5/L3/<time ms>" becomes "W+5/L3/<minutes ago>m"; "-" when malformed
    static String describeLastGame(String stored, long now) {
        // sep <= 0 covers an empty string (no '/') and a leading '/'. For example "L-7/L3/1000000"
        // with now 1150000 gives 150000 / 60000 = 2, so "L-7/L3/2m"; times in the future clamp to
        // 0 minutes, and a non-numeric tail gives "-".
        int sep = stored.lastIndexOf('/');
        if (sep <= 0) return "-";
        try {
            long min = Math.max(0, (now - Long.parseLong(stored.substring(sep + 1))) / 60000);
            return stored.substring(0, sep) + "/" + min + "m";
        } catch (NumberFormatException e) {
            return "-";
        }
    }

    /**
     * Synchronized on the class so two calls in this process cannot read the same stored value;
     * apply updates the in-memory preferences at once, so the next call sees the new count.
     */
    private static synchronized int nextMessageSeq(Context ctx) { // per-install message counter
        SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        int seq = sp.getInt("gr_seq", 0) + 1;
        sp.edit().putInt("gr_seq", seq).apply();
        return seq;
    }

    /**
     * Sets sampled and leaves partial false, so the report counts and sends all of its fields.
     */
    static EventLogger newReport(String gameId, long startTime, String appVersion,
                                 int careerGames, float careerSkill) {
        EventLogger r = new EventLogger(gameId);
        r.sampled = true;
        r.startTime = startTime;
        r.appVersion = appVersion != null ? appVersion : "";
        r.careerGames = careerGames;
        r.careerSkill = careerSkill;
        return r;
    }

	// Closes the player's turn; returns its duration in deciseconds, -1 if no turn was open
	private long closeTurn(long nowMs) {
        // Without an open turn nothing is counted and -1 is returned, which formatMove turns into
        // an empty think field.
        if (!humanTurn) return -1;
        // dsOpen holds milliseconds: closed time plus the running part; for example turnMs 3000
        // and 4500 ms since turnSince give 7500.
        long dsOpen = turnMs + (turnSince >= 0 ? Math.max(0, nowMs - turnSince) : 0);
        humanTurn = false;
        turnMs = 0;
        turnSince = -1;
        // Dividing by 100 converts milliseconds to deciseconds, so 7500 ms becomes 75, then adds
        // it to the sum and compares it with the maximum.
        long dsTotal = Math.min(dsOpen / 100, 100000000L);
        thinkTimeSum = Math.min(thinkTimeSum + dsTotal, 100000000L); thinkCount++;
        thinkTimeMax = Math.max(thinkTimeMax, dsTotal);
        return dsTotal;
    }

    // "?" stands for '_'; null and "-" give ""
    private static String normalizeLetters(String letters) {
        // '_' becomes '?' before filtering so blank tiles survive; for example "ab_" gives "AB?",
        // while null and "-" give "".
        return (letters == null || "-".equals(letters)) ? "" : filterLetters(letters.replace('_', '?'), true).toUpperCase(Locale.ROOT);
    }

    @SuppressWarnings("unchecked")
    private static String findFinalWord(List data) {
        // Scanning from the end returns the last FINAL move; null entries are skipped.
        if (data == null) return null;
        for (int i = data.size() - 1; i >= 0; i--) {
            Move m = (Move) data.get(i);
            if (m != null && m.moveKind == Move.MoveKind.FINAL)
                return m.word;
        }
        return null;
    }

    // Saves the configuration of the finished game and logs level/dictionary changes
    public static void recordLevelAndDict(Context ctx, int droidLevel, int newDroidLevel, int dictId, int newDictId) {
        // These values are read back and cleared by the next startGameReportInternal; a storage
        // failure is recorded and does not stop the change events below.
        try {
            ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
                    .putInt("gr_previous_level", droidLevel).putInt("gr_previous_dict", dictId).apply();
        } catch (Exception e) { CrashLogger.recordError(e); }
        // A negative old value means unknown and sends no change event.
        if (droidLevel >= 0 && droidLevel != newDroidLevel)
            logConfigChange(ctx, "level", droidLevel, newDroidLevel);
        if (dictId >= 0 && dictId != newDictId)
            logConfigChange(ctx, "dict", dictId, newDictId);
    }

    /**
     * Every call takes a new message_seq, and it is only called when a payload is actually sent.
     */
    private static Map baseParams(Context ctx, String eventType, String uid, int samplePct) {
        long now = System.currentTimeMillis();
        Map p = new LinkedHashMap();
        p.put("v", GAME_VERSION);
        p.put("type", eventType);
        p.put("uid", uid);
        p.put("message_seq", nextMessageSeq(ctx));
        p.put("client_time_ms", now);
        // The offset of the default time zone at now, daylight saving included; for example UTC+2
        // gives 120.
        p.put("utc_offset_min", TimeZone.getDefault().getOffset(now) / 60000);
        p.put("app_version", FeedbackHomeActivity.getAppVersion(ctx));
        p.put("android_api", Build.VERSION.SDK_INT);
        p.put("debug_build", 0);
        p.put("sample_pct", samplePct);
        return p;
    }

	// [word moves, swaps, passes]
    @SuppressWarnings("unchecked")
    static int[] countMoveTypes(List moves) {
        // Kinds other than NORMAL, SWAP and PASS (FINAL included) fall in no slot; null input
        // gives [0, 0, 0].
        int[] c = new int[3];
        if (moves == null) return c;
        for (Move m : (List<Move>) moves) {
            if (m == null) continue;
            if (m.moveKind == Move.MoveKind.NORMAL) c[0]++;
            else if (m.moveKind == Move.MoveKind.SWAP) c[1]++;
            else if (m.moveKind == Move.MoveKind.PASS) c[2]++;
        }
        return c;
    }

	/**
	 * For example before {a=1, b=0} and after {a=0, b=0, c=x} give "a=1>0;c=>x". The first part
	 * that would push past 200 characters ends the loop, so shorter later parts are dropped too.
	 */
	static String diffSummary(Map before, Map after) {  // "key=old>new;key=...", up to 200 chars
        StringBuilder sb = new StringBuilder();
        for (Object entry : after.entrySet()) {
            String key = (String) ((Map.Entry) entry).getKey();
            String was = nonNull((String) before.get(key));
            String now = nonNull((String) ((Map.Entry) entry).getValue());
            if (was.equals(now)) continue;
            String part = key + "=" + was + ">" + now;
            if (sb.length() + (sb.length() > 0 ? 1 : 0) + part.length() > 200) break;
            if (sb.length() > 0) sb.append(';');
            sb.append(part);
        }
        return sb.toString();
    }

	/**
	 * The override wins over UserIdProvider, so hooks also change every sampling decision.
	 */
	static String getUserId(Context ctx)      { return userIdOverride != null ? userIdOverride : UserIdProvider.getUserId(ctx); }
	/**
	 * Letters, digits, '.' and '-' are kept and anything else becomes '_'; "3.5 sec" gives
	 * "3.5_sec", null gives "" and output stops at 40 characters.
	 */
	private static String sanitizeValue(Object value)  { // letters, digits, . - only, 40 chars
        if (value == null) return "";
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length() && sb.length() < 40; i++) {
            char c = s.charAt(i);
            if ((c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9')
                    && c != '.' && c != '-') c = '_';
            sb.append(c);
        }
        return sb.toString();
    }
    /**
     * Splits each part at its first '=', so values may contain '='; parts with no key or no '='
     * are dropped and a repeated key keeps its last value. For example "a=1;b=x=y;=z" gives {a=1,
     * b=x=y}.
     */
    public static Map parseKeyValues(String text) {
        Map map = new LinkedHashMap();
        if (text == null || text.isEmpty()) return map;
        for (String part : text.split(";")) {
            int i = part.indexOf('=');
            if (i > 0) map.put(part.substring(0, i), part.substring(i + 1));
        }
        return map;
    }
    /**
     * Keys and values must be strings; for parseKeyValues to give back the same map, keys must not
     * contain ';' or '=' and values must not contain ';'.
     */
    public static String joinKeyValues(Map map) {
        StringBuilder s = new StringBuilder();
        for (Object o : map.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (s.length() > 0) s.append(';');
            s.append((String) e.getKey()).append('=').append((String) e.getValue());
        }
        return s.toString();
    }

	// Appends a move to the log; stops at 60 moves or 2048 chars and marks it full
	private void appendMove(String line, String debugSuffix) {
        // The debug line is written even after the log is full.
        logDebug("mv " + line + debugSuffix);
        if (movesFull) return;
        // Counts the ";" separator only when the log already has content.
        int projected = moveLog.isEmpty() ? line.length() : moveLog.length() + 1 + line.length();
        // For example a 2040-character log and a 10-character line project 2051, so the log is
        // marked full and this line and all later ones are dropped.
        if (moveCount >= 60 || projected > 2048) { movesFull = true; return; }
        moveLog = moveLog.isEmpty() ? line : moveLog + ";" + line;
        moveCount++;
    }

	// Puts the word first in a comma list of at most 3 recent rejected words
    static String updateLastRejected(String recent, String rejected)
    {
        // The word moves to the front and an older copy of it is skipped; for example recent
        // "CAT,DOG,EMU" with "dog" gives "DOG,CAT,EMU", and "fox" gives "FOX,CAT,DOG". An empty
        // word leaves recent unchanged.
        String word = filterLetters(rejected, false).toUpperCase(Locale.ROOT);
        if (word.isEmpty()) return recent;
        StringBuilder sb = new StringBuilder(word);
        int kept = 1;
        for (String s : (recent.isEmpty() ? new String[0] : recent.split(","))) {
            if (kept >= 3) break;
            if (s.equals(word)) continue;
            sb.append(',').append(s);
            kept++;
        }
        return sb.toString();
    }

	// "WORD*" when it differs from crossWord, "WORD" otherwise; null when the list already has 8 entries
	static String[] updateRejectedWords(String rejected, String rejectedWord, String crossWord)
	{
        // Returns a one-element array so that null can mean the list is full; empty words and
        // words over 15 letters leave the list as is.
        String word = filterLetters(rejectedWord, false).toUpperCase(Locale.ROOT);
        if (word.isEmpty() || word.length()>15) return new String[] {rejected};
        // A rejected word that differs from the letters of crossWord is marked with "*"; for
        // example "qi" with crossWord "QIS" gives "QI*". "QI" and "QI*" count as different
        // entries.
        boolean indirect = crossWord != null && !word.equals(filterLetters(crossWord, false).toUpperCase(Locale.ROOT));
        String entry = word + (indirect ? "*" : "");
        String[] list = rejected.isEmpty() ? new String[0] : rejected.split(";");
        // A duplicate entry leaves the list unchanged and does not count as overflow.
        for (String s : list) if (s.equals(entry)) return new String[] {rejected};
        if (list.length >= 8) return null;
        return new String[] {rejected.isEmpty() ? entry : rejected + ";" + entry};
    }

    @SuppressWarnings("unchecked")
    private void recordEnd(Context ctx, boolean won, int playerScore, int droidScore, int playerBingos,
                           boolean humanStarted, List humanData, List droidData,
                           String myLeft, String droidLeft, String endReason) {
        long time = endTimeMs;
        // endTimeMs is 0 when recordSettingsAndStop has not run, and then the current time is used
        // for the stored summary.
        saveLastGame(ctx, won, playerScore - droidScore, droidLevel, time <= 0 ? System.currentTimeMillis() : time);
        logDebug("end gid=" + gameId + " " + endReason + " " + (won ? "W " : "L ") + playerScore + "-" + droidScore
                + " left=" + myLeft + "/" + droidLeft
                + (partial ? " partial" : " act=" + activeMs / 1000 + "s rej=" + rejectedCount
                    + " think=" + thinkTimeSum / 10 + "s/" + thinkCount));
        String uid = getUserId(ctx);
        // A decision fixed at start or restored from state is reused; otherwise, for example for
        // state saved without "rep", sampling is computed now from the current remote percentages.
        boolean ownerSampling = reportSampled != null && movesSampled != null && samplePct >= 0 && movesPct >= 0;
        int pct = ownerSampling ? samplePct : remoteInt("game_report_sample_pct");
        int pctMovesPct = ownerSampling ? movesPct : remoteInt("game_report_moves_pct");
        boolean sendReport = ownerSampling ? reportSampled : isReportSampled(uid, pct);
        boolean sendMoves = ownerSampling ? movesSampled : isMovesSampled(uid, pct, pctMovesPct);
        // Both the remote switch and the sampling decision are required; with either off nothing
        // is built or sent.
        if (sendReportsEnabled() && sendReport) {
            Map params = baseParams(ctx, "game", uid, pct);
            params.putAll(buildEndParams(won, playerScore, droidScore, playerBingos, humanStarted,
                    humanData, droidData, myLeft, droidLeft, endReason, FeedbackHomeActivity.getAppVersion(ctx), sendMoves));
            sendReport(params);
        }
    }

    @SuppressWarnings("unchecked")
    Map buildEndParams(boolean won, int playerScore, int droidScore, int playerBingos, boolean playerFirst,
                       List playerMoves, List droidMoves, String playerLeft, String droidLeft, String endReason,
                       String currentAppVersion, boolean includeMoves) {
        int[] playerCounts = countMoveTypes(playerMoves);
        int[] droidCounts = countMoveTypes(droidMoves);
        // Wall time is measured up to when recordSettingsAndStop last ran, or up to now if it never
        // ran (endTimeMs 0).
        long end = endTimeMs <= 0 ? System.currentTimeMillis() : endTimeMs;
        Map p = new LinkedHashMap();
        p.put("gid", gameId);
        p.put("partial", partial ? 1 : 0);
        p.put("ai_version", AI_VERSION);
        p.put("dict_id", dictId);
        p.put("dict_file", dictFile.isEmpty() ? "unknown" : dictFile);
        p.put("droid_level", droidLevel);
        p.put("help_my_luck", helpMyLuck ? 1 : 0);
        p.put("help_my_luck_mode", helpMyLuckMode.isEmpty() ? "UNKNOWN" : helpMyLuckMode);
        p.put("experiment", experiment.isEmpty() ? "-" : experiment);
        p.put("droid_common_words", droidCommonWords ? 1 : 0);
        p.put("teacher", teacherOn ? 1 : 0);
        p.put("auto_definitions", autoDefinitions ? 1 : 0);
        p.put("score_notif", scoreNotifType);
        // A partial report always claims a changed version, since its start version is unknown.
        p.put("version_changed", !partial && appVersion.equals(currentAppVersion) ? 0 : 1);
        p.put("career_games", careerGames);
        p.put("career_skill", careerSkill);
        // Negative spans, for example after a clock change, become 0 seconds.
        p.put("wall_time_s", valueUnlessPartial(Math.min(Math.max(0, (end - startTime) / 1000), 100000000L)));
        p.put("active_time_s", valueUnlessPartial(Math.min(activeMs / 1000, 100000000L)));
        p.put("resumes", valueUnlessPartial(Math.min(resumeCount, 10000)));
        p.put("end_reason", endReason);
        p.put("player_won", won ? 1 : 0);
        p.put("player_first", playerFirst ? 1 : 0);
        p.put("player_score", playerScore);
        p.put("droid_score", droidScore);
        p.put("player_word_moves", playerCounts[0]);
        p.put("droid_word_moves", droidCounts[0]);
        p.put("player_swaps", playerCounts[1]);
        p.put("player_passes", playerCounts[2]);
        p.put("droid_swaps", droidCounts[1]);
        p.put("droid_passes", droidCounts[2]);
        p.put("player_bingos", playerBingos);
        p.put("droid_bingos", valueUnlessPartial(droidBingos));
        p.put("player_letters_left", playerLeft);
        p.put("droid_letters_left", droidLeft);
        int bag = tilesLeftInBag;
        // -1 means recordSettingsAndStop has not supplied a bag count, and it is sent as null.
        p.put("tiles_left_in_bag", bag >= 0 ? Integer.valueOf(Math.min(bag, 10000)) : null);
        p.put("droid_turns_without_placement", valueUnlessPartial(droidNoPlace));
        p.put("rejected_count", valueUnlessPartial(rejectedCount));
        p.put("rejected_words", !partial ? rejectedWords : null);
        p.put("rejected_truncated", valueUnlessPartial(rejectedOverflow ? 1 : 0));
        p.put("placements_not_anchored", valueUnlessPartial(notAnchored));
        p.put("placements_with_gaps", valueUnlessPartial(gapHoles));
        p.put("shuffles", valueUnlessPartial(shuffles));
        p.put("recalls", valueUnlessPartial(recalls));
        p.put("teacher_lessons", valueUnlessPartial(teacherLessons));
        p.put("definitions_after_droid", valueUnlessPartial(definitionsAfterDroid));
        p.put("definitions_with_teacher", valueUnlessPartial(definitionsTeacher));
        p.put("definitions_by_swipe", valueUnlessPartial(definitionsSwipe));
        p.put("share_prompts", valueUnlessPartial(sharePrompts));
        p.put("share_accepted", valueUnlessPartial(shareAccepted));
        p.put("think_time_total_ds", valueUnlessPartial(thinkTimeSum));
        p.put("think_turns", valueUnlessPartial(thinkCount));
        p.put("think_time_max_ds", valueUnlessPartial(thinkTimeMax));
        // These three stay null unless setGameOverShown ran for this instance.
        p.put("game_over_visit_id", gameOverVisitId);
        p.put("game_over_interstitial_ready", gameOverInterstitialReady);
        p.put("game_over_forced_back", gameOverForcedBack);
        // moves_sampled reports the sampling decision even when the move log itself is left out
        // below.
        p.put("moves_sampled", includeMoves ? 1 : 0);
        // A truncated log is never sent in part; partial or empty logs are also left out.
        if (includeMoves && !partial && !movesFull && !moveLog.isEmpty()) {
            p.put("moves", moveLog);
        }
        return p;
    }

	// uid, current game id, recent rejected words and last game summary
    public static String debugInfo(Context ctx) {
        // Any failure is recorded and gives "uid:?"; describeLastGame turns a missing summary into
        // "-".
        try {
            SharedPreferences sp = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
            String gameId = sp.getString("gr_game_id", "");
            String rejected = sp.getString("gr_last_rejected", "");
            return "uid:" + getUserId(ctx)
                    + " | gid:" + (gameId.isEmpty() ? "-" : gameId)
                    + " | rej:" + (rejected.isEmpty() ? "-" : rejected)
                    + " | lastG:" + describeLastGame(sp.getString("gr_last_game", ""), System.currentTimeMillis());
        } catch (Exception e) { CrashLogger.recordError(e); return "uid:?"; }
    }

    /**
     * A missing or null value gives 0; getAsLong throws for non-numeric values, which
     * restoreFromJson catches.
     */
    private static long getLong(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return (e == null || e.isJsonNull()) ? 0 : e.getAsLong();
    }

    private static String getString(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return (e == null || e.isJsonNull()) ? "" : e.getAsString();
    }

    /**
     * dflt is returned for missing or null values; restoreFromJson relies on a default of true for
     * "partial".
     */
    private static boolean getBool(JsonObject o, String key, boolean dflt) {
        JsonElement e = o.get(key);
        return (e == null || e.isJsonNull()) ? dflt : e.getAsBoolean();
    }

    /**
     * Instances are built only by newReport, emptyReport and restoreFromJson.
     */
    private EventLogger(String gameId) { this.gameId = gameId; }

	// Opens the player's turn; its time only runs while the game is active
    public void startTurnTimer(long elapsedMs) {
        // Resets turnMs, so time of a turn that was never closed is dropped; if the game is not
        // active the turn waits at -1 until markActive opens it.
        if (!sampled) return;
        humanTurn = true;
        turnMs = 0;
        turnSince = activeSince < 0 ? -1 : elapsedMs;
    }

    /**
     * Open periods are added up to elapsedMs without closing them; activeSince and turnSince are
     * not saved, so a restored report starts paused and relies on markActive.
     */
    String toJson(long elapsedMs) {
        JsonObject o = new JsonObject();
        o.addProperty("partial", partial);
        // A partial report saves only the flag, and restoreFromJson then returns a partial report
        // again.
        if (!partial) {
            o.addProperty("start", startTime);
            o.addProperty("startApp", appVersion);
            o.addProperty("games0", careerGames);
            o.addProperty("skill0", careerSkill);
            o.addProperty("activeMs", activeMs + (activeSince >= 0 ? Math.max(0, elapsedMs - activeSince) : 0));
            o.addProperty("resumes", resumeCount);
            o.addProperty("turn", humanTurn);
            o.addProperty("turnMs", turnMs + (turnSince >= 0 ? Math.max(0, elapsedMs - turnSince) : 0));
            o.addProperty("db", droidBingos);
            o.addProperty("dnoplace", droidNoPlace);
            o.addProperty("rejn", rejectedCount);
            o.addProperty("rej", rejectedWords);
            o.addProperty("rejt", rejectedOverflow);
            o.addProperty("nanch", notAnchored);
            o.addProperty("holes", gapHoles);
            o.addProperty("shuf", shuffles);
            o.addProperty("recall", recalls);
            o.addProperty("teach_n", teacherLessons);
            o.addProperty("def_d", definitionsAfterDroid);
            o.addProperty("def_t", definitionsTeacher);
            o.addProperty("def_s", definitionsSwipe);
            o.addProperty("share_sh", sharePrompts);
            o.addProperty("share_ok", shareAccepted);
            o.addProperty("th_sum", thinkTimeSum);
            o.addProperty("th_n", thinkCount);
            o.addProperty("th_max", thinkTimeMax);
            o.addProperty("mv", moveLog);
            o.addProperty("mvN", moveCount);
            o.addProperty("mvFull", movesFull);
            // The sampling decision is saved only once it is set, so restoreFromJson restores it
            // only when both keys exist.
            if (reportSampled != null && movesSampled != null) {
                o.addProperty("rep", reportSampled);
                o.addProperty("repMv", movesSampled);
                o.addProperty("samp0", samplePct);
                o.addProperty("mvp0", movesPct);
            }
        }
        return o.toString();
    }

	// Closes the active period and the open turn period
    public void pauseActive(long elapsedMs) {
        // Deliberately not gated by sampled, so periods are still closed after recordSettingsAndStop
        // stops counting.
        if (activeSince >= 0) { activeMs += Math.max(0, elapsedMs - activeSince); activeSince = -1; }
        // The turn period closes with the active one, so think time counts only while the game is
        // active.
        if (turnSince >= 0) { turnMs += Math.max(0, elapsedMs - turnSince); turnSince = -1; }
    }

    /**
     * Also reopens the turn period, but only during a player turn whose timer is paused.
     */
    public void markActive(long elapsedMs) {
        if (!sampled) return;
        if (activeSince < 0) activeSince = elapsedMs;
        if (humanTurn && turnSince < 0) turnSince = elapsedMs;
    }

    /**
     * Uses the current elapsedRealtime so open periods are included up to now; a failure is
     * recorded and nothing is stored.
     */
    public void saveState(SharedPreferences.Editor editor) {
        try { editor.putString("grState", toJson(SystemClock.elapsedRealtime())); }
        catch (Exception e) { CrashLogger.recordError(e); }  // saving state never interrupts the game
    }

    /**
     * Only an in-progress, non-partial report counts again; a finished game restores with sampled
     * false.
     */
    static EventLogger restoreState(String json, String gameId, boolean inProgress, boolean countResume) {
        EventLogger r = restoreFromJson(json, gameId);
        r.sampled = inProgress && !r.partial;
        if (r.sampled && countResume) r.resumeCount++;
        return r;
    }

    /**
     * The "-" prefix makes formatMove mark the entry as a swap; swaps score 0 and still close the
     * player's turn.
     */
    public void onPlayerSwap(String letters, String rack, long elapsedMs) {
        if (!sampled) return;
        try {
            long thinkDs = closeTurn(elapsedMs);
            appendMove(formatMove(true, "", "-" + letters, 0, rack, thinkDs), "");
        } catch (Exception e) { CrashLogger.recordError(e); }
    }

    /**
     * Each of these counters stops at 10000 and is ignored once sampled is false.
     */
    public void onNotAnchored()    { if (sampled) { notAnchored = Math.min(notAnchored + 1, 10000); logDebug("not anchored"); } }
    public void onRecall()         { if (sampled) { recalls = Math.min(recalls + 1, 10000); } }

    public void onShuffle()        { if (sampled) { shuffles = Math.min(shuffles + 1, 10000); } }

    /**
     * Not gated by sampled, since it is set after recordSettingsAndStop has stopped counting.
     */
    public void setGameOverShown(String visitId, boolean interstitialReady, boolean forcedBack) {
        // Stored as 1/0 Integers so buildEndParams can tell unset (null) from false.
        gameOverVisitId = visitId;
        gameOverInterstitialReady = interstitialReady ? 1 : 0;
        gameOverForcedBack = forcedBack ? 1 : 0;
        logDebug("gameover shown inter_ready=" + gameOverInterstitialReady + " fback=" + gameOverForcedBack);
    }

    public void onPlayerMove(Move playerMove, String rack, long elapsedMs) {
        // closeTurn runs before formatting so the turn's think time goes into this move's line;
        // coordinate puts the number first for horizontal moves.
        if (!sampled || playerMove == null) return;
        try {
            long thinkDs = closeTurn(elapsedMs);
            appendMove(formatMove(true, coordinate(playerMove.startCol(), playerMove.startRow(), playerMove.horizontal),
                    playerMove.placedTiles, playerMove.score, rack, thinkDs), "");
        } catch (Exception e) { CrashLogger.recordError(e); }
    }

    /**
     * The letters "-" make formatMove write "-" with no letters, marking a pass.
     */
    public void onPlayerPass(String rack, long elapsedMs) {
        if (!sampled) return;
        try {
            long thinkDs = closeTurn(elapsedMs);
            appendMove(formatMove(true, "", "-", 0, rack, thinkDs), "");
        } catch (Exception e) { CrashLogger.recordError(e); }
    }

    /**
     * The count rises for every rejection, even when the word is a duplicate or the list is
     * already full.
     */
    public void onRejectedWord(String word, String crossWord) {
        if (!sampled) return;
        try {
            rejectedCount = Math.min(rejectedCount + 1, 10000);
            logDebug("rej " + word + (crossWord != null && !crossWord.equalsIgnoreCase(word)
                    ? " (crossword of " + crossWord + ")" : ""));
            String[] updated = updateRejectedWords(rejectedWords, word, crossWord);
            // The stored list keeps its 8 entries; only the overflow flag records the loss.
            if (updated == null) { rejectedOverflow = true; return; }
            rejectedWords = updated[0];
        } catch (Exception e) { CrashLogger.recordError(e); }
    }

    public void onDefinitionAfterDroid()          { if (sampled) { definitionsAfterDroid = Math.min(definitionsAfterDroid + 1, 10000); } }
    public void onTeacherLesson()                 { if (sampled) { teacherLessons = Math.min(teacherLessons + 1, 10000); } }

    /**
     * Capped at 10000 like the other counters, with a debug line per event.
     */
    public void onGapHoles() {
        if (!sampled) return;
        gapHoles = Math.min(gapHoles + 1, 10000);
        logDebug("holes");
    }

    public void onDefinitionBySwipe()        { if (sampled) { definitionsSwipe = Math.min(definitionsSwipe + 1, 10000); } }

    public void onDefinitionTeacher()        { if (sampled) { definitionsTeacher = Math.min(definitionsTeacher + 1, 10000); } }

    /**
     * Like the other counters these stop at 10000 and do nothing after recordSettingsAndStop.
     */
    public void onSharePrompt()   { if (sampled) sharePrompts = Math.min(sharePrompts + 1, 10000); }
    public void onShareAccepted() { if (sampled) shareAccepted = Math.min(shareAccepted + 1, 10000); }

	// found: number of placements the droid found
    public void onDroidMove(Move droidMove, String rack, int found, String swappedTiles) {
        // droidNoPlace rises whenever found is 0, whatever kind of move follows; droid lines carry
        // -1 think time, so that field is empty.
        if (!sampled || droidMove == null) return;
        try {
            if (found == 0) { droidNoPlace++; }
            String dbg = " placements=" + found;
            if (droidMove.moveKind == Move.MoveKind.NORMAL) {
                // A NORMAL move with exactly 7 placed tiles counts as a bingo.
                if (droidMove.placedTiles != null && droidMove.placedTiles.length() == 7) droidBingos++;
                appendMove(formatMove(false, coordinate(droidMove.startCol(), droidMove.startRow(), droidMove.horizontal),
                        droidMove.placedTiles, droidMove.score, rack, -1), dbg);
            } else if (droidMove.moveKind == Move.MoveKind.SWAP) {
                // For a swap, swappedTiles supplies the swapped letters written after the "-".
                appendMove(formatMove(false, "", "-" + (swappedTiles != null ? swappedTiles : ""), 0, rack, -1), dbg);
            } else if (droidMove.moveKind == Move.MoveKind.PASS) {
                // FINAL and any other kinds append no line.
                appendMove(formatMove(false, "", "-", 0, rack, -1), dbg);
            }
        } catch (Exception e) { CrashLogger.recordError(e); }
    }

    // Records the game's configuration, closes the active period and stops counting
    public void recordSettingsAndStop(int dictId, int droidLevel, String dictFile, boolean droidCommonWords, String helpMyLuckMode,
                          String experiment, boolean helpMyLuck, boolean teacherOn, boolean autoDefinitions,
                          int scoreNotifType, int tilesLeftInBag) {
        // Closes both periods at the current elapsedRealtime before counting stops, so later
        // markActive calls cannot reopen them.
        pauseActive(SystemClock.elapsedRealtime());
        this.endTimeMs = System.currentTimeMillis();
        this.tilesLeftInBag = tilesLeftInBag;
        this.dictId = dictId;
        this.droidLevel = droidLevel;
        // A ".dat" suffix is cut before sanitizing, so "Words.dat" becomes "words"; null becomes
        // "".
        this.dictFile = sanitizeName(dictFile != null && dictFile.endsWith(".dat") ? dictFile.substring(0, dictFile.length() - 4) : dictFile, false);
        this.droidCommonWords = droidCommonWords;
        this.helpMyLuckMode = sanitizeName(helpMyLuckMode, true);
        // Missing or empty experiments are stored as "-".
        this.experiment = experiment != null && !experiment.isEmpty() ? sanitizeDataName(experiment) : "-";
        this.helpMyLuck = helpMyLuck;
        this.teacherOn = teacherOn;
        this.autoDefinitions = autoDefinitions;
        this.scoreNotifType = scoreNotifType;

        // From here on the on* callbacks, markActive and startTurnTimer do nothing; pauseActive
        // and setGameOverShown still act.
        sampled = false;
    }

    /**
     * A null report does nothing; letters left are filtered keeping '?', and the end reason is
     * always "gaveup" with the player counted as losing.
     */
    public static void recordGaveUp(Context ctx, EventLogger r,
                             int playerScore, int droidScore, int playerBingos, boolean humanStarted,
                             List humanData, List droidData, String myLeft, String droidLeft) {
        if (r == null) { return; }
        try {
            r.recordEnd(ctx, false, playerScore, droidScore, playerBingos, humanStarted,
                    humanData, droidData, filterLetters(myLeft, true), filterLetters(droidLeft, true), "gaveup");
        } catch (Exception e) { CrashLogger.recordError(e); }
    }

    /**
     * summarizeLastWords derives the letters left and the end reason from each side's last FINAL
     * move; errors are recorded and never reach the caller.
     */
    public static void reportGameEnd(Context ctx, EventLogger r, GameSource snapshot) {
        if (r == null || snapshot == null) { return; }
        try {
            @SuppressWarnings("unchecked") String[] words = summarizeLastWords(snapshot.getPlayerMoves(), snapshot.getDroidMoves());
            r.recordEnd(ctx, snapshot.isWon(), snapshot.getPlayerScore(), snapshot.getDroidScore(),
                    snapshot.getPlayerBingos(), snapshot.hasPlayerStarted(),
                    snapshot.getPlayerMoves(), snapshot.getDroidMoves(), words[0], words[1], words[2]);
        } catch (Exception e) { CrashLogger.recordError(e); }
    }

    /**
     * Boolean.parseBoolean treats anything except "true" (any case) as false, so a key missing
     * from both overrides and defaults reads as false.
     */
    private static boolean getRemoteBoolean(String key) {
        Map overrides = configOverrides;
        if (overrides != null)
            return Boolean.parseBoolean(overrides.containsKey(key) ? (String) overrides.get(key)
                    : String.valueOf(WelcomeActivity.remoteConfigDefaults.get(key)));
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    /**
     * Any error disables sending.
     */
    private static boolean sendReportsEnabled() {
        try { return getRemoteBoolean("send_game_reports"); }
        catch (Exception e) { CrashLogger.recordError(e); return false; }
    }

    /**
     * On error it falls back to the default map, where only Boolean.TRUE enables it.
     */
    public static boolean isForceInterstitialOnBack() {
        try { return getRemoteBoolean("force_interstitial_on_back"); }
        catch (Exception e) { CrashLogger.recordError(e); return Boolean.TRUE.equals(WelcomeActivity.remoteConfigDefaults.get("force_interstitial_on_back")); }
    }

	// Remote config percentage clamped to 0..100, 0 on error
    private static int remoteInt(String key) {
        // For example an override "150" gives 100, "-5" gives 0, and "abc" throws
        // NumberFormatException and returns 0.
        long value;
        try {
            Map overrides = configOverrides;
            value = Math.max(0, Math.min(100,
                    overrides != null ? Long.parseLong(overrides.containsKey(key) ? (String) overrides.get(key)
                            : String.valueOf(WelcomeActivity.remoteConfigDefaults.get(key))) : FirebaseRemoteConfig.getInstance().getLong(key)));
        } catch (Exception e) {
            CrashLogger.recordError(e);
            return 0;
        }
        return (int) value;
    }

    /**
     * Sends both a Firebase event and a server game event; the analytics bundle also carries won
     * and the forced flag, which the server event lacks.
     */
    public static void logGameOverAction(Context ctx, String gameId, String visitId, String action, long secondsOnScreen,
                                         boolean interstitialReady, boolean forced, boolean won) {
        logDebug("gameover " + action + " " + secondsOnScreen + "s inter_ready=" + (interstitialReady ? 1 : 0)
                + " forced=" + (forced ? 1 : 0));
        Bundle bundle = newAnalyticsBundle();
        if (bundle != null) {
            bundle.putString("action", action);
            bundle.putLong("won", won ? 1 : 0);
            bundle.putLong("inter_forced", forced ? 1 : 0);
            bundle.putLong("inter_ready", interstitialReady ? 1 : 0);
        }
        logAnalyticsEvent(ctx, "game_over_action", bundle);
        Map params = new LinkedHashMap();
        params.put("game_over_visit_id", visitId);
        params.put("action", action);
        params.put("seconds_on_screen", Math.min(Math.max(0, secondsOnScreen), 100000000L));
        params.put("interstitial_ready", interstitialReady ? 1 : 0);
        logGameEvent(ctx, gameId, "game_over_action", params);
    }

    /**
     * Only a server game event is sent, keyed by the same visit id as the game-over actions.
     */
    public static void logGameOverBackground(Context ctx, String gameId, String visitId, long secondsOnScreen) {
        logDebug("gameover background " + secondsOnScreen + "s");
        Map params = new LinkedHashMap();
        params.put("game_over_visit_id", visitId);
        params.put("seconds_on_screen", Math.min(Math.max(0, secondsOnScreen), 100000000L));
        logGameEvent(ctx, gameId, "game_over_background", params);
    }

    public static void logGameSaved(Context ctx, String gameId, int tilesLeftInBag) {
        logDebug("saved bag=" + tilesLeftInBag);
        Map params = new LinkedHashMap();
        // Bag counts are clamped to 0..10000.
        params.put("tiles_left_in_bag", Math.max(0, Math.min(tilesLeftInBag, 10000)));
        logGameEvent(ctx, gameId, "game_saved", params);
    }

    /**
     * sampled stays false, so the report ignores callbacks, and recordEnd sends null for all
     * partial fields.
     */
    public static EventLogger emptyReport() {
        EventLogger r = new EventLogger("");
        r.partial = true;
        return r;
    }

    /**
     * A failure gives a partial report with sampled false, so it neither counts nor sends partial
     * fields.
     */
    public static EventLogger restoreReport(Context ctx, SharedPreferences sp, String gameId,
                                     boolean inProgress, boolean countResume, boolean active) {
        try {
            return restoreReportInternal(ctx, sp, gameId, inProgress, countResume, active);
        } catch (Exception e) {
            CrashLogger.recordError(e);
            return restoreFromJson(null, gameId);
        }
    }

    private static EventLogger restoreReportInternal(Context ctx, SharedPreferences sp, String gameId,
                                                     boolean inProgress, boolean countResume, boolean active) {
        // A missing "grState" gives null, which restoreFromJson turns into a partial report.
        EventLogger r = restoreState(sp.getString("grState", null), gameId, inProgress, countResume);
        // active opens the active period, and the turn period too when a player turn was saved.
        if (active) { r.markActive(SystemClock.elapsedRealtime()); }
        // Only an unfinished game becomes the current game id for debugInfo.
        if (inProgress) saveGameId(ctx, gameId);
        logDebug("restore gid=" + gameId + (r.partial ? " partial" : "")
                + (!inProgress ? " finished" : "") + " resumes=" + r.resumeCount
                + " moves=" + r.moveCount + " human_turn=" + (r.humanTurn ? 1 : 0));
        return r;
    }

	/**
	 * partial stays true until every field is read, so an early return or an exception leaves a
	 * partial report; a missing "partial" key also counts as partial.
	 */
	static EventLogger restoreFromJson(String json, String gameId) {
        EventLogger r = new EventLogger(gameId);
        r.partial = true;
        if (json != null) try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            if (getBool(o, "partial", true))  return r;
            r.startTime = getLong(o, "start"); r.appVersion = getString(o, "startApp");
            // skill0 is -1 when the key is absent.
            r.careerGames = (int) getLong(o, "games0"); r.careerSkill = o.has("skill0") ? o.get("skill0").getAsFloat() : -1;
            r.activeMs = getLong(o, "activeMs"); r.resumeCount = (int) getLong(o, "resumes");
            r.humanTurn = getBool(o, "turn", false); r.turnMs = getLong(o, "turnMs");
            r.droidBingos = (int) getLong(o, "db"); r.droidNoPlace = (int) getLong(o, "dnoplace");
            r.rejectedCount = (int) getLong(o, "rejn"); r.rejectedWords = getString(o, "rej");
            r.rejectedOverflow = getBool(o, "rejt", false);
            r.notAnchored = (int) getLong(o, "nanch"); r.gapHoles = (int) getLong(o, "holes");
            r.shuffles = (int) getLong(o, "shuf"); r.recalls = (int) getLong(o, "recall");
            r.teacherLessons = (int) getLong(o, "teach_n");
            r.definitionsAfterDroid = (int) getLong(o, "def_d"); r.definitionsTeacher = (int) getLong(o, "def_t");
            r.definitionsSwipe = (int) getLong(o, "def_s");
            r.sharePrompts = (int) getLong(o, "share_sh"); r.shareAccepted = (int) getLong(o, "share_ok");
            r.thinkTimeSum = getLong(o, "th_sum"); r.thinkCount = (int) getLong(o, "th_n");
            r.thinkTimeMax = getLong(o, "th_max");
            r.moveLog = getString(o, "mv"); r.moveCount = (int) getLong(o, "mvN");
            r.movesFull = getBool(o, "mvFull", false);
            // The sampling decision is restored only when both flags exist, otherwise recordEnd
            // computes it later.
            if (o.has("rep") && o.has("repMv")) {
                r.reportSampled = getBool(o, "rep", false); r.movesSampled = getBool(o, "repMv", false);
                r.samplePct = (int) getLong(o, "samp0"); r.movesPct = (int) getLong(o, "mvp0");
            }
            r.partial = false;
        } catch (Exception e) {
            CrashLogger.recordError(e);
            EventLogger fallback = new EventLogger(gameId);
            fallback.partial = true;
            return fallback;
        }
        return r;
    }

	/**
	 * The threshold is pct * 100; for example pct 25 accepts buckets 0..2499, about a quarter of
	 * users, while 0 accepts none and 100 accepts all.
	 */
	static boolean isReportSampled(String uid, int pct) {  // percentage
		return hashMod(uid) < pct * 10000L / 100;
	}

	// Stable hash of the user id in 0..9999
    static int hashMod(String uid) {
        long h = 1125899906842597L;
        for (int i = 0; i < uid.length(); i++) h = h * 31 + uid.charAt(i);
        long m = h % 10000;
        return (int) (m < 0 ? m + 10000 : m);
    }

	/**
	 * Unlike game reports, each event checks the current remote percentage, so event sampling can
	 * change mid-game.
	 */
	static void sendEvent(Context ctx, String eventType, Map extra) {
        try {
            String uid = getUserId(ctx);
            int pct = remoteInt("game_report_sample_pct");
            // Needs both the remote switch and the sampling check; otherwise the event is dropped
            // silently.
            if (sendReportsEnabled() && isReportSampled(uid, pct)) {
                Map params = baseParams(ctx, eventType, uid, pct);
                params.putAll(extra);
                sendReport(params);
            }
        } catch (Exception e) { CrashLogger.recordError(e); }
    }

    /**
     * Each event gets a fresh random event_id; keys in extra are added last and would replace the
     * same keys set here or in baseParams.
     */
    static void logGameEvent(Context ctx, String gameId, String event, Map extra) {
        try {
        	Map params = new LinkedHashMap();
            params.put("event_id", UUID.randomUUID().toString());
            params.put("gid", gameId != null ? gameId : "");
            params.put("event", event);
            params.putAll(extra);
            sendEvent(ctx, "event", params);
        } catch (Exception e) { CrashLogger.recordError(e); }
    }

    @SuppressWarnings("unchecked")
	private static void sendReport(Map params) {
        // serializeNulls keeps null fields, such as partial counters, as explicit JSON nulls.
        String json = new GsonBuilder().serializeNulls().create().toJson(params);  // keep null values
        List pending = pendingUploads;
        if (pending != null) { pending.add(json); return; }
        // With no test list set, the JSON is posted through NetworkUtils to the host chosen by
        // uploadBase.
        NetworkUtils.postJson(uploadBase("https://reports.example") + "/analytics/game_report.php", json);
    }

    // Upload host: Remote Config's analytics_base_url (e.g. a local collector) replaces the placeholder when set
    static String uploadBase(String placeholder) {
        String base = FirebaseRemoteConfig.getInstance().getString("analytics_base_url");
        return base.isEmpty() ? placeholder : base;
    }
}
