/*
 * Empty static hooks, called from the activities and the dictionary adapter at set points; each
 * does nothing, and onGameEvent always returns false.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

abstract class ActivityHelper {
    static void onNodeInfo(GameActivity activity, AccessibilityNodeInfo info) {
    }

    static void onGameStart(GameActivity activity) {
    }

    static void onWelcomeShown(WelcomeActivity activity) {
    }

    static boolean onGameEvent(GameActivity activity, GameOrchestrator controller) {
        return false;
    }

    static void onContextReady(Context context) {
    }
}
