/*
 * Holds one Context and its Resources in static fields and exposes them through a singleton whose
 * getters all read those fields. configure must run before any getter, because until then the
 * Resources field is null and every getter throws.
 */
package com.quanerex.scrabble.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

public class ResourceManager {
    private static ResourceManager ourInstance = new ResourceManager();
    private static Resources _res;
    private static Context _context;

    private ResourceManager() {}

    /**
     * Calling it again replaces the Context and Resources that every later getter uses.
     */
    public static void configure(Context c) {
        _res = c.getResources();
        _context = c;
    }

    public static boolean isConfigured() {
        return _res != null;
    }

    public int getColor(int resId) {
        return ResourcesCompat.getColor(_res, resId, null);
    }

    public int getDimension(int resId) {
        // Returns the dimension converted to whole pixels, as getDimensionPixelSize does.
        return _res.getDimensionPixelSize(resId);
    }

    public Drawable getDrawable(int resId) {
        return ResourcesCompat.getDrawable(_res, resId, null);
    }

    public String getString(int resId) {
        return _res.getString(resId);
    }

    public Drawable getDrawable(int resId, boolean isSVG) {
        // Vector resources go through VectorDrawableCompat; other resources take the same path as
        // the one-argument getDrawable.
        if (isSVG) {
            return VectorDrawableCompat.create(_res, resId, null);
        } else {
            return ResourcesCompat.getDrawable(_res, resId, null);
        }
    }

    public static ResourceManager getInstance() {
        return ourInstance;
    }

}
