package com.quanerex.scrabble.classicwords;

import android.content.Context;

/**
 * The feedback screen's helpers.
 */
public class FeedbackHomeActivity {

    /** The installed version name, or "" when the package manager cannot tell. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
