/*
 * Keeps one open BannerVisit per screen type in a static map; activity start/stop callbacks open
 * and close visits, and banner callbacks add to the counters of the visit with the same type
 * string. A stop removes the visit and sends a "banner" event, unless it is a configuration
 * change: then the visit is marked pendingRestart and the next start resumes it under the new
 * activity's identity hash. The hash check keeps a stop from another activity instance of the same
 * type from ending the visit. Mediation is remembered per type, so visits opened later inherit it,
 * and visits with no mediation are never sent.
 */
package com.quanerex.scrabble.classicwords;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import app.support.CrashLogger;

/**
 * One stat row per banner visit: how long a screen with a banner stayed
 * visible and the impressions, paid impressions, clicks and revenue
 * counted in that time. The row is sent when the activity stops.
 *
 * A configuration change (such as a rotation) restarts the same screen;
 * that stop/start pair is marked as pendingRestart and continues the
 * visit instead of ending it.
 */
public abstract class BannerDiagnostics {

    /**
     * Counters for one continuous stretch of a screen type, possibly spanning several activity
     * instances across restarts.
     */
    static class BannerVisit {
        final String visitId = UUID.randomUUID().toString();
        final String activityType;
        final String screen;
        String gameId;
        String mediation;
        /**
         * Identity hash of the activity that owns the visit; it is replaced when a restart resumes
         * the visit.
         */
        int activityHash;
        /**
         * Holds an elapsedRealtime reading passed in as now, not wall-clock time, and
         * buildBannerParams subtracts it from another elapsedRealtime reading.
         */
        final long startedAtMillis;
        int impressions;
        int impressionsWithRevenue;
        int clicks;
        double revenue;
        String revenueCurrency = "";
        /**
         * Set by takeVisit on a configuration-change stop and cleared by the next startVisit of
         * the same type.
         */
        boolean pendingRestart;

        BannerVisit(String activityType, String screen, String gameId,
                    String mediation, int activityHash,
                    long startedAtMillis) {
            this.activityType = activityType;
            this.screen = screen;
            // Null values are stored as empty strings.
            this.gameId = gameId != null ? gameId : "";
            this.mediation = mediation != null ? mediation : "";
            this.activityHash = activityHash;
            this.startedAtMillis = startedAtMillis;
        }
    }

    /**
     * Keyed by screen type, so at most one visit per type is open.
     */
    private static final Map<String, BannerVisit> banners = new HashMap<>();

    /** The last mediation reported for each screen type. */
    private static final Map<String, String> bannerIds = new HashMap<>();

    private static Context appContext;

    /**
     * Other activities return null and are ignored by both lifecycle callbacks.
     */
    private static String screenType(Activity activity) {
        if (activity instanceof WelcomeActivity) return "welcome";
        if (activity instanceof GameActivity) return "game_screen";
        return null;
    }

    /**
     * A GameActivity may return null here, and onActivityStarted then opens no visit.
     */
    private static String screenName(Activity activity) {
        if (activity instanceof GameActivity) return ((GameActivity) activity).getScreenName();
        return "welcome";
    }

    private static String activityExtra(Activity activity) {
        if (activity instanceof GameActivity) return ((GameActivity) activity).getGameId();
        return "";
    }

    /** Starts a visit, or resumes one that was pending a restart; a
     * previous visit of the same type is reported first. */
    static void startVisit(String type, String screen, String gameId, int hash, long now) {
        // Example: a rotation gives stop (configuration change), which marks the visit, and then
        // start, which resumes it with the new hash. Time and counters carry on without a report.
        BannerVisit current = banners.get(type);
        if (current != null && current.pendingRestart) {
            current.pendingRestart = false;
            current.activityHash = hash;
            return;
        }
        // A start arriving while a visit of the same type is still open ends that visit at the
        // same instant the new one begins.
        if (current != null) reportVisit(current, now);
        // The mediation comes from the last setMediation for this type; if none was set it is
        // null, and the constructor stores it as "".
        banners.put(type, new BannerVisit(type, screen, gameId, bannerIds.get(type), hash, now));
    }

    /**
     * Returns null when no visit exists or the hash belongs to another instance, and leaves any
     * visit in place.
     */
    static BannerVisit takeVisit(String type, int hash, boolean configurationChange, String gameId) {
        BannerVisit current = banners.get(type);
        if (current == null || current.activityHash != hash) return null;
        // The visit stays in the map, so its time keeps running until the restarted activity
        // starts.
        if (configurationChange) {
            current.pendingRestart = true;
            return null;
        }
        // Keep the latest known game id.
        if (gameId != null && !gameId.isEmpty()) current.gameId = gameId;
        // Removal means later banner callbacks for this type are not counted until a new start.
        banners.remove(type);
        return current;
    }

    public static void onActivityStarted(Activity activity) {
        try {
            String type = screenType(activity);
            if (type == null) return;
            String screen = screenName(activity);
            if (screen == null) return;
            // Captured once from the first tracked activity and used by reportVisit to send
            // events.
            if (appContext == null) appContext = activity.getApplicationContext();
            startVisit(type, screen, activityExtra(activity),
                    System.identityHashCode(activity), SystemClock.elapsedRealtime());
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    public static void onActivityStopped(Activity activity) {
        try {
            String type = screenType(activity);
            if (type == null) return;
            // isChangingConfigurations separates a rotation-style restart from a real stop.
            BannerVisit visit = takeVisit(type, System.identityHashCode(activity),
                    activity.isChangingConfigurations(), activityExtra(activity));
            if (visit != null) reportVisit(visit, SystemClock.elapsedRealtime());
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * Stored for visits opened later and also applied to the open visit, so a visit started before
     * its mediation is known can still be reported.
     */
    public static void setMediation(String activityType, String mediation) {
        try {
            bannerIds.put(activityType, mediation);
            BannerVisit current = banners.get(activityType);
            if (current != null) current.mediation = mediation;
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    public static void onBannerClicked(String activityType) {
        try {
            BannerVisit current = banners.get(activityType);
            // Capped at 100_000 so the counter cannot overflow.
            if (current != null) current.clicks = Math.min(current.clicks + 1, 100_000);
            EventLogger.logDebug("banner click " + activityType);
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    public static void onBannerImpression(String activityType) {
        try {
            BannerVisit current = banners.get(activityType);
            if (current != null) current.impressions = Math.min(current.impressions + 1, 100_000);
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * The first valid currency fixes the visit's currency, and revenue in any other currency is
     * skipped. Example: 0.002 USD then 0.003 USD gives 0.005 with 2 paid impressions, and a later
     * 0.001 EUR is skipped.
     */
    public static void onBannerRevenue(String activityType, double usdRevenue, String currency) {
        try {
            BannerVisit current = banners.get(activityType);
            if (current != null && AdDiagnostics.isValidRevenue(usdRevenue, currency)) {
                if (current.revenueCurrency.isEmpty()) current.revenueCurrency = currency;
                if (current.revenueCurrency.equals(currency)) {
                    current.revenue += usdRevenue;
                    current.impressionsWithRevenue =
                            Math.min(current.impressionsWithRevenue + 1, 100_000);
                }
            }
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }

    /**
     * Also called from startVisit for a visit replaced without a matching stop.
     */
    private static void reportVisit(BannerVisit visit, long stoppedAtElapsed) {
        // Visits without a known mediation are not reported.
        if (visit.mediation.isEmpty()) return;
        Map<String, Object> params = buildBannerParams(visit, stoppedAtElapsed);
        EventLogger.logDebug(String.format(Locale.ENGLISH,
                "banner %s %ss impressions=%d paid=%d clicks=%d revenue=%.6f %s",
                visit.screen,
                params.get("seconds_on_screen"),
                visit.impressions,
                visit.impressionsWithRevenue,
                visit.clicks,
                visit.revenue,
                visit.revenueCurrency));
        // Without a context the visit is only written to the debug log.
        if (appContext != null) EventLogger.sendEvent(appContext, "banner", params);
    }

    /** The event parameters of a finished visit; revenue is only set when
     * at least one impression had revenue. */
    static Map<String, Object> buildBannerParams(BannerVisit visit, long stoppedAtElapsed) {
        // Example: start 10_000 and stop 75_500 elapsed ms gives 65 seconds. gid is filled only
        // when the screen name is exactly "game".
        boolean revenueKnown = visit.impressionsWithRevenue > 0;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("visit_id", visit.visitId);
        params.put("screen", visit.screen);
        params.put("gid", "game".equals(visit.screen) ? visit.gameId : "");
        params.put("mediation", visit.mediation);
        // Clamped to 0 to 100_000_000 seconds, so a negative difference becomes 0.
        params.put("seconds_on_screen",
                Math.min(Math.max(0L, (stoppedAtElapsed - visit.startedAtMillis) / 1000L),
                        100_000_000L));
        params.put("impressions", visit.impressions);
        params.put("impressions_with_revenue", visit.impressionsWithRevenue);
        params.put("clicks", visit.clicks);
        params.put("revenue", revenueKnown ? visit.revenue : null);
        params.put("revenue_currency", revenueKnown ? visit.revenueCurrency : "");
        return params;
    }
}
