// Stand-in for Google Play in-app billing's product details; see IabHelper.
package com.android.vending.billing;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final String currency;

    /**
     * Takes the fields directly, where the sample SkuDetails parses them from the store's JSON.
     */
    public SkuDetails(String sku, String price, String currency) {
        this.sku = sku;
        this.price = price;
        this.currency = currency;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return currency;
    }
}
