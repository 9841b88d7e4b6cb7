/*
 * Checks the billing path of AppActivity against the BillingClient in the test stubs. Each test
 * sets the prices and whether purchases are paid before building the activity, then reads the
 * scripts handed to the engine.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InAppPurTest {
    private final Scripts scripts = new Scripts();
    private ActivityController<AppActivity> activity;

    @Before
    public void launch() {
        // The flag is static and keeps its value between tests, so it is reset here.
        BillingClient.setPays(false);
        BillingClient.putProduct("tea", "$0.49");
        BillingClient.putProduct("gold", "$9.99");
        // Three products are offered, but the list shows only the ones InAppPur asks for, in its
        // own order.
        BillingClient.putProduct("tok.10", "$0.99");
        activity = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void startListsTheProductsInInAppPurOrder() throws Exception {
        assertEquals("inAppPurProductList('[{\"id\":\"tok.10\",\"price\":\"$0.99\"},{\"id\":\"tea\",\"price\":\"$0.49\"}]');",
                scripts.await("inAppPurProductList("));
    }

    @Test
    public void unpaidPurchaseIsRefused() throws Exception {
        // Waits for the product list, so billing is connected before buying.
        scripts.await("inAppPurProductList(");
        AppActivity.buyItem("tok.10");
        // Unpaid gives code 1 and no purchase.
        assertEquals("inAppPurPayResponse(1,'');", scripts.await("inAppPurPayResponse("));
    }

    @Test
    public void paidPurchaseIsReportedAndConsumed() throws Exception {
        scripts.await("inAppPurProductList(");
        BillingClient.setPays(true);
        AppActivity.buyItem("tok.10");
        String first = scripts.await("inAppPurPayResponse(");
        assertTrue(first, first.matches("inAppPurPayResponse\\(0,'.+'\\);"));
        // consumed, so the same item can be bought again
        AppActivity.buyItem("tok.10");
        // Succeeds only because the first purchase was consumed; an owned item would answer code
        // 7. The tokens of the two purchases differ.
        String second = scripts.await("inAppPurPayResponse(");
        assertTrue(second, second.matches("inAppPurPayResponse\\(0,'.+'\\);") && !second.equals(first));
    }

    @Test
    public void purchaseWithoutBillingTellsDisconnected() throws Exception {
        scripts.await("inAppPurProductList(");
        // Destroying the activity closes billing, so the later buyItem is answered as
        // disconnected.
        activity.destroy();
        AppActivity.buyItem("tok.10");
        scripts.await("inAppPurDisconnected();");
    }
}
