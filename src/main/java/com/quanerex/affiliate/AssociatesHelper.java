package com.quanerex.affiliate;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.associates.AssociatesAPI;
import com.amazon.device.associates.PurchaseResponse;
import com.amazon.device.associates.ReceiptsResponse;
import com.amazon.device.associates.SearchByIdResponse;
import com.amazon.device.associates.SearchResponse;
import com.amazon.device.associates.ServiceStatusResponse;
import com.amazon.device.associates.ShoppingListener;

/**
 * The app's one listener of the Amazon Associates shopping service. The store screen registers it
 * after setting up the library and resumes it whenever it comes back to the front.
 */
public class AssociatesHelper implements ShoppingListener {

    private static final String TAG = "Associates";

    private static AssociatesHelper instance;

    private AssociatesHelper() {
    }

    public static synchronized AssociatesHelper getInstance() {
        if (instance == null) {
            instance = new AssociatesHelper();
        }
        return instance;
    }

    /**
     * Registers the helper again as the service's listener, for the activity now in front. A
     * library that was never set up is only logged.
     */
    public void resume(Activity activity) {
        try {
            AssociatesAPI.getShoppingService().setListener(this);
            Log.d(TAG, "Listening for " + activity.getLocalClassName());
        } catch (Exception ex) {
            Log.e(TAG, "Exception in resume: " + ex.getMessage());
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        Log.d(TAG, "Purchase response: " + response);
    }

    @Override
    public void onReceiptsResponse(ReceiptsResponse response) {
        Log.d(TAG, "Receipts response: " + response);
    }

    @Override
    public void onSearchByIdResponse(SearchByIdResponse response) {
        Log.d(TAG, "Search by id response: " + response);
    }

    @Override
    public void onSearchResponse(SearchResponse response) {
        Log.d(TAG, "Search response: " + response);
    }

    @Override
    public void onServiceStatusResponse(ServiceStatusResponse response) {
        Log.d(TAG, "Service status response: " + response);
    }
}
