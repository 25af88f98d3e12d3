/*
 * Backs the move generator's NativePersistenceWrapper interface with a private SharedPreferences
 * file named by the caller. Each read is passed straight through with its default, and each write
 * goes through its own editor.
 */
package com.quanerex.scrabble.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.movegenerator.NativePersistenceWrapper;

public class SharedPrefsWrapper implements NativePersistenceWrapper {

    SharedPreferences _prefs;

    public SharedPrefsWrapper(Context ctx, String name) {
        _prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return _prefs.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return _prefs.getInt(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return _prefs.getString(key, defaultValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk asynchronously, so a
        // read right after a put sees the new value even before it is saved.
        _prefs.edit().putBoolean(key, value).apply();

    }

    @Override
    public void putInt(String key, int value) {
        _prefs.edit().putInt(key, value).apply();
    }

    @Override
    public void putString(String key, String value) {
        _prefs.edit().putString(key, value).apply();
    }

}
