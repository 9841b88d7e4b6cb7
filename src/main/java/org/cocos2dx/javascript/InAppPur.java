/*
 * Sells in-app products through the Google Play Billing library and reports each stage to an
 * InAppPurListener. The constructor builds the billing client and, when c() returns false, calls
 * g(this). A response code of 0 in onBillingSetupFinished triggers querySkuDetails, whose answer
 * in onSkuDetailsResponse fills newSkusDetailList and sends a JSON product list to the listener.
 * buyItem looks an id up in that map to launch a purchase. The result comes back through
 * onPurchasesUpdated and is reported to the listener, and handleConsumedPurchases consumes the
 * purchase. buyItem therefore works only after a successful product query.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance serves as the connection, product-query and purchase listener, so every billing
 * callback for this client lands in the methods below and shares newSkusDetailList and mListener.
 */
public class InAppPur implements  BillingClientStateListener,SkuDetailsResponseListener,PurchasesUpdatedListener
{
    /**
     * InAppPurPayResponse gets code 0 with the purchase on success and code 1 with a null purchase
     * on every failure path. InAppPurDisconnected fires from buyItem and after any non-zero
     * product-query response.
     */
    public interface InAppPurListener
    {
        void InAppPurProductList(String aMessage);
        void InAppPurPayResponse(int aCode,Purchase aPurchase);
        void InAppPurDisconnected();
    }
    private Context mWeakContext;
    private BillingClient billingClient;
    private static final String TAG = "InAppPur";
    private InAppPurListener mListener = null;

    /**
     * These are the ids requested in querySkuDetails. Their order also fixes the order of entries
     * in the JSON product list, and ids the store does not return are left out of it.
     */
    private List<String> moreSkus = new ArrayList<String>() {{
        add("tok.10");
        add("tok.100");
        add("rm.ads");
        add("pass");
        add("tea");
    }};
    /**
     * Keyed by c() of each returned detail and rebuilt on every successful query. buyItem reads
     * it, so an id can be bought only if the latest query returned it.
     */
    private Map<String, SkuDetails> newSkusDetailList = new HashMap<String, SkuDetails>();
    /**
     * kInAppPurConnectOnly (0) also serves as the success code passed to InAppPurPayResponse in
     * handleConsumedPurchases.
     */
    static final int kInAppPurConnectOnly = 0;
    static final int kInAppPurQueryProduct = 1;
    static final int kInAppPurBuy = 2;
    private int mode = kInAppPurConnectOnly;
    /**
     * aId is expected to be one of the ids reported through InAppPurProductList. The purchase
     * outcome does not come from this call; it arrives later in onPurchasesUpdated.
     */
    public void buyItem(final Activity aActivity,final String aId)
    {
        // When c() is false, no flow is launched and the listener only receives
        // InAppPurDisconnected.
        if (!billingClient.c())
        {
            if( mListener != null )
            {
                mListener.InAppPurDisconnected();
            }
            return;
        }
        SkuDetails skuDetails = newSkusDetailList.get(aId);
        Log.d(TAG, "launchBillingFlow: Buy " +  aId + " " + skuDetails.toString());
        BillingFlowParams flowParams = BillingFlowParams.e()
                .b(skuDetails)
                .a();
        // The returned result is only logged. Success or failure of the purchase itself is
        // reported through onPurchasesUpdated.
        BillingResult responseCode = billingClient.d(aActivity,flowParams);
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode.b() + " " + responseCode.a());
    }
    /**
     * The listener is stored before the client is built, so callbacks that arrive once the
     * connection is requested can already reach it.
     */
    public InAppPur(final Context aContext, final InAppPurListener aListener)
    {
        mWeakContext = aContext;
        mListener = aListener;

        BillingClient.Builder builder = BillingClient.e(aContext);
        builder.c(this);
        builder.b();
        billingClient = builder.a();
        //start setup. This is asynchronous and the specified listener will be called once setup completes.
        Log.d(TAG, "BillingClient: Start connection...x");

        //check if service is already connected
        if (!billingClient.c())
        {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.g(this);
        }
    }
    /**
     * b() is called only when c() returns true; otherwise destroy just logs.
     */
    public void destroy()
    {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient.c())
        {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.b();
        }
    }

    @Override
    public void onBillingServiceDisconnected()
    {
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult)
    {
        final int responseCode = billingResult.b();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + billingResult.a());
        // Only code 0 leads to a product query. Any other code is logged and nothing more happens,
        // so newSkusDetailList stays empty and buyItem cannot find any id.
        switch (responseCode)
        {
            case 0:
                //The billing client is ready, query the products for sale.
                querySkuDetails();
                break;
        }
    }
    //Reports a completed purchase to the listener and consumes it
    private void handleConsumedPurchases(Purchase purchase)
    {
        Log.d(TAG, "acknowledgePurchase");
        // Purchases whose c() is not 1 are skipped silently: the listener is not told and nothing
        // is consumed.
        if (purchase.c() == 1)
        {
            purchase.d();
            if( mListener != null )
            {
                // The listener hears of success before consumption is attempted. The consume
                // outcome is only logged in the callback below, so a failed consume never reaches
                // the listener.
                mListener.InAppPurPayResponse(kInAppPurConnectOnly,purchase);
            }
            ConsumeParams.Builder ab = ConsumeParams.b();
            ab.b(purchase.d());
            ConsumeParams acknowledgePurchaseParams = ab.a();

            billingClient.a(acknowledgePurchaseParams, new ConsumeResponseListener()
            {
                @Override
                public void a(@NonNull BillingResult billingResult, @NonNull String purchaseToken)
                {
                    Log.d(TAG, "consumeAsync: " + billingResult.b() + " " + billingResult.a());
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        // Guards the dereference below; with a null result the listener receives nothing.
        if (billingResult == null)
        {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);
        switch (responseCode)
        {
            case 0:
                // Each purchase in the batch is handled separately, so one update can produce
                // several InAppPurPayResponse calls.
                for(Purchase purchase : purchases)
                {
                    handleConsumedPurchases(purchase);
                }

                break;
            // Every non-zero branch reports code 1 with a null purchase. The listener cannot tell
            // a cancel from an already-owned item or an error; only the log lines differ.
            case 1:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                if( mListener != null )
                {
                    mListener.InAppPurPayResponse(1,null);
                }
                break;
            case 7:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                if( mListener != null )
                {
                    mListener.InAppPurPayResponse(1,null);
                }
                break;
            case 5:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                if( mListener != null )
                {
                    mListener.InAppPurPayResponse(1,null);
                }
                break;
            default:
                Log.e(TAG, "onPurchasesUpdated: " + debugMessage);
                if( mListener != null )
                {
                    mListener.InAppPurPayResponse(1,null);
                }
        }
    }

    //Sends the ids and prices of the known products to the listener as a JSON array
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsList)
    {
        if (billingResult == null)
        {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.b();
        String debugMessage = billingResult.a();
        switch (responseCode)
        {
            case 0:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                // A null list with code 0 is only logged. Because responseCode is 0, the
                // disconnect notice below is not sent either, so the listener hears nothing.
                if (skuDetailsList == null)
                {
                    Log.e(TAG, "onSkuDetailsResponse: Expected " + moreSkus.size() + ", " +
                            "Found null SkuDetails. " +
                            "Check to see if the SKUs you requested are correctly published " +
                            "in the Google Play Console.");
                }
                else
                {
                    // The map is replaced rather than merged, so ids missing from this response
                    // drop out of it.
                    newSkusDetailList = new HashMap<String, SkuDetails>();
                    for (SkuDetails skuDetails : skuDetailsList)
                    {
                        newSkusDetailList.put(skuDetails.c(), skuDetails);
                    }
                    // Example: if only "pass" and "tok.10" come back, the loop follows moreSkus
                    // order and builds [{"id":"tok.10","price":"…"},{"id":"pass","price":"…"}],
                    // taking each price from b().
                    String inAppPurData = "[";
                    for (String sku : moreSkus)
                    {
                        SkuDetails productDetails;
                        if (newSkusDetailList.containsKey(sku))
                        {
                            productDetails = newSkusDetailList.get(sku);
                            inAppPurData += "{\"id\":\"" + sku + "\",";
                            inAppPurData += "\"price\":\"" + productDetails.b() + "\"},";
                        }
                    }
                    // This drops the comma left after the last entry. With no matching ids the
                    // string is still "[", which has no trailing comma, so the output becomes
                    // "[]".
                    if (inAppPurData.endsWith(","))
                    {
                        inAppPurData = inAppPurData.substring(0, inAppPurData.length() - 1);
                    }
                    inAppPurData = inAppPurData + "]";
                    mListener.InAppPurProductList(inAppPurData);
                }
                break;
            case -1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case 1:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
        // Any non-zero code, including 1, which is only logged at info level, also reports
        // InAppPurDisconnected.
        if (responseCode != 0)
        {
            if( mListener != null )
            {
                mListener.InAppPurDisconnected();
            }
        }
    }

    /**
     * Requests every id in moreSkus as the "inapp" type with this object as the response listener;
     * the reply is handled in onSkuDetailsResponse. It is public, so callers can refresh the list
     * after setup.
     */
    public void querySkuDetails()
    {
        Log.d(TAG, "querySkuDetails");
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.c();
        skuDetailsParamsBuilder.b(moreSkus);
        skuDetailsParamsBuilder.c("inapp");
        Log.i(TAG, "querySkuDetailsAsync");
        billingClient.f(skuDetailsParamsBuilder.a(), this);
    }
}
