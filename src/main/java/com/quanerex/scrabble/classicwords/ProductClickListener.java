package com.quanerex.scrabble.classicwords;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.amazon.device.associates.AssociatesAPI;
import com.amazon.device.associates.OpenProductPageRequest;

/**
 * Opens the Amazon page of the product clicked in the store grid. ProductAdapter gives no item
 * object, so the product is found by its position in the activity's list.
 */
public class ProductClickListener implements AdapterView.OnItemClickListener {

    private final StoreActivity activity;

    public ProductClickListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Product product = activity.products.get(position);
        try {
            AssociatesAPI.getLinkService().openRetailPage(new OpenProductPageRequest(product._asin));
        } catch (Exception ex) {
            Log.e("Associates", "Exception in openRetailPage: " + ex.getMessage());
        }
    }
}
