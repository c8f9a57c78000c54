package org.onepf.oms;

import android.app.Activity;
import android.content.Context;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;
import org.onepf.oms.appstore.googleUtils.Inventory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for OpenIAB's OpenIabHelper (the app-store billing library is not served and app-store
 * billing is not rebuilt here). It connects to no store: setup fails with "billing unavailable",
 * every query and purchase answers with that failure, so nothing is ever bought or owned.
 * Only when a test turns it on ({@link StandIn#sell}) it connects to a stand-in Play store that
 * prices the products the test named; a purchase there stays unpaid (cancelled) unless the test's
 * own call paid it ({@link StandIn#payNextPurchase}, {@link StandIn#own}).
 */
public class OpenIabHelper {
    public static final int SETUP_RESULT_NOT_STARTED = -1;
    public static final int SETUP_RESULT_SUCCESSFUL = 0;
    public static final int SETUP_RESULT_FAILED = 1;
    public static final int SETUP_DISPOSED = 2;
    public static final int SETUP_IN_PROGRESS = 3;

    public static final String NAME_GOOGLE = "com.google.play";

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

    /**
     * No store is found (the listener hears "billing unavailable"), unless a test turned the
     * stand-in Play store on.
     */
    public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
        setupState = StandIn.connected() ? SETUP_RESULT_SUCCESSFUL : SETUP_RESULT_FAILED;
        if (listener != null) {
            listener.onIabSetupFinished(isSetupDone() ? ok() : unavailable());
        }
    }

    /** The connected store's name; null while no store is connected. */
    public String getConnectedStoreName() {
        return isSetupDone() ? NAME_GOOGLE : null;
    }

    /** The stand-in store's details of the asked products it sells and its owned purchases. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, String itemType,
                                    IabHelper.QueryInventoryFinishedListener listener) {
        if (listener != null) {
            if (isSetupDone()) {
                listener.onQueryInventoryFinished(ok(), StandIn.inventory(querySkuDetails ? skus : null, itemType));
            } else {
                listener.onQueryInventoryFinished(unavailable(), null);
            }
        }
    }

    public void queryPurchasesAsync(String itemType, IabHelper.QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, itemType, listener);
    }

    /** Bought only when a test paid it; otherwise the purchase is cancelled (unpaid). */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   IabHelper.OnIabPurchaseFinishedListener listener, String payload,
                                   SkuDetails details) {
        if (listener != null) {
            if (!isSetupDone()) {
                listener.onIabPurchaseFinished(unavailable(), null);
                return;
            }
            Purchase purchase = StandIn.buy(sku, payload);
            if (purchase != null) {
                listener.onIabPurchaseFinished(ok(), purchase);
            } else {
                listener.onIabPurchaseFinished(new IabResult(IabHelper.IABHELPER_USER_CANCELLED,
                        "The purchase was not paid"), null);
            }
        }
    }

    public void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {
        if (listener != null) {
            if (!isSetupDone()) {
                listener.onConsumeFinished(purchase, unavailable());
            } else if (StandIn.consume(purchase)) {
                listener.onConsumeFinished(purchase, ok());
            } else {
                listener.onConsumeFinished(purchase, new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                        "Item not owned"));
            }
        }
    }

    public void dispose() {
        setupState = SETUP_DISPOSED;
    }

    private static IabResult unavailable() {
        return new IabResult(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, UNAVAILABLE);
    }

    private static IabResult ok() {
        return new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "OK");
    }

    /**
     * The stand-in Play store, off until a test turns it on: {@link #sell} connects it and prices a
     * product, {@link #payNextPurchase} pays the next purchase flow, {@link #own} leaves a paid purchase
     * that was never consumed (as one whose verification did not happen), {@link #asked} tells the products whose purchase
 * flows were started; {@link #reset} turns it off.
     * A purchase's signature is the Base64 SHA-256 digest of its JSON (the stand-in server checks it).
     */
    public static final class StandIn {
        private static final Map<String, SkuDetails> SOLD = new LinkedHashMap<>();
        private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
        private static final List<String> ASKED = new ArrayList<>();
        private static int paidPurchases;
        private static int orders;

        private StandIn() {
        }

        /** The store sells the product at that price (in millionths of the currency). */
        public static synchronized void sell(String sku, long priceMicros, String currency) {
            String price = String.format(Locale.US, "%s %.2f", currency, priceMicros / 1e6);
            try {
                JSONObject json = new JSONObject()
                        .put("productId", sku)
                        .put("type", "inapp")
                        .put("price", price)
                        .put("price_amount_micros", priceMicros)
                        .put("price_currency_code", currency);
                SOLD.put(sku, new SkuDetails(sku, price, json.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The next purchase flow is paid. */
        public static synchronized void payNextPurchase() {
            paidPurchases++;
        }

        /** A paid, unconsumed purchase of the product with that developer payload ("" for none). */
        public static synchronized Purchase own(String sku, String developerPayload) {
            orders++;
            try {
                String json = new JSONObject()
                        .put("orderId", "GPA.0000-" + orders)
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", developerPayload)
                        .put("purchaseToken", "standin-token-" + orders)
                        .toString();
                Purchase purchase = new Purchase("inapp", json, sign(json));
                OWNED.put(sku, purchase);
                return purchase;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The products whose purchase flows were started, in order. */
        public static synchronized List<String> asked() {
            return new ArrayList<>(ASKED);
        }

        /** Turns the store off: nothing sold, paid, owned or asked. */
        public static synchronized void reset() {
            SOLD.clear();
            OWNED.clear();
            ASKED.clear();
            paidPurchases = 0;
            orders = 0;
        }

        static synchronized boolean connected() {
            return !SOLD.isEmpty();
        }

        static synchronized Purchase buy(String sku, String developerPayload) {
            ASKED.add(sku);
            if (paidPurchases == 0 || !SOLD.containsKey(sku) || OWNED.containsKey(sku)) {
                return null;
            }
            paidPurchases--;
            return own(sku, developerPayload);
        }

        static synchronized boolean consume(Purchase purchase) {
            return purchase != null && OWNED.remove(purchase.getSku()) != null;
        }

        static synchronized Inventory inventory(List<String> skus, String itemType) {
            Inventory inventory = new Inventory();
            for (String sku : skus != null ? skus : new ArrayList<String>()) {
                if (SOLD.containsKey(sku)) {
                    inventory.addSkuDetails(SOLD.get(sku));
                }
            }
            for (Purchase purchase : OWNED.values()) {
                if (purchase.getItemType().equals(itemType)) {
                    inventory.addPurchase(purchase);
                }
            }
            return inventory;
        }

        private static String sign(String json) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encodeToString(digest);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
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
