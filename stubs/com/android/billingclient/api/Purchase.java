// Stand-in for Google Play Billing: members under the names InAppPur calls them by.
// A purchase made here is always in the purchased state (1).
package com.android.billingclient.api;

public class Purchase {
    private final String purchaseToken;

    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public int c() {
        return 1;
    }

    public String d() {
        return purchaseToken;
    }
}
