// Stand-in for ONE store's AppSecurity (the app's store key and purchase signature check). Without
// the store's key it has no key to give, and takes a purchase only with its data and a signature.
package com.onestore.security;

import java.util.UUID;

public class AppSecurity {
    public static String getPublicKey() {
        return "";
    }

    public static String generatePayload() {
        return UUID.randomUUID().toString();
    }

    public static boolean verifyPurchase(String purchaseData, String signature) {
        return purchaseData != null && signature != null && signature.length() > 0;
    }
}
