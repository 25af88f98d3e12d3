package app.sync;

import android.app.Activity;

/**
 * Refreshes the home-screen widget after the stats changed. The project has no widget (no
 * AppWidgetProvider, no appwidget-provider resource), so there is nothing to refresh.
 */
public final class WidgetRefresher {

    private WidgetRefresher() {
    }

    public static void refresh(Activity activity) {
        // No widget in this project: nothing to update.
    }
}
