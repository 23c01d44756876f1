/*
 * Stand-in for the Google Play Billing Library's client (the library is not served here), under the
 * library's own names and with only the members the SDK's pay calls. There is no store behind it:
 * a launched purchase ends as cancelled by the user (unpaid) unless a test's own call to
 * letNextPurchaseThrough() lets the next one go through. Results arrive on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
    }

    private static boolean letNextPurchaseThrough = false;

    /** For tests only: the next purchase is paid instead of cancelled. */
    public static void letNextPurchaseThrough() {
        letNextPurchaseThrough = true;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean connected = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        connected = true;
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        connected = false;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
        }
        if (params.sku == null || params.sku.isEmpty()) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "No product id to purchase");
        }
        Log.i("BillingClient", "purchase flow for " + params.sku);
        final boolean paid = letNextPurchaseThrough;
        letNextPurchaseThrough = false;
        handler.post(() -> {
            if (paid) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                        Collections.singletonList(new Purchase()));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                        "User canceled the purchase"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }
}
