// Stand-in for Google Play Billing: members under the names InAppPur calls them by.
// It connects, answers a product query with the products put into it (none unless a test puts
// some), and answers a purchase unpaid unless a test's own call makes it pay.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, String> prices = new HashMap<>();
    private static boolean pays = false;
    private static int orders = 0;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> owned = new HashMap<>(); // purchase token -> sku, until consumed
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests: a product for sale at the given price. */
    public static void putProduct(String sku, String price) {
        prices.put(sku, price);
    }

    /** For tests: whether purchases are paid. */
    public static void setPays(boolean paid) {
        pays = paid;
    }

    public static Builder e(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder c(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder b() {
            return this;
        }

        public BillingClient a() {
            return new BillingClient(listener);
        }
    }

    public boolean c() {
        return ready;
    }

    public void g(final BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(0, ""));
        });
    }

    public void b() {
        ready = false;
    }

    public void f(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (prices.containsKey(sku)) {
                found.add(new SkuDetails(sku, prices.get(sku)));
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(0, ""), found));
    }

    public BillingResult d(Activity activity, BillingFlowParams params) {
        final String sku = params.skuDetails.c();
        if (!pays) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(1, "User canceled"), null));
        } else if (owned.containsValue(sku)) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(7, "Item already owned"), null));
        } else {
            final Purchase purchase = new Purchase("token." + (++orders));
            owned.put(purchase.d(), sku);
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(0, ""), Collections.singletonList(purchase)));
        }
        return new BillingResult(0, "");
    }

    public void a(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        owned.remove(params.purchaseToken);
        main.post(() -> consumeListener.a(new BillingResult(0, ""), params.purchaseToken));
    }
}
