/*
 * Implements Preferences over a private SharedPreferences file chosen by name, so stores with
 * different names keep separate values. Reads return the given default when a key is absent. Each
 * put applies its own edit, which updates memory at once and writes to disk in the background.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import app.scrabble.Preferences;

public class SharedPrefsStore implements Preferences {
    SharedPreferences prefs;


    public SharedPrefsStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
