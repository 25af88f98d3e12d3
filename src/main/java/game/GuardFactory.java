/*
 * Wires AssistAdvisor to its inputs. Stored counters live in a preferences store named
 * "SETTINGS_GUARD". Recent games come from cachedGames when it is set, and from RecentWordsLoader
 * otherwise.
 */
package game;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.scrabble.Preferences;
import app.support.CrashLogger;
import app.support.SharedPrefsStore;

import java.util.List;

public abstract class GuardFactory {

    /**
     * Read once per call into a local, so a concurrent reset cannot turn a non-null check into a
     * null result.
     */
    public static volatile List<DictionaryConfig> cachedGames;

    public static Preferences createSettings(Context ctx) {
        return new SharedPrefsStore(ctx.getApplicationContext(), "SETTINGS_GUARD");
    }

    // Defaults to enabled when remote config fails.
    public static boolean isRemoteGuardEnabled() {
        try {
            return FirebaseRemoteConfig.getInstance().getBoolean("settings_guard_enabled");
        } catch (Exception e) {
            CrashLogger.recordError(e);
            return true;
        }
    }

    public static List<DictionaryConfig> getRecentGames(Context ctx) {
        List<DictionaryConfig> cached = cachedGames;
        // A null cache falls back to loading. A non-null but empty list is returned as is.
        return cached != null ? cached : RecentWordsLoader.loadRecentGames(ctx);
    }

    public static AssistAdvisor createAdvisor(Context ctx) {
        return new AssistAdvisor(getRecentGames(ctx), createSettings(ctx));
    }

    // Advisor without recent games, using only the stored counters.
    public static AssistAdvisor createAdvisorWithoutGames(Context ctx) {
        return new AssistAdvisor(null, createSettings(ctx));
    }
}
