/*
 * Stand-in for the Amazon Mobile Associates SDK: a request to open the page of one product,
 * named by its ASIN.
 */
package com.amazon.device.associates;

public final class OpenProductPageRequest {
    private final String productId;

    public OpenProductPageRequest(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
