package org.onepf.oms.appstore.googleUtils;

/**
 * Stand-in for OpenIAB's Purchase (the app-store billing library is not served here): one store
 * purchase as the store signed it. No store is connected, so none is ever reported.
 */
public class Purchase {
    private String itemType;
    private String sku;
    private String orderId;
    private String originalJson;
    private String signature;
    private String developerPayload;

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

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
}
