// Stand-in for the ONE store IAP SDK's PurchaseClient (the store app's billing service, which can't
// be had here). It answers unpaid: the purchase screen's result carries only what a test makes
// (responseCode, purchaseData, purchaseSignature), and ownedItems is empty until a test's own call.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {
    public static final List<PurchaseData> ownedItems = new ArrayList<>();
    private boolean isConnected = false;
    private PurchaseFlowListener purchaseFlowListener;

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingBaseListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends BillingBaseListener {
        void onSuccess();
    }

    public interface PurchaseFlowListener extends BillingBaseListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface QueryPurchaseListener extends BillingBaseListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface ConsumeListener extends BillingBaseListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public PurchaseClient(Context context, String base64PublicKey) {
    }

    /**
     * Does nothing here, whereas the SDK starts the store app's install or update screen.
     */
    public static void launchUpdateOrInstallFlow(Activity activity) {
    }

    /**
     * Connects at once and calls back before returning, whereas the SDK binds the store's service
     * and answers later.
     */
    public void connect(ServiceConnectionListener listener) {
        isConnected = true;
        listener.onConnected();
    }

    public void terminate() {
        isConnected = false;
    }

    /**
     * Always succeeds, without checking the connection or the API version.
     */
    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        listener.onSuccess();
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId, String productName, String productType,
                                        String developerPayload, String gameUserId, boolean promotionApplicable, PurchaseFlowListener listener) {
        if (!isConnected) {
            listener.onErrorRemoteException();
            return;
        }
        purchaseFlowListener = listener;
        activity.startActivityForResult(new Intent("com.onestore.iap.PURCHASE").putExtra("productId", productId).putExtra("productType", productType)
                .putExtra("developerPayload", developerPayload), requestCode);
    }

    public boolean handlePurchaseData(Intent data) {
        if (purchaseFlowListener == null || data == null) return false;

        int code = data.getIntExtra("responseCode", 0);
        try {
            PurchaseData purchaseData = code == 0 ? new PurchaseData(data.getStringExtra("purchaseData"), data.getStringExtra("purchaseSignature")) : null;
            PurchaseFlowListener listener = purchaseFlowListener;
            purchaseFlowListener = null;
            if (purchaseData == null) {
                listener.onError(new IapResult(code, "Purchase failed: " + code));
                return true;
            }
            ownedItems.add(purchaseData);
            listener.onSuccess(purchaseData);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        List<PurchaseData> purchases = new ArrayList<>();
        // Only in-app items are ever owned, so auto products always come back empty.
        if (IapEnum.ProductType.IN_APP.getType().equals(productType)) purchases.addAll(ownedItems);
        listener.onSuccess(purchases, productType);
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        if (ownedItems.remove(purchaseData)) listener.onSuccess(purchaseData);
        else listener.onError(new IapResult(8, "Item not owned."));
    }
}
