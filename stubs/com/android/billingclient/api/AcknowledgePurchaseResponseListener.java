/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): only the
 * members the app calls. It answers as the store does for an unpaid user; see BillingClient.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
