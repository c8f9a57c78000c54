package org.onepf.oms.appstore.googleUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for OpenIAB's Purchase (the app-store billing library is not served here): one store
 * purchase as the store signed it, read from the store's purchase JSON. Only the stand-in store of
 * {@link org.onepf.oms.OpenIabHelper.StandIn} reports one, and only after a test's own call paid it.
 */
public class Purchase {
    private String itemType;
    private String sku;
    private String orderId;
    private String token;
    private String originalJson;
    private String signature;
    private String developerPayload;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.orderId = o.optString("orderId");
        this.sku = o.optString("productId");
        this.developerPayload = o.optString("developerPayload");
        this.token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
