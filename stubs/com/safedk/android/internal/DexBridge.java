// Stand-in for SafeDK (AppLovin's build-time instrumentation): the hook run before Application.onCreate; nothing to set up here.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {

    public static void appClassOnCreateBefore(Application application) {
        com.safedk.android.utils.Logger.d("appClassOnCreateBefore " + application.getPackageName());
    }
}
