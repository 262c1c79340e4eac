package billing;

import app.profile.CallbackHolder;

import android.content.Context;

import app.init.SettingsManager;

import storage.PrefsEditor;

import billingclient.BillingClient;
import billingclient.BillingResult;
import billingclient.PricingPhase;
import billingclient.ProductDetails;
import billingclient.Purchase;
import billingclient.PurchasesListener;
import billingclient.QueryPurchasesTask;
import billingclient.QueryTimeoutTask;
import billingclient.SubscriptionOffer;

import com.google.android.gms.internal.play_billing.a0_2;
import com.google.android.gms.internal.play_billing.s_2;
import com.google.android.gms.internal.play_billing.v_2;
import com.zenravia.aoe.R;

import preferences.PrefsProvider;

import java.util.List;

public final class PurchaseUpdateListener implements PurchasesListener {
    public final BillingManager billing;

    public PurchaseUpdateListener(BillingManager billing) {
        this.billing = billing;
    }
    public void onInAppPurchases(BillingResult billingResult, List purchases) {
        if (billingResult.responseCode == 0 && purchases != null) {
            for (Purchase purchase : (List<Purchase>) purchases) {
                billing.handlePurchase(purchase);
            }
        }
    }

    public void onProductDetails(BillingResult billingResult, CallbackHolder skuDetails) {
        Context context = billing.app;
                if (billingResult.responseCode == 0) {
                    List<ProductDetails> skuDetailsList = (List<ProductDetails>) skuDetails.value;
                    if (skuDetailsList != null) {
                        try {
                            for (ProductDetails productDetails : skuDetailsList) {
                                if (productDetails.productId.equals("premium")) {
                                    billing.premiumProduct = productDetails;
                                    List pricingPhases = productDetails.offerDetails;
                                    String firstPriceValue = ((PricingPhase) ((SubscriptionOffer) pricingPhases.get(0)).getPricingPhases().getPhaseList().get(0)).getFormattedPrice();
                                    String firstPeriodValue = ((PricingPhase) ((SubscriptionOffer) pricingPhases.get(0)).getPricingPhases().getPhaseList().get(0)).getBillingPeriod();
                                    billing.firstPrice = firstPriceValue;
                                    billing.firstPeriod = " / " + (firstPeriodValue.equals("P1Y") ? context.getString(R.string.year) : context.getString(R.string.month));
                                    String secondPriceValue = ((PricingPhase) ((SubscriptionOffer) pricingPhases.get(1)).getPricingPhases().getPhaseList().get(0)).getFormattedPrice();
                                    String secondPeriodValue = ((PricingPhase) ((SubscriptionOffer) pricingPhases.get(1)).getPricingPhases().getPhaseList().get(0)).getBillingPeriod();
                                    billing.secondPrice = secondPriceValue;
                                    billing.secondPeriod = " / " + (secondPeriodValue.equals("P1Y") ? context.getString(R.string.year) : context.getString(R.string.month));
                                } else if (productDetails.productId.equals("premium_lifetime_new")) {
                                    billing.lifetimeProduct = productDetails;
                                    billing.lifetimePrice = productDetails.getOneTimeOffer().formattedPrice;
                                }
                            }
                            SettingsManager.getInstance(context.getApplicationContext()).setPremiumSettingsChanged(201);
                        } catch (Exception e) {
                        }
                    }
                }

    }

    @Override
    public void onPurchases(BillingResult billingResult, List purchases) {
        if (billingResult.responseCode != 0) {
            return;
        }
        for (Purchase purchase : (List<Purchase>) purchases) {
            billing.handlePurchase(purchase);
        }
        // Subscriptions are handled, now query the in-app purchases
        BillingClient client = billing.billingClient;
        PurchasesListener inAppListener = new CallbackHolder(4, this);
        if (BillingClient.submitTask(new QueryPurchasesTask(client, inAppListener, "inapp"), 30000L, new QueryTimeoutTask(client, 0, inAppListener), client.getCallbackHandler(), client.getExecutor()) == null) {
            BillingResult result = client.getDisconnectedResult();
            client.logResult(25, 9, result);
            s_2 ignored = v_2.c;
            inAppListener.onPurchases(result, a0_2.f);
        }
    }

    public void onAcknowledged(BillingResult billingResult) {
        Context context = billing.app;
        switch (billingResult.responseCode) {
            case 6:
            case -1:
                if (!billing.retrying) {
                    billing.retrying = true;
                    billing.querySubscriptions();
                }
                break;
            case 0:
                PrefsEditor prefs = PrefsProvider.get(context.getApplicationContext()).edit();
                prefs.putInt("recevied_new", 0);
                prefs.putBoolean("p_new", true);
                prefs.putBoolean("pw_new", true);
                prefs.putBoolean("premium_acknowledge_new", true);
                prefs.apply();
                SettingsManager.getInstance(context.getApplicationContext()).setPremiumSettingsChanged(200);
                SettingsManager.getInstance(context.getApplicationContext()).setPremiumSettingsChanged(202);
                break;
            case 2:
                if (!billing.retrying) {
                    billing.retrying = true;
                    billing.querySubscriptions();
                }
                break;
            case 8:
                break;
        }
    }
}
