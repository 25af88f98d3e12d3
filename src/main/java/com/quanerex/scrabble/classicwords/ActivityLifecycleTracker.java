/*
 * Counts started activities in the static counter on MyApplication. It tells AdDiagnostics when
 * the count rises from zero, which means foregrounded, and when it falls back to zero outside a
 * configuration change, which means backgrounded. Every start and stop is also forwarded to
 * BannerDiagnostics.
 */
package com.quanerex.scrabble.classicwords;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Track application entry and exit points.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    final MyApplication application;

    ActivityLifecycleTracker(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only the first started activity reports
        // foregrounding: a count of 0 passes the test and becomes 1.
        if ((MyApplication.startedActivityCount++) == 0) {
            AdDiagnostics.onAppForegrounded();
        }
        BannerDiagnostics.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BannerDiagnostics.onActivityStopped(activity);
        // Clamped at zero so an unmatched stop cannot push the count negative and hide the next
        // first start.
        MyApplication.startedActivityCount = Math.max(0, MyApplication.getStartedActivityCount() - 1);
        if ((MyApplication.getStartedActivityCount() == 0) && !activity.isChangingConfigurations()) {
            AdDiagnostics.onAppBackgrounded();
        }
    }

    // Empty implementations of callbacks required by the ActivityLifecycleCallbacks interface.
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
