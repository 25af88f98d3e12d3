package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.LinkedHashMap;
import java.util.Map;

import app.support.CrashLogger;

/**
 * The app's user properties, computed from the current state of the app
 * (dictionary, level, preferences). They are set as Firebase user
 * properties or added to an event bundle.
 *
 * A null value removes the property.
 */
public abstract class UserProperties {

    /** Language part of the dictionary name (before '_'); null when the
     * id is unknown. */
    static String dictLanguage(int dictId) {
        // Ids outside the table give null, which removes the property.
        if (dictId >= 0 && dictId < Languages.DICTIONARIES.length) {
            String dict = Languages.DICTIONARIES[dictId];
            int underscore = dict.indexOf('_');
            // "xx_yy" gives "xx". A name without '_' or starting with '_' is returned whole.
            return underscore > 0 ? dict.substring(0, underscore) : dict;
        }
        return null;
    }

    /** The whole set of (property -> value) pairs from the app's state;
     * the values can be null (= property removed). */
    private static Map<String, String> collectProperties(Context context, int dictId, int lastLevelId) {
        // Both switches read as on when the preference was never set.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return buildProperties(
                dictId,
                lastLevelId,
                preferences.getBoolean(context.getString(R.string.key_help_my_luck), true),
                preferences.getBoolean(context.getString(R.string.key_use_basic_dic), true)
        );
    }

    /** Builds the properties from explicit values (no Context needed). */
    static Map<String, String> buildProperties(int dictId, int lastLevelId,
                                               boolean helpMyLuck, boolean basicDic) {
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("dict_language", dictLanguage(dictId));
        // A negative level gives null, which removes the property.
        properties.put("droid_level", lastLevelId >= 0 ? Integer.toString(lastLevelId) : null);
        properties.put("help_my_luck", helpMyLuck ? "on" : "off");
        properties.put("basic_dic", basicDic ? "on" : "off");
        return properties;
    }

    /**
     * Adds the non-null properties, read from the saved game state, to an
     * event bundle.
     */
    static void addToBundle(Context context, Bundle bundles) {
        // Missing dict_id or level_id read as -1, so those properties are null and left out.
        SharedPreferences state = context.getSharedPreferences("GAME_STATE", Context.MODE_PRIVATE);
        Map<String, String> properties = collectProperties(
                context,
                state.getInt("dict_id", -1),
                state.getInt("level_id", -1)
        );
        for (Map.Entry<String, String> property : properties.entrySet()) {
            // A Bundle can't express removal, so null values are skipped rather than stored.
            if (property.getValue() != null) {
                bundles.putString(property.getKey(), property.getValue());
            }
        }
    }

    public static void setUserProperties(Context context, int dictId, int lastLevelId) {
        try {
            FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(context);
            for (Map.Entry<String, String> property : collectProperties(context, dictId, lastLevelId).entrySet()) {
                // A null value clears that user property in Firebase Analytics.
                firebase.setUserProperty(property.getKey(), property.getValue());
            }
        } catch (Exception e) {
            CrashLogger.recordError(e);
        }
    }
}
