/*
 * Installed as the process-wide default handler. An exception from a thread whose name contains
 * "AdWorker" is logged as a warning and dropped, so only that thread ends. Every other exception
 * goes to the handler that was the default before this one, captured at construction.
 */
package com.quanerex.scrabble.classicwords;

import android.util.Log;

/**
 * Default uncaught exception handler that swallows exceptions thrown by AdWorker threads
 * and forwards all others to the previous default handler.
 */
class AdWorkerExceptionHandler implements Thread.UncaughtExceptionHandler {

    final Thread.UncaughtExceptionHandler defaultHandler;
    final MyApplication application;

    AdWorkerExceptionHandler(MyApplication application, Thread.UncaughtExceptionHandler defaultExceptionHandler) {
        this.defaultHandler = defaultExceptionHandler;
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String threadName = thread.getName();
        if (threadName.contains("AdWorker")) {
            Log.w("ADMOB", "AdWorker thread thrown an exception.",ex);
        } else {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            } else {
                // With no earlier handler to delegate to, the exception is rethrown wrapped, on
                // the failing thread.
                throw new RuntimeException("No default uncaught exception handler.", ex);
            }
        }
    }


}
