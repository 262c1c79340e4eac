/*
 * Connects to Google Play Billing while a lifecycle owner is started and turns completed purchases
 * into stored premium flags. onStart builds the BillingClient once and starts the connection,
 * onBillingSetupFinished then queries owned subscriptions and product details, and onStop ends the
 * connection and drops the client so the next onStart rebuilds it. handlePurchase is the shared
 * sink for purchases coming from update callbacks and from query results: it writes preferences,
 * acknowledges unacknowledged purchases through ackListener and signals SettingsManager. Prices
 * and ProductDetails are filled in by PurchaseUpdateListener and held in public fields here.
 */
package billing;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zenravia.aoe.app.AppController;

import prefs.PrefsProvider;

import app.init.SettingsManager;

import store.PrefsEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingManager implements DefaultLifecycleObserver, BillingClientStateListener, PurchasesUpdatedListener {
    public static volatile BillingManager instance;
    public final AppController app;
    /**
     * Three listener objects, all routing back into this manager: purchaseListener is registered
     * on the client for purchase updates, ackListener receives acknowledgement results and
     * detailsListener receives product details responses.
     */
    public final PurchaseUpdateListener purchaseListener = new PurchaseUpdateListener(this);
    public final PurchaseUpdateListener ackListener = new PurchaseUpdateListener(this);
    public final PurchaseUpdateListener detailsListener = new PurchaseUpdateListener(this);

    public BillingClient billingClient;
    /**
     * refreshPending is set when a completed purchase is handled and cleared when a subscription
     * query starts; retrying is set by PurchaseUpdateListener so acknowledgement failures re-query
     * subscriptions only while it is still false.
     */
    public boolean refreshPending, retrying;
    public ProductDetails premiumProduct, lifetimeProduct;
    /**
     * Display strings; the period fields carry a " / " prefix followed by the localized year or
     * month word.
     */
    public String lifetimePrice, secondPrice, firstPrice, firstPeriod, secondPeriod;

    public BillingManager(AppController context) {
        this.app = context;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        for (Purchase p : (List<Purchase>) purchases) handlePurchase(p);
    }

    /**
     * Purchases in any other state, such as pending ones, leave preferences, acknowledgement and
     * settings untouched.
     */
    public final void handlePurchase(Purchase purchase) {
        // State 1 means the purchase is completed
        if (purchase.getPurchaseState() == 1) {
            refreshPending = true;
            Context context = app;
            // All edits are collected on one editor and written together by apply below.
            PrefsEditor prefs = PrefsProvider.get(context.getApplicationContext()).edit();
            prefs.putInt("recevied_new", 0);
            prefs.putBoolean("p_new", true);
            prefs.putBoolean("pw_new", true);

            // The flag is rewritten for every completed purchase, so the last one handled wins;
            // since subscriptions are queried before in-app purchases, an owned lifetime purchase
            // ends up setting it to true.
            boolean isLifetime = purchase.getProducts().contains("premium_lifetime_new");
            if (isLifetime) {
                prefs.putBoolean("isLifetime", true);
            } else {
                prefs.putBoolean("isLifetime", false);

            }
            prefs.apply();
            // Acknowledgement is requested only once per purchase; its result arrives in
            // ackListener, which either records success or re-queries subscriptions.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder acknowledgeBuilder = AcknowledgePurchaseParams.newBuilder();
                acknowledgeBuilder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams acknowledgePurchaseParams = acknowledgeBuilder.build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackListener);
            }

            // Sent after apply, so listeners reacting to the signal see the updated flags.
            SettingsManager.getInstance(context.getApplicationContext()).setPremiumSettingsChanged(200);
        }
    }

    @Override
    public final void onBillingServiceDisconnected() {
    }

    @Override
    public final void onBillingSetupFinished(BillingResult result) {
        // Only a successful setup (response code 0) starts the queries; any other result leaves
        // the manager without data.
        switch (result.getResponseCode()) {
            case 0:
                // The subscription query's listener chains on to the in-app purchase query once it
                // succeeds.
                querySubscriptions();
                queryProductDetails();
                break;
        }
    }

    public final void querySubscriptions() {
        refreshPending = false;
                BillingClient client = billingClient;
                // A fresh listener per query; it shares all state with the others through this
                // manager.
                PurchaseUpdateListener listener = new PurchaseUpdateListener(BillingManager.this);
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), listener);
    }

    public final void queryProductDetails() {
        ArrayList<QueryProductDetailsParams.Product> arrayList = new ArrayList<>();
        // One query per product type: the subscription and the one-time product
        arrayList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("premium").setProductType("subs").build());
        arrayList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("premium_lifetime_new").setProductType("inapp").build());
        // Each product goes out in its own request, so detailsListener is called once per product
        // and re-signals SettingsManager each time.
        for (QueryProductDetailsParams.Product product : arrayList) {
                    QueryProductDetailsParams detailsQuery = QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build();
                    billingClient.queryProductDetailsAsync(detailsQuery, detailsListener);
        }
    }

    @Override
    public final void onStart(@NonNull LifecycleOwner owner) {
        // The client is built once and reused until onStop nulls it.
        if (billingClient == null) {
            AppController context = app;
            BillingClient.Builder builder = BillingClient.newBuilder(context);
            PurchaseUpdateListener listener = purchaseListener;
            builder.setListener(listener);
            // Allows pending one-time purchases; handlePurchase ignores them until they reach the
            // completed state.
            builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
                billingClient = builder.build();
        }
        // Setup results come back to this object's onBillingSetupFinished.
        if (!billingClient.isReady()) billingClient.startConnection(BillingManager.this);
    }
    @Override
    public final void onStop(@NonNull LifecycleOwner owner) {
        if (billingClient != null) {
            // A client that is not ready is kept and reused by the next onStart instead of being
            // ended.
            if (billingClient.isReady()) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
    }
}
