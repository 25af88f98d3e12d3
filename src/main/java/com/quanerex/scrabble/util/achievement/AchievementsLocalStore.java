package com.quanerex.scrabble.util.achievement;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * Manage the storage of achievements in local storage
 * Each achievement id is stored as a key of a shared preferences store, with a boolean value
 */
public class AchievementsLocalStore
{
    public static final String PENDING_ACHIEVEMENTS_SHARED_PREFERENCES = "pending_achievements_shared_preferences";
    public static final String CLOUD_ACHIEVEMENTS_SHARED_PREFERENCES = "standard_achievements_shared_preferences";

    private SharedPreferences _preferences;

    /**
     * Store achievements in the app storage
     *
     * @param context : to access to the app storage
     * @param isPending : the achievement is pending on network, to be stored for later consumption
     */
    public AchievementsLocalStore(Context context, boolean isPending)
    {
        // The flag selects one of two separate preference files, so pending ids and the known
        // states loaded from GPG never share keys.
        this._preferences = isPending ?
                context.getSharedPreferences(PENDING_ACHIEVEMENTS_SHARED_PREFERENCES, Context.MODE_PRIVATE) :
                context.getSharedPreferences(CLOUD_ACHIEVEMENTS_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Reset the shared preference store for achievements
     */
    void clear()
    {
        this._preferences.edit().clear().apply();
    }

    /**
     * Verify if the store already contains the achievement
     *
     * @param id : achievement
     * @return true if it contains the achievement, regardless of value
     */
    boolean contains(String id)
    {
        return this._preferences.contains(id);
    }

    ArrayList<String> getAllAchievementsIds()
    {
        ArrayList<String> allIds = new ArrayList<>();

        // Only keys are collected and values are ignored, so entries stored as true and as false
        // are both returned. An empty store gives an empty list.
        for (Map.Entry<String, ?> entry : this._preferences.getAll().entrySet())
            allIds.add(entry.getKey());

        return allIds;
    }


    /**
     * Return the value of the achievement given, or false if it is not set
     *
     * @param key : name of the achievement in google play game services
     * @return
     *  - true if the achievement is not unlocked yet
     *  - false if unlocked
     */
    boolean isAchievementLocked(String key)
    {
        // A missing key reads as false, the same as unlocked, so an id the store has never seen is
        // never reported as locked.
        return this._preferences.getBoolean(key, false);
    }

    /**
     * Store an achievement in the shared preferences
     *
     * @param id : the id of the achievement in google play game services
     * @param value :
     *  - true if the achievement is not unlocked yet
     *  - false if unlocked
     */
    public void storeStandardAchievement(String id, boolean value)
    {
        // apply() writes to disk in the background, but reads through this same preferences object
        // see the new value at once.
        this._preferences.edit().putBoolean(id, value).apply();
    }

    /**
     * Return the debug string including the achievements and values stored
     *
     * @return the debug string
     */
    String toDebugString()
    {
        String res = "%%%%%%%%%%%%%%%% ";

        for (Map.Entry<String, ?> entry : this._preferences.getAll().entrySet())
        {
            // Only the characters at index 16 and 17 of each key are shown.
            res += entry.getKey().substring(16, 18) + " : "
                    + entry.getValue().toString() + "\n";
        }

        return res;
    }
}
