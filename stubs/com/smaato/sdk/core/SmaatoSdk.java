/*
 * Stand-in for the Smaato ad SDK (an ad service, not served): it only records that it was
 * initialised, so that the app's start runs. No ad is fetched.
 */
package com.smaato.sdk.core;

import android.app.Application;
import android.util.Log;

public final class SmaatoSdk {

    private static String publisherId;

    private SmaatoSdk() {
    }

    public static void init(Application application, String publisherId) {
        SmaatoSdk.publisherId = publisherId;
        Log.i("SmaatoSdk", "stand-in initialised for publisher " + publisherId);
    }
}
