/*
 * Holds one static Resources reference behind a single eagerly created instance, and every getter
 * reads through it. init must run before any getter. Until then resources is null, and
 * isInitialized reports whether init has happened. Calling init again replaces the shared
 * Resources for all callers.
 */
package app.support;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

public class ResourceHelper {

    // singleton instance of us
    private static ResourceHelper instance = new ResourceHelper();

    private static Resources resources;

    private ResourceHelper() {}

    public static void init(Context context) {
        resources = context.getResources();
    }

    public static ResourceHelper getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return resources != null;
    }

    public int getColor(int id) {
        return ResourcesCompat.getColor(resources, id, null);
    }

    public int getDimension(int id) {
        // Converts the dimension to whole pixels, rounding as getDimensionPixelSize does.
        return resources.getDimensionPixelSize(id);
    }

    public Drawable getDrawable(int id) {
        return ResourcesCompat.getDrawable(resources, id, null);
    }

    /**
     * Vector resources go through VectorDrawableCompat so they can be inflated by the compat
     * library.
     */
    public Drawable getDrawableOrVector(int id, boolean isVector) {
        if (isVector)
            return VectorDrawableCompat.create(resources, id, null);
        else
            return ResourcesCompat.getDrawable(resources, id, null);
    }

    public String getString(int id) {
        return resources.getString(id);
    }
}
