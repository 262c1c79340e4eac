/*
 * Receives the asynchronous Play Billing callbacks for BillingManager: purchase updates, purchase
 * query results, acknowledgement results and product details. Purchase lists are passed to
 * BillingManager.handlePurchase, and a successful subscription query chains into an in-app
 * purchase query. Product details fill the manager's product and price fields, and acknowledgement
 * results either record success in preferences or trigger a guarded re-query of subscriptions. All
 * state lives on the shared BillingManager, so the several instances created for different calls
 * see the same fields.
 */
package billing;

import android.content.Context;

import app.init.SettingsManager;

import store.PrefsEditor;

import app.profile.CallbackHolder;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zenravia.aoe.R;

import prefs.PrefsProvider;

import java.util.List;

public final class PurchaseUpdateListener implements PurchasesUpdatedListener, PurchasesResponseListener, AcknowledgePurchaseResponseListener, ProductDetailsResponseListener {
    /**
     * The manager whose fields and handlePurchase every callback here uses.
     */
    public final BillingManager billing;

    public PurchaseUpdateListener(BillingManager billing) {
        this.billing = billing;
    }
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A failed result or a null list is ignored entirely.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : (List<Purchase>) purchases) {
                billing.handlePurchase(purchase);
            }
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult skuDetails) {
        // Used both for localized period strings and for SettingsManager.
        Context context = billing.app;
                if (billingResult.getResponseCode() == 0) {
                    List<ProductDetails> skuDetailsList = skuDetails.getProductDetailsList();
                    if (skuDetailsList != null) {
                        // Any exception while reading offers, for example fewer than two
                        // subscription offers, ends the loop and skips the SettingsManager signal;
                        // fields assigned before the failure keep their new values.
                        try {
                            for (ProductDetails productDetails : skuDetailsList) {
                                if (productDetails.getProductId().equals("premium")) {
                                    billing.premiumProduct = productDetails;
                                    // Offer 0 and offer 1 each supply their first pricing phase,
                                    // giving the first and second price shown.
                                    List pricingPhases = productDetails.getSubscriptionOfferDetails();
                                    String firstPriceValue = ((PricingPhase) ((SubscriptionOfferDetails) pricingPhases.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                    String firstPeriodValue = ((PricingPhase) ((SubscriptionOfferDetails) pricingPhases.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getBillingPeriod();
                                    billing.firstPrice = firstPriceValue;
                                    // Only the ISO 8601 period "P1Y" maps to the year word; any
                                    // other period, such as "P1M" or "P1W", shows the month word,
                                    // e.g. "P1Y" gives " / " plus the year string.
                                    billing.firstPeriod = " / " + (firstPeriodValue.equals("P1Y") ? context.getString(R.string.year) : context.getString(R.string.month));
                                    String secondPriceValue = ((PricingPhase) ((SubscriptionOfferDetails) pricingPhases.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                                    String secondPeriodValue = ((PricingPhase) ((SubscriptionOfferDetails) pricingPhases.get(1)).getPricingPhases().getPricingPhaseList().get(0)).getBillingPeriod();
                                    billing.secondPrice = secondPriceValue;
                                    billing.secondPeriod = " / " + (secondPeriodValue.equals("P1Y") ? context.getString(R.string.year) : context.getString(R.string.month));
                                } else if (productDetails.getProductId().equals("premium_lifetime_new")) {
                                    billing.lifetimeProduct = productDetails;
                                    // One-time products carry a single offer, read here for the
                                    // lifetime price.
                                    billing.lifetimePrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                }
                            }
                            // Signalled once per response, after every returned product has been
                            // processed.
                            SettingsManager.getInstance(context.getApplicationContext()).setPremiumSettingsChanged(201);
                        } catch (Exception e) {
                        }
                    }
                }

    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // On failure the in-app purchase query that would follow is never made.
        if (billingResult.getResponseCode() != 0) {
            return;
        }
        for (Purchase purchase : (List<Purchase>) purchases) {
            billing.handlePurchase(purchase);
        }
        // Subscriptions are handled, now query the in-app purchases
        BillingClient client = billing.billingClient;
        // The in-app results are delivered through a CallbackHolder constructed with 4 and this
        // listener.
        PurchasesResponseListener inAppListener = new CallbackHolder(4, this);
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), inAppListener);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Context context = billing.app;
        // Codes 6, -1 and 2 re-query subscriptions only if retrying is still false; once set,
        // later failures here do nothing until something clears the flag.
        switch (billingResult.getResponseCode()) {
            case 6:
            case -1:
                if (!billing.retrying) {
                    billing.retrying = true;
                    billing.querySubscriptions();
                }
                break;
            case 0:
                // Success writes the same flags as handlePurchase plus the acknowledgement flag,
                // in one apply.
                PrefsEditor prefs = PrefsProvider.get(context.getApplicationContext()).edit();
                prefs.putInt("recevied_new", 0);
                prefs.putBoolean("p_new", true);
                prefs.putBoolean("pw_new", true);
                prefs.putBoolean("premium_acknowledge_new", true);
                prefs.apply();
                // Two signals are sent in order, 200 first and then 202.
                SettingsManager.getInstance(context.getApplicationContext()).setPremiumSettingsChanged(200);
                SettingsManager.getInstance(context.getApplicationContext()).setPremiumSettingsChanged(202);
                break;
            case 2:
                if (!billing.retrying) {
                    billing.retrying = true;
                    billing.querySubscriptions();
                }
                break;
            // Code 8 and any code not listed take no action.
            case 8:
                break;
        }
    }
}
