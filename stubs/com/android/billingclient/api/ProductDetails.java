// Stand-in for Play Billing (see README): it answers unpaid.
package com.android.billingclient.api;

/** Stand-in for Play Billing's product details; the stand-in client never returns any. */
public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
