package org.onepf.oms;

import android.app.Activity;
import android.content.Context;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for OpenIAB's OpenIabHelper (the app-store billing library is not served and app-store
 * billing is not rebuilt here). It connects to no store: setup fails with "billing unavailable",
 * every query and purchase answers with that failure, so nothing is ever bought or owned.
 */
public class OpenIabHelper {
    public static final int SETUP_RESULT_NOT_STARTED = -1;
    public static final int SETUP_RESULT_SUCCESSFUL = 0;
    public static final int SETUP_RESULT_FAILED = 1;
    public static final int SETUP_DISPOSED = 2;
    public static final int SETUP_IN_PROGRESS = 3;

    private static final String UNAVAILABLE = "Billing is not available in this build";

    private final Context context;
    private final Options options;
    private int setupState = SETUP_RESULT_NOT_STARTED;

    public OpenIabHelper(Context context, Options options) {
        this.context = context;
        this.options = options;
    }

    public int getSetupState() {
        return setupState;
    }

    public boolean isSetupDone() {
        return setupState == SETUP_RESULT_SUCCESSFUL;
    }

    /** No store is found: the listener hears "billing unavailable". */
    public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
        setupState = SETUP_RESULT_FAILED;
        if (listener != null) {
            listener.onIabSetupFinished(unavailable());
        }
    }

    /** The connected store's name; null, as no store is connected. */
    public String getConnectedStoreName() {
        return null;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, String itemType,
                                    IabHelper.QueryInventoryFinishedListener listener) {
        if (listener != null) {
            listener.onQueryInventoryFinished(unavailable(), null);
        }
    }

    public void queryPurchasesAsync(String itemType, IabHelper.QueryInventoryFinishedListener listener) {
        if (listener != null) {
            listener.onQueryInventoryFinished(unavailable(), null);
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   IabHelper.OnIabPurchaseFinishedListener listener, String payload,
                                   SkuDetails details) {
        if (listener != null) {
            listener.onIabPurchaseFinished(unavailable(), null);
        }
    }

    public void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {
        if (listener != null) {
            listener.onConsumeFinished(purchase, unavailable());
        }
    }

    public void dispose() {
        setupState = SETUP_DISPOSED;
    }

    private static IabResult unavailable() {
        return new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE);
    }

    /** The stores to look for and their keys; kept, though no store is ever searched. */
    public static class Options {
        public final int verifyMode;
        public final int storeSearchStrategy;
        public final List<String> preferredStoreNames;
        public final Map<String, String> storeKeys;

        Options(Builder builder) {
            verifyMode = builder.verifyMode;
            storeSearchStrategy = builder.storeSearchStrategy;
            preferredStoreNames = new ArrayList<>(builder.preferredStoreNames);
            storeKeys = new LinkedHashMap<>(builder.storeKeys);
        }

        public static class Builder {
            private int verifyMode;
            private int storeSearchStrategy;
            private final List<String> preferredStoreNames = new ArrayList<>();
            private final Map<String, String> storeKeys = new LinkedHashMap<>();

            public Builder setVerifyMode(int verifyMode) {
                this.verifyMode = verifyMode;
                return this;
            }

            public Builder setStoreSearchStrategy(int storeSearchStrategy) {
                this.storeSearchStrategy = storeSearchStrategy;
                return this;
            }

            public Builder addPreferredStoreName(String storeName) {
                preferredStoreNames.add(storeName);
                return this;
            }

            public Builder addStoreKey(String storeName, String publicKey) {
                storeKeys.put(storeName, publicKey);
                return this;
            }

            public Options build() {
                return new Options(this);
            }
        }
    }
}
