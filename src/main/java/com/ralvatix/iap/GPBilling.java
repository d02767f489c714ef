/*
 * Routes billing calls to Google Play billing or Onestore billing according to
 * RALVATIX.isGoogleStore(). It also holds the last purchase's product, receipt, transaction id,
 * price and currency in static fields, which the store code fills and verifyReceipt sends.
 * Subscriptions and product queries exist only on the Google side; on the other store these calls
 * are only logged.
 */
package com.ralvatix.iap;

import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.GPPlatformAPI;
import com.ralvatix.interfaces.RALVATIX;

public class GPBilling {
    /**
     * Shared by every purchase. A new purchase overwrites these fields before verifyItem reads
     * them.
     */
    public static String productID = "";
    public static String purchaseReceipt = "";
    public static String productPrice = "";
    public static String productCurrency = "";
    public static String purchaseTransactionID = "";

    public static void initIAP() {
        if (RALVATIX.isGoogleStore()) GPGoogleIAP.initIAP();
        else GPOnestoreIAP.initIAP();
    }

    public static void finishIAP() {
        if (RALVATIX.isGoogleStore()) GPGoogleIAP.finishIAP();
        else GPOnestoreIAP.finishIAP();
    }

    public static void purchaseItem(String productID) {
        if (RALVATIX.isGoogleStore()) GPGoogleIAP.purchaseItem(productID);
        else GPOnestoreIAP.purchaseItem(productID);
    }

    public static void subscribeItem(String productID) {
        if (RALVATIX.isGoogleStore()) GPGoogleIAP.subscribeItem(productID);
        else GPLog.pushLog("[GPBilling] subscribeItem is not supported on Onestore.");
    }

    public static void getAllProducts(String productIDs) {
        if (RALVATIX.isGoogleStore()) GPGoogleIAP.getAllProducts(productIDs);
        else GPLog.pushLog("[GPBilling] getAllProducts is not supported on Onestore.");
    }

    /**
     * Sends the receipt of the last purchase to the platform server, which takes each receipt
     * once: didFinishedBilling(0), or -1 when it refuses.
     */
    public static void verifyItem(String productID) {
        GPLog.pushLog("[GPBilling] verifyItem : " + productID + " receipt : " + purchaseReceipt);
        GPPlatformAPI.verifyReceipt(productID, new RALVATIX.GPCommonCodeListener() {
            @Override
            public void didReceivedResponse(int code) {
                // Any non-zero server code, including -1 for an unreachable server, becomes -1 for
                // the game.
                RALVATIX.getMainListener().didFinishedBilling(code == 0 ? 0 : -1);
            }
        });
    }
}
