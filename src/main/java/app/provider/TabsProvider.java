/*
 * Abstract type whose static getInstance(Context) throws RuntimeException on every call.
 */
package app.provider;

import android.content.Context;

public abstract class TabsProvider {
    public static TabsProvider getInstance(final Context context) {
        throw new RuntimeException("Stub!");
    }
}
