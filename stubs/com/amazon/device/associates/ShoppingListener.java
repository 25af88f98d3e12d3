/*
 * Stand-in for the Amazon Mobile Associates SDK: the callbacks of the shopping service.
 */
package com.amazon.device.associates;

public interface ShoppingListener {
    void onPurchaseResponse(PurchaseResponse response);

    void onReceiptsResponse(ReceiptsResponse response);

    void onSearchByIdResponse(SearchByIdResponse response);

    void onSearchResponse(SearchResponse response);

    void onServiceStatusResponse(ServiceStatusResponse response);
}
