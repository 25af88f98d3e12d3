/*
 * Routes PromptManager's listener callbacks to CrashLogger: log messages are recorded at INFO
 * level under the CW_DialogScheduler tag, and exceptions are recorded as errors.
 */
package com.quanerex.scrabble.classicwords;

import android.util.Log;

import app.support.CrashLogger;
import game.PromptManager;

/**
 * Bridges {@link PromptManager}'s logging/error callbacks to our crash reporting.
 */
class DialogSchedulerListener implements PromptManager.PromptListener {

    final MyApplication application;

    DialogSchedulerListener(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onLog(String message) {
        CrashLogger.logMessage(Log.INFO, "CW_DialogScheduler", message);
    }

    @Override
    public void onError(Exception e) {
        CrashLogger.recordError(e);
    }
}
