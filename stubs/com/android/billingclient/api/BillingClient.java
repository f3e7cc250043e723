// Stand-in for Google Play Billing: com.android.billingclient.api.BillingClient.
// Billing answers unpaid: the connection and product details succeed, but every purchase flow
// ends in USER_CANCELED (no payment succeeds by itself). Owned purchases exist only when a
// caller (a test) adds one with addTestPurchase; consumeAsync removes it. Every listener is
// called on the main looper, like the real library; calls on a client that is not ready answer
// SERVICE_DISCONNECTED.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static final List<Purchase> OWNED = Collections.synchronizedList(new ArrayList<>());

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored; the library's builder keeps it to bind to the Play Store billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Adds a purchase the user owns, as if paid earlier; queryPurchasesAsync then reports it.
     */
    public static void addTestPurchase(Purchase purchase) {
        OWNED.add(purchase);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always answers OK on the next main-loop turn and never calls
        // onBillingServiceDisconnected; the library's connection can fail or drop.
        mainHandler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> details = new ArrayList<>();
        if (ready) {
            // One blank ProductDetails answers each product, whatever its id; the library returns
            // only products that exist in Play.
            for (int i = 0; i < params.productList.size(); i++) {
                details.add(new ProductDetails());
            }
        }
        final BillingResult billingResult = readyResult();
        mainHandler.post(() -> responseListener.onProductDetailsResponse(billingResult, details));
    }

    /**
     * Returns at once; the flow then ends with USER_CANCELED on the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult billingResult = readyResult();
        if (billingResult.getResponseCode() == BillingResponseCode.OK && listener != null) {
            mainHandler.post(() -> listener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "User canceled"), null));
        }
        return billingResult;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // params is ignored; the library asks Play for the user's purchases of the given type.
        final List<Purchase> purchases = ready ? snapshot() : new ArrayList<>();
        final BillingResult billingResult = readyResult();
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(billingResult, purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult billingResult = readyResult();
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            boolean removed = false;
            synchronized (OWNED) {
                for (Purchase purchase : OWNED) {
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        removed = OWNED.remove(purchase);
                        break;
                    }
                }
            }
            if (!removed) {
                billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
            }
        }
        final BillingResult answer = billingResult;
        mainHandler.post(() -> responseListener.onConsumeResponse(answer, params.purchaseToken));
    }

    private static List<Purchase> snapshot() {
        synchronized (OWNED) {
            return new ArrayList<>(OWNED);
        }
    }

    private BillingResult readyResult() {
        return ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no listener and without enablePendingPurchases; the library's build() throws
         * IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
