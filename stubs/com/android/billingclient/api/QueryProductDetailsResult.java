/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): only the
 * members the app calls. It answers as the store does for an unpaid user; see BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {
    final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
