// Stand-in for MPAndroidChart (2.2.x API, not served): text height and dp conversion.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class Utils {

    public static int calcTextHeight(Paint paint, String demoText) {
        Rect bounds = new Rect();
        paint.getTextBounds(demoText, 0, demoText.length(), bounds);
        return bounds.height();
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
