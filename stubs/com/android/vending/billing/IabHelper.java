// Stand-in for Google Play in-app billing (the IabHelper over the Play Store's billing service, which
// can't be had here). It answers unpaid: a purchase exists only when the buy screen's result, which
// a test makes, carries INAPP_PURCHASE_DATA. The store's products are those put in catalog.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    public static final Map<String, SkuDetails> catalog = new HashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();

    private int requestCode;
    private String itemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public IabHelper(Context context) {
    }

    /**
     * This stub calls back with success at once and never binds to the Play billing service,
     * unlike IabHelper, so setup cannot fail here.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void dispose() {
        purchaseListener = null;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launch(activity, sku, ITEM_TYPE_INAPP, requestCode, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launch(activity, sku, ITEM_TYPE_SUBS, requestCode, listener);
    }

    private void launch(Activity activity, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener) {
        this.requestCode = requestCode;
        this.itemType = itemType;
        purchaseListener = listener;
        activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("ITEM_ID", sku).putExtra("ITEM_TYPE", itemType), requestCode);
    }

    /**
     * Unlike IabHelper, this stub neither checks the RESPONSE_CODE extra nor verifies
     * INAPP_DATA_SIGNATURE, so any purchase data that parses succeeds.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) return false;

        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(-1008, "Null purchase data."), null);
        } else {
            try {
                Purchase purchase = new Purchase(itemType, purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
                owned.add(purchase);
                listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(-1002, "Bad purchase data."), null);
            }
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, owned.remove(purchase) ? new IabResult(0, "Consumed.") : new IabResult(8, "Item not owned."));
    }

    /**
     * This stub lists only catalog entries as sku details and never owned purchases, and it calls
     * back on the calling thread; IabHelper queries on a background thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        for (String sku : moreSkus) {
            if (querySkuDetails && catalog.containsKey(sku)) inventory.skuDetails.put(sku, catalog.get(sku));
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
    }
}
