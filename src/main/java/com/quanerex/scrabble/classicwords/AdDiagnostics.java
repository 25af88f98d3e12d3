/*
 * Tracks one interstitial attempt at a time in static state and persists it so a later process can
 * see how it ended. beginAttempt creates the AdAttempt and records the application context;
 * onAdShown marks it shown and saves it as JSON under one key in the GAME_REPORT preferences;
 * click, background, foreground and revenue callbacks update it; onAdClosed or onAdDisplayFailed
 * clears it and sends an "interstitial" event built by buildAdEventParams. Each saved attempt
 * carries this process's sessionId, so recoverUnclosedAd in a later process can spot one that was
 * shown but never closed and report it as "close_missing". On-screen and foreground times use the
 * monotonic elapsedRealtime clock, while wall-clock times go into the saved record.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.support.CrashLogger;
import game.PromptManager;

/**
 * Interstitial ad diagnostics. Every step of an ad attempt is logged, and
 * every displayed ad is persisted in the GAME_REPORT shared preferences so
 * a later launch can report an ad that was never seen closed.
 *
 * All methods are static and catch their own exceptions.
 * Also monitors ad revenue.
 */
public abstract class AdDiagnostics {

    private static final String AD_LAST_DISPLAYED = "ad_last_displayed";

    /** Summary of the last displayed ad: network, creative, seconds on
     * screen and whether it was closed; "-" fields when no ad was shown. */
    public static String describeLastAd(Context context) {
        // Reads the saved record rather than currentAttempt, so it also describes an ad from an
        // earlier process. Example: shown at 10_000 and closed at 25_500 wall-clock ms gives
        // "adSec:15 | adEnd:closed".
        try {
            android.content.SharedPreferences prefs = context.getSharedPreferences("GAME_REPORT", Context.MODE_PRIVATE);
            String json = prefs.getString(AD_LAST_DISPLAYED, null);
            AdAttempt attempt = AdAttempt.fromJson(json);
            // A missing, unparseable or never-shown record gives the all-dash summary.
            if (attempt == null || attempt.shownAtMillis <= 0) {
                return "adNet:- | adCr:- | adSec:- | adEnd:-";
            }
            // For "admob" mediation the response id is reported as the creative; for any other
            // mediation the creativeId is reported.
            String creativeId = "admob".equals(attempt.mediation) ?
                    attempt.networkInfo.admobResponseId : attempt.networkInfo.creativeId;
            // An ad still open, including one left open by an earlier process, is measured up to
            // the current wall-clock time.
            long endMillis = attempt.isOpen() ? System.currentTimeMillis() : attempt.closedAtMillis;
            return "adNet:" + formatField(attempt.networkInfo.adNetwork) +
                    " | adCr:" + formatField(creativeId) +
                    " | adSec:" + Math.max(0, (endMillis - attempt.shownAtMillis) / 1000) +
                    " | adEnd:" + (attempt.isOpen() ? "open" : "closed");
        } catch (Exception e) {
            CrashLogger.recordError(e);
            // Distinguishes a failure while reading from the "adNet:-" case where no ad was shown.
            return "adNet:?";
        }
    }

    /**
     * Identifiers of the network and creative that served an ad.
     */
    public static class AdNetworkInfo {
        /**
         * All fields default to empty strings, and copyNetworkInfo and fromJson also produce empty
         * strings rather than nulls, so readers can concatenate them directly.
         */
        public String adNetwork = "";
        public String dspName = "";
        public String reviewCreativeId = "";
        public String creativeId = "";
        public String networkPlacement = "";
        public String admobResponseId = "";
    }

    /** Replaces non-printable characters with '?' and caps the length at
     * 64 characters. */
    static String sanitize(String raw) {
        if (raw == null) return "";
        StringBuilder s = new StringBuilder();
        // The loop stops once 64 characters are written. Anything outside printable ASCII becomes
        // '?': "ab\ncd" gives "ab?cd", and 'é' is also replaced.
        for (int i = 0; i < raw.length() && s.length() < 64; i++) {
            char c = raw.charAt(i);
            s.append(c < 32 || c > 126 ? '?' : c);
        }
        return s.toString();
    }

    /** Label for a numeric revenue precision. */
    public static String precisionLabel(int precision) {
        // Codes other than 1, 2 and 3, including 0 and negatives, map to "undefined", the same
        // fallback that normalizePrecision uses.
        switch (precision) {
            case 1:
                return "estimated";
            case 2:
                return "publisher_defined";
            case 3:
                return "exact";
            default:
                return "undefined";
        }
    }

    /** Makes a value fit the one-line summary: '|' and spaces are
     * replaced, and a missing value becomes "-". */
    private static String formatField(String value) {
        // Example: "Ad Mob|x" becomes "Ad_Mob/x", so the " | " separators in the summary stay
        // unambiguous.
        if (value == null || value.isEmpty()) return "-";
        return value.replace('|', '/').replace(' ', '_');
    }

    /**
     * Set by recoverUnclosedAd once it has a context, so the earlier-process check is done at most
     * once per process.
     */
    private static boolean recovered = false;

    /** Identifies this process in persisted attempts, so an attempt left
     * open by an earlier process can be told apart from the current one. */
    private static final String sessionId = UUID.randomUUID().toString();

    /**
     * Application context captured by beginAttempt. saveAttempt and the event sends depend on it,
     * so nothing is persisted before the first beginAttempt that receives a non-null context.
     */
    private static Context appContext;

    /** The ad attempt currently in progress. */
    private static AdAttempt currentAttempt;

    /**
     * Logs a paid impression with the value the mediator reports.
     */
    public static void logImpressionRevenue(Context context,
                                            String adSource,
                                            String adFormat,
                                            String adUnitName,
                                            double usdRevenue) {
        // Independent of currentAttempt. A null context or a revenue outside the accepted range
        // drops the event.
        try {
            if (context == null
                    || !isValidRevenue(usdRevenue, "USD")) {
                return;
            }
            Bundle bundle = EventLogger.newAnalyticsBundle();
            if (bundle != null) {
                bundle.putString("ad_platform", "appLovin");
                bundle.putString("ad_source", adSource != null ? adSource : "");
                bundle.putString("ad_format", adFormat != null ? adFormat : "");
                bundle.putString("ad_unit_name", adUnitName != null ? adUnitName : "");
                bundle.putDouble("value", usdRevenue);
                bundle.putString("currency", "USD");
            }
            EventLogger.logAnalyticsEvent(context, "ad_impression", bundle);
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /** One interstitial attempt, persisted as JSON so a later launch can
     * report how it ended. */
    static class AdAttempt {
        /**
         * Fresh for each attempt; fromJson overwrites it with the saved value, or with "" when the
         * key is absent.
         */
        String attemptId = java.util.UUID.randomUUID().toString();
        String placement = "";
        String mediation = "";
        String gameId = "";
        /** The process that displayed the ad. */
        String sessionId = "";
        /**
         * Replaced by a sanitized copy on each update.
         */
        AdNetworkInfo networkInfo = new AdNetworkInfo();
        /**
         * Wall-clock time of display; it stays 0 until onAdShown, and a value above 0 is what
         * marks a saved record as shown.
         */
        long shownAtMillis;
        /**
         * A value of 0 means not yet closed.
         */
        long closedAtMillis;
        /**
         * A value of -1 means the boot count is unknown, and compareBoot then reports -1.
         */
        int bootCount = -1;
        boolean clicked;
        boolean backgrounded;
        boolean reported;
        /**
         * A value of -1 means no revenue was received; buildAdEventParams then sends null revenue.
         */
        double revenue = -1d;
        String revenueCurrency = "";
        String revenuePrecision = "";

        /**
         * shownElapsedMillis is set only by onAdShown in this process, but it is not saved. The
         * shownAtMillis check therefore makes restored records count as active too.
         */
        boolean isActive() {
            return shownElapsedMillis >= 0 || shownAtMillis > 0;
        }

        /**
         * Also true for an attempt that was never shown, so callers pair it with isActive or with
         * a shownAtMillis check.
         */
        boolean isOpen() {
            return closedAtMillis == 0;
        }

        /**
         * Monotonic clock readings that are not saved, so they are meaningful only in the process
         * that showed the ad.
         */
        private long shownElapsedMillis = -1;
        /**
         * A value of -1 means no foreground interval is open. It is set to -1 by
         * accumulateForeground and reopened by onAppForegrounded.
         */
        private long foregroundStartMillis = -1;
        /**
         * Sum of closed foreground intervals in milliseconds.
         */
        private long foregroundMillis;

        /**
         * The short keys must match those read in fromJson. A key renamed on one side alone makes
         * records already saved read back with defaults. The monotonic fields are not written.
         */
        String toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("att", attemptId);
            json.addProperty("place", placement);
            json.addProperty("med", mediation);
            json.addProperty("gid", gameId);
            json.addProperty("proc", sessionId);
            json.addProperty("net", networkInfo.adNetwork);
            json.addProperty("dsp", networkInfo.dspName);
            json.addProperty("rv", networkInfo.reviewCreativeId);
            json.addProperty("cr", networkInfo.creativeId);
            json.addProperty("nplace", networkInfo.networkPlacement);
            json.addProperty("resp", networkInfo.admobResponseId);
            json.addProperty("shown", shownAtMillis);
            json.addProperty("closed", closedAtMillis);
            json.addProperty("boot", bootCount);
            json.addProperty("click", clicked);
            json.addProperty("bg", backgrounded);
            json.addProperty("reported", reported);
            json.addProperty("rev", revenue);
            json.addProperty("revCur", revenueCurrency);
            json.addProperty("revPrec", revenuePrecision);
            return json.toString();
        }

        /**
         * Returns null for null or empty input, and also for malformed JSON after recording the
         * error. Missing keys fall back to the same defaults as a new attempt (0, -1, false, -1d),
         * except attemptId, which becomes "".
         */
        static AdAttempt fromJson(String raw) {
            if (raw == null || raw.isEmpty()) return null;
            try {
                JsonObject json = JsonParser.parseString(raw).getAsJsonObject();
                AdAttempt result = new AdAttempt();
                result.attemptId = readString(json, "att");
                result.placement = readString(json, "place");
                result.mediation = readString(json, "med");
                result.gameId = readString(json, "gid");
                result.sessionId = readString(json, "proc");
                result.networkInfo.adNetwork = readString(json, "net");
                result.networkInfo.dspName = readString(json, "dsp");
                result.networkInfo.reviewCreativeId = readString(json, "rv");
                result.networkInfo.creativeId = readString(json, "cr");
                result.networkInfo.networkPlacement = readString(json, "nplace");
                result.networkInfo.admobResponseId = readString(json, "resp");
                result.shownAtMillis = json.has("shown") ? json.get("shown").getAsLong() : 0;
                result.closedAtMillis = json.has("closed") ? json.get("closed").getAsLong() : 0;
                result.bootCount = json.has("boot") ? json.get("boot").getAsInt() : -1;
                result.clicked = json.has("click") && json.get("click").getAsBoolean();
                result.backgrounded = json.has("bg") && json.get("bg").getAsBoolean();
                result.reported = json.has("reported") && json.get("reported").getAsBoolean();
                result.revenue = json.has("rev") ? json.get("rev").getAsDouble() : -1d;
                result.revenueCurrency = readString(json, "revCur");
                result.revenuePrecision = readString(json, "revPrec");
                return result;
            } catch (Exception e) {
                CrashLogger.recordError(e);
                return null;
            }
        }

        /** Missing or null keys read as an empty string. */
        private static String readString(JsonObject json, String key) {
            // A JSON null reads as "" as well as a missing key. A non-primitive value makes
            // getAsString throw, and fromJson then returns null.
            return (json.has(key) && !json.get(key).isJsonNull()) ?
                    json.get(key).getAsString() : "";
        }
    }

    /**
     * Any other string, including null or different casing, becomes "undefined", so the stored
     * precision uses the same four labels as precisionLabel.
     */
    public static String normalizePrecision(String value) {
        if ("exact".equals(value)
                || "publisher_defined".equals(value)
                || "estimated".equals(value)) {
            return value;
        }
        return "undefined";
    }

    /** A sanitized copy of the network info. */
    static AdNetworkInfo copyNetworkInfo(AdNetworkInfo source) {
        // The source must be non-null; each caller checks that before calling.
        AdNetworkInfo result = new AdNetworkInfo();
        result.adNetwork = sanitize(source.adNetwork);
        result.dspName = sanitize(source.dspName);
        result.reviewCreativeId = sanitize(source.reviewCreativeId);
        result.creativeId = sanitize(source.creativeId);
        result.networkPlacement = sanitize(source.networkPlacement);
        result.admobResponseId = sanitize(source.admobResponseId);
        return result;
    }

    /**
     * The amount must be 0 to 100 inclusive and the currency three uppercase letters. Example:
     * 0.0012 with "USD" passes, while 150 or "usd" fail. Infinity fails the upper bound and NaN is
     * rejected explicitly.
     */
    static boolean isValidRevenue(double usdRevenue, String currency) {
        return !Double.isNaN(usdRevenue)
                && usdRevenue >= 0d
                && usdRevenue <= 100d
                && currency != null
                && currency.matches("[A-Z]{3}");
    }

    /**
     * Stale means shown, not closed, not yet reported and saved by another process. An open
     * attempt from this process is excluded because its close callback may still arrive.
     */
    static boolean isStaleAttempt(AdAttempt attempt, String currentSessionId) {
        return attempt != null
                && attempt.shownAtMillis > 0
                && attempt.isOpen()
                && !attempt.reported
                && !currentSessionId.equals(attempt.sessionId);
    }

    /**
     * Returns -1 when either count is unknown, 1 when the counts differ (for example 41 then 42),
     * and 0 when they are equal.
     */
    static int compareBoot(int previousBoot, int currentBoot) {
        if (previousBoot < 0 || currentBoot < 0) return -1;
        return currentBoot != previousBoot ? 1 : 0;
    }

    /**
     * LinkedHashMap keeps the keys in insertion order. Which values are null depends on the
     * outcome: "closed" fills displayed_ms and foreground_ms; "close_missing" fills
     * close_detected_after_s and, when known, rebooted; "display_failed" nulls clicked,
     * backgrounded and revenue.
     */
    static Map<String, Object> buildAdEventParams(AdAttempt attempt,
                                                  String outcome,
                                                  long displayedMillis,
                                                  long closeDetectedAfterSeconds,
                                                  int rebooted) {
        boolean parameterClosed = "closed".equals(outcome);
        boolean parameterFailed = "display_failed".equals(outcome);
        boolean parameterMissing = "close_missing".equals(outcome);
        boolean parameterRevenue = !parameterFailed && attempt.revenue >= 0d;
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("attempt_id", attempt.attemptId);
        parameters.put("gid", attempt.gameId);
        parameters.put("placement", attempt.placement);
        parameters.put("mediation", attempt.mediation);
        parameters.put("outcome", outcome);
        parameters.put("ad_network", attempt.networkInfo.adNetwork);
        parameters.put("dsp_name", attempt.networkInfo.dspName);
        parameters.put("ad_review_creative_id", attempt.networkInfo.reviewCreativeId);
        parameters.put("creative_id", attempt.networkInfo.creativeId);
        parameters.put("network_placement", attempt.networkInfo.networkPlacement);
        parameters.put("admob_response_id", attempt.networkInfo.admobResponseId);
        // Clamped to the range 0 to 2_000_000_000, which stays below Integer.MAX_VALUE.
        parameters.put("displayed_ms", parameterClosed ?
                Math.min(Math.max(0L, displayedMillis), 2_000_000_000L) : null);
        parameters.put("foreground_ms", parameterClosed ?
                Math.min(Math.max(0L, attempt.foregroundMillis), 2_000_000_000L) : null);
        // Null for a failed display; otherwise the flag is sent as 1 or 0.
        parameters.put("clicked", parameterFailed ? null : attempt.clicked ? 1 : 0);
        parameters.put("backgrounded", parameterFailed ? null : attempt.backgrounded ? 1 : 0);
        parameters.put("close_detected_after_s", parameterMissing ?
                Math.min(Math.max(0L, closeDetectedAfterSeconds), 2_000_000_000L) : null);
        // An unknown boot comparison (-1) is sent as null rather than as a number.
        parameters.put("rebooted", parameterMissing && rebooted >= 0 ? rebooted : null);
        parameters.put("revenue", parameterRevenue ? attempt.revenue : null);
        // Without revenue, currency and precision are sent as empty strings, while revenue itself
        // is null.
        parameters.put("revenue_currency", parameterRevenue ? attempt.revenueCurrency : "");
        parameters.put("revenue_precision", parameterRevenue ? attempt.revenuePrecision : "");
        return parameters;
    }

    /** Reports an ad that an earlier process displayed but never saw
     * closed. */
    public static void recoverUnclosedAd(Context context) {
        // Returns before setting recovered when the context is null, so a later call with a
        // context still performs the check.
        try {
            if (recovered || context == null) return;
            SharedPreferences prefs = context.getSharedPreferences(
                    "GAME_REPORT", Context.MODE_PRIVATE);
            // Checked only once per process.
            recovered = true;
            // The saved record is the last attempt shown by any process, because each save
            // overwrites the same key.
            AdAttempt attempt = AdAttempt.fromJson(prefs.getString(AD_LAST_DISPLAYED, null));
            if (!isStaleAttempt(attempt, sessionId)) return;
            // The reported flag is saved before the event is sent, so a later process sees the
            // record as already reported and does not send it again.
            attempt.reported = true;
            prefs.edit().putString(AD_LAST_DISPLAYED, attempt.toJson()).apply();
            // Wall-clock seconds from display to now. Example: shown at 1_000_000 ms and now
            // 1_090_500 ms gives 90.
            long closeDetectedAfterSeconds = (System.currentTimeMillis() - attempt.shownAtMillis) / 1000L;
            EventLogger.logDebug("ad never closed (earlier session) " +
                    attempt.placement + " " + attempt.mediation + " " +
                    attempt.networkInfo.adNetwork + " rv:" + attempt.networkInfo.reviewCreativeId);
            EventLogger.sendEvent(context, "interstitial",
                    buildAdEventParams(attempt, "close_missing", 0L,
                            closeDetectedAfterSeconds, compareBoot(attempt.bootCount, bootCount(context))));
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * Returns -1 when the context is null, when the setting is absent, or when reading it throws.
     */
    private static int bootCount(Context context) {
        try {
            return context == null ? -1 : Settings.Global.getInt(
                    context.getContentResolver(), Settings.Global.BOOT_COUNT, -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Starts a new interstitial attempt for the given placement and
     * mediation. */
    public static void beginAttempt(Context context, String placement, String mediation) {
        // Runs before and outside the try, so the prompt manager is told an interstitial starts
        // even if the setup below fails.
        setGate(true);
        try {
            if (context != null) appContext = context.getApplicationContext();
            // Passes the application context so the earlier-process check runs on the first
            // attempt that has a context.
            recoverUnclosedAd(appContext);
            // An attempt that was shown and is still open is only logged as a warning and then
            // replaced in memory.
            if (currentAttempt != null && currentAttempt.isActive()
                    && currentAttempt.isOpen()) {
                Log.w("CW_AdDiagnostics", "New interstitial while the previous one is still open: " + currentAttempt.placement);
            }
            currentAttempt = new AdAttempt();
            currentAttempt.placement = placement;
            currentAttempt.mediation = mediation;
            // Left empty when no context has ever been captured.
            currentAttempt.gameId = appContext != null ? EventLogger.getSavedGameId(appContext) : "";
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * Can run before or after display. The update reaches the saved record only at the next
     * saveAttempt.
     */
    public static void updateNetworkInfo(AdNetworkInfo networkInfo) {
        try {
            if (currentAttempt != null && networkInfo != null) {
                currentAttempt.networkInfo = copyNetworkInfo(networkInfo);
            }
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * Only the first call per attempt has an effect, because afterwards isActive is true. A call
     * with no current attempt does nothing.
     */
    public static void onAdShown(AdNetworkInfo networkInfo) {
        try {
            if (currentAttempt != null && !currentAttempt.isActive()) {
                if (networkInfo != null) currentAttempt.networkInfo = copyNetworkInfo(networkInfo);
                // Both fields take one clock reading, so foreground time starts counting exactly
                // at display.
                currentAttempt.shownElapsedMillis =
                        currentAttempt.foregroundStartMillis = SystemClock.elapsedRealtime();
                currentAttempt.shownAtMillis = System.currentTimeMillis();
                currentAttempt.bootCount = bootCount(appContext);
                currentAttempt.sessionId = sessionId;
                // Saved at once, so if the process dies while the ad is on screen an open record
                // remains for recoverUnclosedAd.
                saveAttempt(currentAttempt);
                EventLogger.logDebug("ad shown " + currentAttempt.placement +
                        " " + currentAttempt.mediation + " " + currentAttempt.networkInfo.adNetwork +
                        " rv:" + currentAttempt.networkInfo.reviewCreativeId +
                        " cr:" + currentAttempt.networkInfo.creativeId +
                        " resp:" + currentAttempt.networkInfo.admobResponseId);
            }
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * Closes the current foreground interval. The backgrounded flag is saved only the first time
     * it changes.
     */
    public static void onAppBackgrounded() {
        try {
            AdAttempt current = currentAttempt;
            if (current != null && current.isActive()) {
                accumulateForeground(current, SystemClock.elapsedRealtime());
                if (!current.backgrounded) {
                    current.backgrounded = true;
                    saveAttempt(current);
                }
                EventLogger.logDebug("ad app in background");
            }
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * Reopens an interval only when none is open, so repeated foreground calls do not restart the
     * count.
     */
    public static void onAppForegrounded() {
        try {
            AdAttempt current = currentAttempt;
            if (current != null && current.isActive() && current.foregroundStartMillis < 0) {
                current.foregroundStartMillis = SystemClock.elapsedRealtime();
            }
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * Only the first click of an attempt is recorded and saved.
     */
    public static void onAdClicked() {
        try {
            AdAttempt current = currentAttempt;
            if (current != null && current.isActive() && !current.clicked) {
                current.clicked = true;
                saveAttempt(current);
                EventLogger.logDebug("ad click");
            }
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * Revenue may arrive before display. It is then kept in memory and written by the save in
     * onAdShown. A later valid amount replaces an earlier one.
     */
    public static void onAdRevenue(double usdRevenue,
                                   String currency,
                                   String precision) {
        try {
            AdAttempt attempt = currentAttempt;
            if (attempt == null) {
                EventLogger.logDebug("ad revenue without an attempt in progress: " +
                        usdRevenue + " " + currency);
                return;
            }
            // The no-attempt case is logged before validation, but invalid revenue for a current
            // attempt is dropped without a log line.
            if (!isValidRevenue(usdRevenue, currency)) return;
            attempt.revenue = usdRevenue;
            attempt.revenueCurrency = currency;
            attempt.revenuePrecision = normalizePrecision(precision);
            if (attempt.isActive()) saveAttempt(attempt);
            // Locale.ENGLISH keeps a dot as the decimal separator, for example "ad revenue
            // 0.001200 USD exact".
            EventLogger.logDebug(String.format(Locale.ENGLISH,
                    "ad revenue %.6f %s %s",
                    usdRevenue, currency, attempt.revenuePrecision));
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * The gate is released whatever follows. Only an attempt that was never shown is ended here; a
     * failure reported after display leaves the attempt current.
     */
    public static void onAdDisplayFailed(AdNetworkInfo networkInfo) {
        setGate(false);
        try {
            AdAttempt current = currentAttempt;
            if (current != null && !current.isActive()) {
                currentAttempt = null;
                if (networkInfo != null) {
                    current.networkInfo = copyNetworkInfo(networkInfo);
                }
                EventLogger.logDebug("ad display failed " + current.placement +
                        " " + current.mediation + " " + current.networkInfo.adNetwork);
                // The -1 values for close delay and reboot are unused for this outcome and become
                // null in the parameters.
                EventLogger.sendEvent(appContext, "interstitial",
                        buildAdEventParams(current, "display_failed", 0L, -1L, -1));
            }
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * The attempt is cleared first, so callbacks arriving afterwards find no attempt and do
     * nothing.
     */
    public static void onAdClosed() {
        setGate(false);
        try {
            AdAttempt current = currentAttempt;
            if (current != null && current.isActive()) {
                currentAttempt = null;
                long elapsedNow = SystemClock.elapsedRealtime();
                // Closes the final foreground interval before the total is sent.
                accumulateForeground(current, elapsedNow);
                current.closedAtMillis = System.currentTimeMillis();
                // Saving the close time makes the record not open, so recoverUnclosedAd will not
                // report it.
                saveAttempt(current);
                // Uses the monotonic clock, so wall-clock changes do not affect it. Example: shown
                // at elapsed 500_000 and closed at 530_000 gives 30_000 ms.
                long displayedMillis = Math.max(0L, elapsedNow - current.shownElapsedMillis);
                EventLogger.logDebug("ad closed " + current.placement + " " + displayedMillis / 1000L +
                        "s fg:" + current.foregroundMillis / 1000L + "s click:" + (current.clicked ? 1 : 0) + " bg:" + (current.backgrounded ? 1 : 0));
                EventLogger.sendEvent(appContext, "interstitial",
                        buildAdEventParams(current, "closed", displayedMillis, -1L, -1));
            }
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /** Tells the prompt manager that an interstitial starts (true) or has
     * ended (false). */
    private static void setGate(boolean interstitialStarts) {
        // PromptManager errors are recorded here, so the callers that gate before their own try
        // blocks cannot throw from it.
        try {
            if (interstitialStarts) {
                PromptManager.getInstance().startInterstitial();
            } else {
                PromptManager.getInstance().endInterstitial();
            }
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * Adds the open interval and marks it closed, so a second call adds nothing. Example: start
     * 1_000 and now 4_500 adds 3_500 ms.
     */
    private static void accumulateForeground(AdAttempt attempt, long elapsedNow) {
        if (attempt.foregroundStartMillis >= 0) {
            attempt.foregroundMillis += Math.max(0L, elapsedNow - attempt.foregroundStartMillis);
            attempt.foregroundStartMillis = -1;
        }
    }

    /**
     * Does nothing until appContext is known. apply() writes asynchronously, and the single key
     * means each save replaces the previous attempt.
     */
    private static void saveAttempt(AdAttempt attempt) {
        Context context = appContext;
        if (context == null) return;
        context.getSharedPreferences("GAME_REPORT", Context.MODE_PRIVATE)
                .edit().putString(AD_LAST_DISPLAYED, attempt.toJson()).apply();
    }
}
