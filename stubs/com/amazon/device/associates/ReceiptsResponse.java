/*
 * Stand-in for the Amazon Mobile Associates SDK: the type of a ShoppingListener callback. The
 * stand-in's ShoppingService never creates one.
 */
package com.amazon.device.associates;

public final class ReceiptsResponse {
    private ReceiptsResponse() {
    }
}
