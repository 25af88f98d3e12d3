// Stand-in for SafeDK (AppLovin's build-time instrumentation): touch reporting for SDK views; only logs the touch.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;
import android.view.View;

import com.safedk.android.utils.Logger;

public class DetectTouchUtils {

    public static void viewOnTouch(String sdkPackage, View view, MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.d("touch on " + view.getClass().getSimpleName() + " of " + sdkPackage);
        }
    }
}
