/*
 * Wraps one of two private SharedPreferences files, chosen by the pending flag, as a map from
 * achievement id to boolean, with writes applied asynchronously.
 */
package achievements;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

public class AchievementPrefs {

    private SharedPreferences prefs;

    public AchievementPrefs(Context context, boolean isPending) {
        if (isPending) {
            this.prefs = context.getSharedPreferences("pending_achievements_shared_preferences", Context.MODE_PRIVATE);
        } else {
            this.prefs = context.getSharedPreferences("standard_achievements_shared_preferences", Context.MODE_PRIVATE);
        }
    }

    void clearAll() {
        prefs.edit().clear().apply();
    }

    boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Copies the keys into a new list, so a caller can clear the store and then iterate the list.
     */
    ArrayList getAllKeys() {
        ArrayList keys = new ArrayList<>();
        Map<String, ?> map = prefs.getAll();
        for (Map.Entry<String, ?> stringEntry : map.entrySet()) {
            keys.add(stringEntry.getKey());
        }
        return keys;
    }

    /**
     * A missing key reads as false.
     */
    boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
