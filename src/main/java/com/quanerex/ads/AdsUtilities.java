package com.quanerex.ads;

import android.app.Application;
import android.content.Context;

import com.smaato.sdk.core.SmaatoSdk;

/**
 * Set-up of the ad networks of the free variant.
 */
public class AdsUtilities {

    /** The app's publisher account at Smaato. */
    static final String SMAATO_PUBLISHER_ID = "1100000000";

    public static void initializeSmaatoSDK(Context context) {
        SmaatoSdk.init((Application) context.getApplicationContext(), SMAATO_PUBLISHER_ID);
    }
}
