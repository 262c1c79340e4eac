package billing;

import android.content.Context;

import androidx.lifecycle.e_2;
import androidx.lifecycle.m0_2;

import com.google.android.gms.internal.play_billing.a0_2;
import com.google.android.gms.internal.play_billing.s_2;
import com.google.android.gms.internal.play_billing.v_2;
import com.zenravia.aoe.app.App;

import config.PendingPurchasesConfig;

import preferences.PrefsProvider;

import app.init.SettingsManager;

import storage.PrefsEditor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import billingparams.AcknowledgeParams;
import billingparams.BillingClientBuilder;

import billingclient.BillingClient;
import billingclient.BillingResult;
import billingclient.ProductDetails;
import billingclient.ProductDetailsQuery;
import billingclient.ProductRequest;
import billingclient.Purchase;
import billingclient.PurchasesListener;
import billingclient.QueryPurchasesTask;
import billingclient.QueryTimeoutTask;
import billingclient.VariantBillingClient;

public final class BillingManager implements e_2, PurchasesListener {
    public static volatile BillingManager instance;
    public final App app;
    public final PurchaseUpdateListener purchaseListener = new PurchaseUpdateListener(this);
    public final PurchaseUpdateListener ackListener = new PurchaseUpdateListener(this);
    public final PurchaseUpdateListener detailsListener = new PurchaseUpdateListener(this);

    public BillingClient billingClient;
    public boolean refreshPending, retrying;
    public ProductDetails premiumProduct, lifetimeProduct;
    public String lifetimePrice, secondPrice, firstPrice, firstPeriod, secondPeriod;

    public BillingManager(App context) {
        this.app = context;
    }

    @Override
    public final void onPurchases(BillingResult result, List purchases) {
        for (Purchase p : (List<Purchase>) purchases) handlePurchase(p);
    }

    public final void handlePurchase(Purchase purchase) {
        // State 1 means the purchase is completed
        if (purchase.getPurchaseState() == 1) {
            refreshPending = true;
            Context context = app;
            PrefsEditor prefs = PrefsProvider.get(context.getApplicationContext()).edit();
            prefs.putInt("recevied_new", 0);
            prefs.putBoolean("p_new", true);
            prefs.putBoolean("pw_new", true);

            boolean isLifetime = purchase.getProducts().contains("premium_lifetime_new");
            if (isLifetime) {
                prefs.putBoolean("isLifetime", true);
            } else {
                prefs.putBoolean("isLifetime", false);

            }
            prefs.apply();
            if (!purchase.isAcknowledged()) {
                AcknowledgeParams acknowledgeBuilder = AcknowledgeParams.create();
                acknowledgeBuilder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgeParams acknowledgePurchaseParams = acknowledgeBuilder.build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackListener);
            }

            SettingsManager.getInstance(context.getApplicationContext()).setPremiumSettingsChanged(200);
        }
    }

    public final void onBillingServiceDisconnected() {
    }

    public final void onBillingSetupFinished(BillingResult result) {
        switch (result.responseCode) {
            case 0:
                querySubscriptions();
                queryProductDetails();
                break;
        }
    }

    public final void querySubscriptions() {
        refreshPending = false;
                BillingClient client = billingClient;
                PurchaseUpdateListener listener = new PurchaseUpdateListener(BillingManager.this);
                if (BillingClient.submitTask(new QueryPurchasesTask(client, listener, "subs"), 30000L, new QueryTimeoutTask(client, 0, listener), client.getCallbackHandler(), client.getExecutor()) == null) {
                    BillingResult result=client.getDisconnectedResult();
                    client.logResult(25, 9, result);
                    s_2 ignored = v_2.c;
                    listener.onPurchases(result, a0_2.f);
                }
    }

    public final void queryProductDetails() {
        ArrayList<ProductRequest> arrayList = new ArrayList<>();
        arrayList.add(new ProductRequest());
        ProductDetailsQuery params = new ProductDetailsQuery();
        if (arrayList.isEmpty()) {
            m0_2.f("Product list cannot be empty.");
        } else {
            HashSet productTypes = new HashSet();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                it.next();
                // Every requested product is an in-app product
                productTypes.add("inapp");
            }
            if (productTypes.size() <= 1) {
                if ((params.productList = v_2.j(arrayList)) != null) {
                    ProductDetailsQuery detailsQuery = new ProductDetailsQuery();
                    detailsQuery.productList = params.productList;
                    billingClient.queryProductDetails(detailsQuery, detailsListener);

                } else {
                    m0_2.f("Product list must be set to a non empty list.");
                }
            } else {
                m0_2.f("All products should be of the same product type.");
            }
        }
    }

    @Override
    public final void onStart(androidx.lifecycle.v_2 owner) {
        if (billingClient == null) {
            App context = app;
            BillingClientBuilder builder = new BillingClientBuilder(context);
            PurchaseUpdateListener listener = purchaseListener;
            builder.listener = listener;
            builder.pendingPurchases = new PendingPurchasesConfig(21);
            boolean hasListener = (PurchaseUpdateListener) builder.listener != null;
            if (!hasListener) {
                m0_2.f("Please provide a valid listener for purchases updates.");
                return;
            } else if ((PendingPurchasesConfig) builder.pendingPurchases == null) {
                m0_2.f("Pending purchases for one-time products must be supported.");
                return;
            } else {
                PurchaseUpdateListener purchaseUpdateListener1 = (PurchaseUpdateListener) builder.listener;
                PendingPurchasesConfig purchasesUpdatedListener1 = (PendingPurchasesConfig) builder.pendingPurchases;
                billingClient = (purchaseUpdateListener1 != null) ? (builder.usesVariantClient()) ? new VariantBillingClient(purchasesUpdatedListener1, context, (PurchaseUpdateListener) builder.listener, builder) : new BillingClient(purchasesUpdatedListener1, context, (PurchaseUpdateListener) builder.listener, builder) : (builder.usesVariantClient()) ? new VariantBillingClient(purchasesUpdatedListener1, context, builder) : new BillingClient(purchasesUpdatedListener1, context, builder);
            }
        }
        if (!billingClient.isReady()) billingClient.startConnection(BillingManager.this);
    }
    @Override
    public final void onStop(androidx.lifecycle.v_2 owner) {
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
    }
}
