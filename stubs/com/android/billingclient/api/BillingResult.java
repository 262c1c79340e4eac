/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): only the
 * members the app calls. It answers as the store does for an unpaid user; see BillingClient.
 */
package com.android.billingclient.api;

public final class BillingResult {
    int responseCode;

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        int responseCode;

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult r = new BillingResult();
            r.responseCode = responseCode;
            return r;
        }
    }
}
