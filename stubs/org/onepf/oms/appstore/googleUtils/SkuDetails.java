package org.onepf.oms.appstore.googleUtils;

/**
 * Stand-in for OpenIAB's SkuDetails (the app-store billing library is not served here): a
 * product as the store describes it, kept as the store's JSON with its price and id.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String json;

    public SkuDetails(String sku, String price, String json) {
        this.sku = sku;
        this.price = price;
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    public String getPrice() {
        return price;
    }

    public String getSku() {
        return sku;
    }
}
