package com.quanerex.scrabble.classicwords;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.quanerex.ads.AdsUtilities;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import app.support.CrashLogger;
import app.support.ResourceHelper;
import game.PromptManager;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import toast.DefaultToast;

/**
 * Override of the Application class to achieve some early initializations
 * (especially the AdWorker global exception handler. It is also used to init
 * Realm.
 */
public class MyApplication extends Application {

    // ----------------------------------------------------------------------------------------------------------------
    // Static members NOT related to being the MyApplication subclass
    // ----------------------------------------------------------------------------------------------------------------
    /**
     * This is set using the ActivityLifecycleTracker class.
     */
    static int startedActivityCount = 0;

    /**
     * Number of activities currently between onStart and onStop, as kept by
     * ActivityLifecycleTracker.
     */
    static int getStartedActivityCount() {
        return startedActivityCount;
    }

    /**
     * True while at least one activity is started, including during a configuration change's
     * stop/start pair.
     */
    public static boolean isAppInForeground() {
        return startedActivityCount > 0;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Methods related to being the MyApplication class
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/quanerex/scrabble/classicwords/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();

        // Registered in onCreate, before any activity starts, so the started-activity count begins
        // at the first activity.
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));

        // Wake-ups are posted to the main looper, so PromptManager.drain() always runs on the UI
        // thread after the requested delay.
        final Handler wakeHandler = new Handler(Looper.getMainLooper());
        final PromptManager scheduler = PromptManager.getInstance();
        // elapsedRealtime keeps counting during deep sleep and ignores wall-clock changes, so
        // scheduled delays stay consistent.
        scheduler.setClock(SystemClock::elapsedRealtime);
        scheduler.setWakeHandler(delayMs ->
                wakeHandler.postDelayed(() -> PromptManager.getInstance().drain(), delayMs));
        scheduler.setListener(new DialogSchedulerListener(this));

        // When Defaults.defaultFlag is true, neither the Smaato SDK nor the AdWorker handler is
        // set up.
        if (!Defaults.defaultFlag) {

            try {
                AdsUtilities.initializeSmaatoSDK(this);

                // The current handler is captured before being replaced, so exceptions outside
                // AdWorker threads still reach it.
                Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

                Thread.setDefaultUncaughtExceptionHandler(new AdWorkerExceptionHandler(this, defaultExceptionHandler));

            }
            catch (Exception e) {
                // This catches the case when the AdWorker global exception handler cannot be installed
                // (and prevent a crash because of this).
                Log.w("CW_AppInit", "Exception caught in MyApplication", e);
            }

        }

        ResourceHelper.init(this);

        DefaultToast.ToastManager.init(this);

        // Initialize Realm and set its default configuration
        try {
            // If Realm.init throws, no default configuration is set and startup continues after
            // the error is recorded.
            Realm.init(this);
            Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                    .name(getResources().getString(R.string.realm_local_device_only_name))
                    .build());
        }
        catch (Exception e ){
            CrashLogger.recordError(e);
        }
    }
}
