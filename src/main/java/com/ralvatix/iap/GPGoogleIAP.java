/*
 * Google Play billing through IabHelper. initIAP must run first, because it creates the helper
 * that the purchase, query and result methods use; finishIAP disposes of it. A purchase launches
 * the store flow, then the host's onActivityResult passes the store result to
 * handleActivityResult, which calls mPurchaseFinishedListener. One-time items are consumed before
 * verification and subscriptions are not, and then the token and order id go to the server, with
 * every outcome reaching the game as didFinishedBilling.
 */
package com.ralvatix.iap;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GPGoogleIAP {
    /**
     * Null before initIAP and after finishIAP.
     */
    private static IabHelper mHelper = null;

    public static void initIAP() {
        GPLog.pushLog("[GPGoogleIAP] initIAP");
        // Setup finishes asynchronously and its result is only logged; nothing here waits for it.
        mHelper = new IabHelper(RALVATIX.getContext());
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                GPLog.pushLog("[GPGoogleIAP] onIabSetupFinished : " + result);
            }
        });
    }

    public static void finishIAP() {
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    public static void purchaseItem(String productID) {
        GPLog.pushLog("[GPGoogleIAP] purchaseItem : " + productID);
        // Saved before the flow starts, so GPBilling knows which product is in progress.
        GPBilling.productID = productID;
        // The answer returns through onActivityResult with REQUEST_PURCHASE_IAP and then reaches
        // mPurchaseFinishedListener.
        mHelper.launchPurchaseFlow((Activity) RALVATIX.getContext(), productID, RALVATIX.REQUEST_PURCHASE_IAP, mPurchaseFinishedListener, "");
    }

    public static void subscribeItem(String productID) {
        GPLog.pushLog("[GPGoogleIAP] subscribeItem : " + productID);
        GPBilling.productID = productID;
        mHelper.launchSubscriptionPurchaseFlow((Activity) RALVATIX.getContext(), productID, RALVATIX.REQUEST_PURCHASE_IAP, mPurchaseFinishedListener, "");
    }

    /**
     * productIDs are separated by commas. Answers a JSON array of {productId, price, currency} for
     * each product that the store knows.
     */
    public static void getAllProducts(String productIDs) {
        // For example, "gem_100,gem_500" queries two ids. Spaces are kept, so "gem_100, gem_500"
        // asks for " gem_500".
        final List<String> ids = Arrays.asList(productIDs.split(","));
        mHelper.queryInventoryAsync(true, ids, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                JSONArray products = new JSONArray();
                for (String id : ids) {
                    // After a failed query every id is skipped and the game receives "[]"; ids the
                    // store does not know are left out the same way.
                    SkuDetails details = result.isSuccess() ? inventory.getSkuDetails(id) : null;
                    if (details == null) continue;
                    try {
                        // With the example's catalog, an entry reads
                        // {"productId":"gem_100","price":"₩1,200","currency":"KRW"}.
                        products.put(new JSONObject().put("productId", details.getSku()).put("price", details.getPrice()).put("currency", details.getPriceCurrencyCode()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                RALVATIX.getMainListener().didFinishedGetAllProducts(products.toString());
            }
        });
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before initIAP or after finishIAP the result is left to the host.
        if (mHelper == null) return false;
        // Returns whether the helper claimed the request code as its own.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private static void verifyItem(Purchase purchase) {
        GPBilling.purchaseReceipt = purchase.getToken();
        GPBilling.purchaseTransactionID = purchase.getOrderId();
        // The receipt is the purchase token. Price and currency are cleared rather than kept from
        // an earlier purchase.
        GPBilling.productPrice = "";
        GPBilling.productCurrency = "";
        GPBilling.verifyItem(purchase.getSku());
    }

    private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            GPLog.pushLog("[GPGoogleIAP] onIabPurchaseFinished : " + result);
            if (result.isFailure()) {
                GPPlatformAPI.logIAP(String.valueOf(result.getResponse()), result.getMessage(), null);
                // A user cancel gives -2 and any other failure gives -1. The failure is also
                // logged to the server with no listener waiting for the reply.
                RALVATIX.getMainListener().didFinishedBilling(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED ? -2 : -1);
                return;
            }
            // Subscriptions are not consumed, so they go straight to verification.
            if (IabHelper.ITEM_TYPE_SUBS.equals(purchase.getItemType())) {
                verifyItem(purchase);
                return;
            }
            // The item is consumed first. A failed consume reports -1 and sends no receipt.
            mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    GPLog.pushLog("[GPGoogleIAP] onConsumeFinished : " + result);
                    if (result.isSuccess()) verifyItem(purchase);
                    else RALVATIX.getMainListener().didFinishedBilling(-1);
                }
            });
        }
    };
}
