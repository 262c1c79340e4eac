/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): only the
 * members the app calls. It answers as the store does for an unpaid user; see BillingClient.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects at once and lists two products with prices: "premium" (subscription, a monthly offer
 * and a yearly offer) and "premium_lifetime_new" (one-time). The user owns nothing and every
 * purchase flow ends as cancelled by the user (code 1) without a purchase. Tests alone may set
 * {@link #testPaid}: a purchase flow then completes, and the bought product is owned while it
 * stays set. Callbacks arrive on the main thread, as from the store.
 */
public class BillingClient {
    /** Set by tests only: purchase flows complete and their products become owned. */
    public static volatile boolean testPaid;
    static final List<String> owned = new ArrayList<>();

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        PurchasesUpdatedListener listener;

        Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    final PurchasesUpdatedListener listener;
    final Handler handler = new Handler(Looper.getMainLooper());
    boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        handler.post(() -> listener.onBillingSetupFinished(result(0)));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (owned) {
            if (!testPaid) owned.clear();
            for (String id : owned) {
                if (params.productType.equals(ProductDetails.typeOf(id))) purchases.add(new Purchase(id, false));
            }
        }
        handler.post(() -> listener.onQueryPurchasesResponse(result(ready ? 0 : -1), purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            ProductDetails d = ProductDetails.of(p.productId);
            if (d != null && d.getProductType().equals(p.productType)) details.add(d);
        }
        handler.post(() -> listener.onProductDetailsResponse(result(ready ? 0 : -1), new QueryProductDetailsResult(details)));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result(0)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(-1);
        if (!testPaid) {
            handler.post(() -> listener.onPurchasesUpdated(result(1), null));
            return result(0);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            String id = p.productDetails.getProductId();
            synchronized (owned) { owned.add(id); }
            purchases.add(new Purchase(id, false));
        }
        handler.post(() -> listener.onPurchasesUpdated(result(0), purchases));
        return result(0);
    }
}
