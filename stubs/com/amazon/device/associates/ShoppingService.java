/*
 * Stand-in for the Amazon Mobile Associates SDK's shopping service. The in-app shopping of the
 * real SDK needs Amazon's servers, which this stand-in does not reach: it keeps the listener and
 * sends it no response, so no purchase is ever reported.
 */
package com.amazon.device.associates;

import android.util.Log;

public final class ShoppingService {
    private static final String TAG = "AssociatesStandIn";

    private ShoppingListener listener;

    ShoppingService() {
    }

    public void setListener(ShoppingListener listener) {
        this.listener = listener;
    }

    public void getServiceStatus() {
        Log.d(TAG, "getServiceStatus: the Amazon shopping service is not available here");
    }
}
