/*
 * Stand-in for the Amazon Mobile Associates SDK's link service. The real one opens the Amazon
 * page of a product with the app's associate tag; this stand-in reports the request in the log
 * and opens nothing.
 */
package com.amazon.device.associates;

import android.util.Log;

public final class LinkService {
    private static final String TAG = "AssociatesStandIn";

    LinkService() {
    }

    public void openRetailPage(OpenProductPageRequest request) {
        Log.i(TAG, "openRetailPage: product " + request.getProductId() + " (not opened: no Amazon link service here)");
    }
}
