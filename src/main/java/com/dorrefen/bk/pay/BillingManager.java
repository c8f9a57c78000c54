/*
 * Runs in-app billing through an OpenIabHelper: setup, product and subscription detail queries,
 * purchases and consumption, with every purchase's developer payload checked against the payload
 * given at construction. startSetup must complete before purchases can run. It builds the helper
 * once, adding decrypted public keys for delegates that need them, and queues callers in
 * setupListeners until onSetupFinished answers them. The two product queries fill the
 * inappProducts and subscriptions maps, which fetchProductDetails, processInventory and
 * getProductDisplayName read, and which the cache getters expose for ten minutes. Purchase and
 * inventory results pass through handlePurchaseResult, handlePurchaseData and processInventory to
 * a PurchaseCallback, while the consuming flag keeps consumeWithPrice to one consume at a time.
 */
package com.dorrefen.bk.pay;

import app.callback2.ResultCallback;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import org.onepf.oms.OpenIabHelper;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.server.Product;

import crypto.PayloadCipher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import app.log.Logger;

import org.json.JSONException;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

import com.dorrefen.bk.R;

import ui.goldpopup.ProductPrice;
import ui.goldpopup.StoreDelegate;

/**
 * Entry point to in-app billing through {@link BillingClient}.
 * Purchases are checked against a {@link PurchasePayload}.
 */
public class BillingManager {

    /**
     * One lifetime for both product caches; each successful product or subscription query moves
     * cacheExpiry this far ahead.
     */
    private static final long CACHE_DURATION_MS = TimeUnit.MINUTES.toMillis(10);

    private final Context appContext;
    /**
     * Payload of the current player and world. New purchases carry its JSON as developer payload,
     * and a parsed payload that is not equal to it is reported as a mismatch.
     */
    private final PurchasePayload payload;
    /**
     * Store delegates keyed by store name, looked up with the helper's connected store name.
     */
    private final Map delegates;

    /**
     * Stays null until a setup outcome is known; launchPurchaseFlow treats null, true and false as
     * three separate cases.
     */
    private Boolean setupSuccessful;
    /**
     * Created on the first startSetup and reset to null by dispose; most methods do nothing while
     * it is null.
     */
    private OpenIabHelper billingClient;
    /**
     * Held only while deliverInventory hands an inventory to its callback, so deliveries from
     * separate queries do not overlap.
     */
    private final Object lock = new Object();
    /**
     * Set by consumeWithPrice and cleared once a consume outcome reaches its listener.
     */
    private final AtomicBoolean consuming = new AtomicBoolean();

    /**
     * Callbacks waiting for setup. A copy-on-write list lets onSetupFinished iterate while
     * setup()'s cancel action removes entries.
     */
    private final List setupListeners = new CopyOnWriteArrayList();

    /**
     * Keyed by product id and replaced as a whole by storeInappProducts, never edited in place.
     */
    private Map inappProducts = new LinkedHashMap<>();
    private Map subscriptions = new LinkedHashMap<>();
    /**
     * Starts at 0, so both cache getters return empty maps until a first successful query.
     */
    private long cacheExpiry = 0;

    public BillingManager(Context context, PurchasePayload payload, StoreDelegate... delegates) {
        // The application context is kept instead of the caller's, so the manager does not hold on
        // to an Activity.
        appContext = context.getApplicationContext();
        this.payload = payload;
        this.delegates = new HashMap<>(delegates.length);
        for (StoreDelegate delegate : delegates) {
            // If two delegates share a store name, the later one replaces the earlier.
            this.delegates.put(delegate.getStoreName(), delegate);
        }
    }

    /**
     * Handle purchase data
     * @param purchase
     * @param signature
     * @param purchaseCallback
     */
    private void handlePurchaseData(Purchase purchase, String signature, PurchaseCallback purchaseCallback) {
        PurchasePayload receivedPayload;
        String data = purchase.getDeveloperPayload();
        // With no developer payload at all, the purchase is reported as successful without any
        // payload check.
        if (data != null) {
            try {
                // An empty payload falls back to the one saved under
                // previous_purchase_payload_data. If none is saved, the current payload's own JSON
                // is used, so the check below passes.
                if (data.isEmpty()) {
                    String prevData = ResourceManager.getInstance()
                            .getDefaultPreferences()
                            .getString("previous_purchase_payload_data",
                                    payload.toJson());
                    receivedPayload = PurchasePayload.parse(prevData);
                } else {
                    receivedPayload = PurchasePayload.parse(data);
                }
                final String sku = purchase.getSku();
                // Equality compares only player id and world id.
                boolean successful = receivedPayload.equals(payload);
                if (successful) {
                    if (billingClient != null && sku != null) {
                        List skuInfo = Collections.singletonList(sku);
                        // On a match the single sku is queried again, and success is reported
                        // later by processInventory through wrapCallback, not here.
                        billingClient.queryInventoryAsync(true, skuInfo, signature, wrapCallback(purchaseCallback));
                    }
                    Logger.tag("InAppBilling").info("Purchase successful, sku: %s", sku);
                } else {
                    notifyPayloadMismatch(purchaseCallback, receivedPayload);
                }
            } catch (JSONException e) {
                notifyError(purchaseCallback, "Error paying. Can't decode Payload.");
            }
        } else {
            notifyPurchaseSuccess(purchaseCallback, purchase);
        }
    }

    private void processInventory(Inventory inventory, PurchaseCallback purchaseCallback) {
        List<Purchase> allPurchases = inventory.getAllPurchases();
        // In-app purchases are always kept; other item types are kept only when the inventory also
        // holds sku details for them.
        List knownPurchases = CollectionsKt.filter(allPurchases,
                purchase -> isKnownPurchase(inventory, purchase));
        Iterator iterator = knownPurchases.iterator();
        while (iterator.hasNext()) {
            Purchase it = (Purchase) iterator.next();
            String data;
            // Same fallback order as handlePurchaseData: the purchase's own payload, then the
            // saved previous payload, then the current payload's JSON.
            if (!TextUtils.isEmpty(it.getDeveloperPayload())) {
                data = it.getDeveloperPayload();
            } else {
                data = ResourceManager.getInstance()
                        .getDefaultPreferences()
                        .getString("previous_purchase_payload_data",
                                payload.toJson());
            }
            PurchasePayload receivedPayload = null;
            if (!TextUtils.isEmpty(data)) {
                try {
                    receivedPayload = PurchasePayload.parse(data);
                } catch (JSONException e1) {
                    Logger.tag("InAppBilling").error("error decoding purchase payload, e: %s", e1.toString());
                    notifyError(purchaseCallback, "Error paying after get inventory. Authenticity verification failed.");
                    // Returning here skips all remaining purchases in the inventory, not just the
                    // one that failed to parse.
                    return;
                }
            } else {
                receivedPayload = payload;
            }
            if (receivedPayload != null) {
                Product product = null;
                // The item type picks the cache: "inapp" reads inappProducts, any other type reads
                // subscriptions.
                if (it.getItemType().equals("inapp")) {
                    product = (Product) inappProducts.get(it.getSku());
                } else {
                    product = (Product) subscriptions.get(it.getSku());
                }
                if (product != null) {
                    product.setPending(true);
                    // The purchase's payload is overwritten with the parsed payload's JSON, so
                    // later readers of this Purchase get every field written out.
                    it.setDeveloperPayload(receivedPayload.toJson());
                }
                boolean successful = receivedPayload.equals(payload);
                if (successful) {
                    /*Payload check was successful, report purchase to purchase callback*/
                    notifyPurchaseSuccess(purchaseCallback, it);
                } else {
                    notifyPayloadMismatch(purchaseCallback, receivedPayload);
                }
            } else {
                // Only reached when no payload could be chosen: purchases with original JSON are
                // still reported, and the rest are consumed quietly.
                if (it.getOriginalJson() != null) {
                    notifyPurchaseSuccess(purchaseCallback, it);
                } else {
                    consumeQuietly(it);
                }
            }
        }
    }

    private void handlePurchaseResult(Product product, PurchaseCallback purchaseCallback, IabResult result, Purchase purchase) {
        if (!result.isFailure() && purchase != null) {
            // The product's purchase type goes in as handlePurchaseData's signature argument,
            // which that method passes to queryInventoryAsync.
            handlePurchaseData(purchase, product.getPurchaseType(), purchaseCallback);
        } else {
            switch (result.getResponse()) {
                case 7:
                    /*Item already owned*/
                    billingClient.queryPurchasesAsync(product.getPurchaseType(), wrapCallback(purchaseCallback));
                    break;
                case -1005:
                    /*Cancelled by the user*/
                    break;
                // This branch also covers a non-failure result that came without a purchase; it is
                // reported with the result's message.
                default:
                    notifyError(purchaseCallback, result.getMessage());
            }
        }
    }

    private void handleConsumeResult(ConsumeListener listener, Purchase purchase, IabResult response) {
        if (response.isSuccess() && purchase != null) {
            String sku = purchase.getSku();
            if (listener != null) {
                // For every store except the one with code CB, the listener gets the sku's details
                // first through ConsumeAfterPriceCallback, which clears the flag itself. CB
                // listeners get null details at once.
                if (isNotCbStore()) {
                    final ConsumeAfterPriceCallback priceCallback = new ConsumeAfterPriceCallback(this, listener, purchase, sku);
                    fetchProductDetails(null, sku, priceCallback);
                } else {
                    listener.onConsumed(purchase, null);
                    consuming.set(false);
                }
            }
        } else {
            if (listener != null) {
                listener.onConsumeError(response.getMessage());
                consuming.set(false);
            }
        }
    }

    /**
     * Used only for purchases that processInventory consumes quietly; failed consumes are not
     * logged.
     */
    private static void logInvalidPurchase(Purchase purchase, IabResult result) {
        if (result.isSuccess()) {
            Logger.tag("InAppBilling")
                    .error("Consumed invalid purchase %s", purchase);
        }
    }

    private void onInventoryResult(PurchaseCallback purchaseCallback, IabResult result, Inventory inventory) {
        if (result.isFailure()) {
            /*Failed to query inventory*/
            notifyError(purchaseCallback, "failed to query inventory");
        } else {
            // Only a successful query reaches processInventory; a failed one produces a single
            // generic error.
            processInventory(inventory, purchaseCallback);
        }
    }

    private void onSetupFinished(IabResult result) {
        // Every waiting listener gets the same Boolean. The list is then cleared, so a later
        // startSetup call will not notify them again.
        this.setupSuccessful = result.isSuccess();
        for (ResultCallback listener : (List<ResultCallback>) setupListeners) {
            listener.onResult(this.setupSuccessful);
        }
        setupListeners.clear();
    }

    private void deliverInventory(InventoryCallback callback, IabResult result, Inventory inventory) {
        // A missing inventory counts as failure even when the result itself reports success.
        if (inventory == null) {
            Logger.tag("InAppBilling").report(new IllegalStateException("Query wasn't successful"));
            callback.onFailure();
            return;
        }
        synchronized (lock) {
            callback.onInventory(inventory);
        }
    }

    /**
     * Marks the product with the current payload, which launchPurchaseFlow later sends as
     * developer payload, and names it by its sku number. Returns a null Unit only to fit the
     * Kotlin lambda in applyPayloadToProducts.
     */
    private Unit attachPayload(Product product) {
        product.setStore(payload);
        product.setDisplayName(String.valueOf(product.getSkuNumber()));
        return null;
    }

    private void storeInappProducts(List list) {
        // An empty result keeps the previous in-app cache, while storeSubscriptions replaces its
        // cache even when empty.
        if (!list.isEmpty()) {
            HashMap map = new HashMap<>(list.size());
            for (Product product : (List<Product>) list) {
                map.put(product.getId(), product);
            }
            inappProducts = map;
        }
    }

    private void storeSubscriptions(List list) {
        HashMap map = new HashMap<>(list.size());
        for (Product product : (List<Product>) list) {
            map.put(product.getId(), product);
        }
        subscriptions = map;
    }

    private void applyPayloadToProducts(List list) {
        Logger.tag("InAppBilling").debug("filter mProductList by: product prefix: pattern: bkandroid\\.\\..*\\.gold\\.\\d*");
        // Products are changed in place, and the caller's array elements are the same objects.
        CollectionsKt.forEach(list, product -> attachPayload((Product) product));
    }

    private void consumeQuietly(Purchase it) {
        // Does nothing before setup has created the helper or after dispose.
        if (this.billingClient != null) {
            this.billingClient.consumeAsync(it, (purchase, result) -> logInvalidPurchase(purchase, result));
        }
    }

    private Map removeUnknownProducts(Map map, Product[] productArr) {
        // Works on a copy, so the inventory's own sku map is not modified.
        Map dest = new HashMap<>(map);
        for (Product source : productArr) {
            String id = source.getId();
            if (!map.containsKey(id)) {
                dest.remove(id);
            }
        }
        return dest;
    }

    void fetchProductDetails(Product product, final String sku, PriceCallback priceCallback) {
        // Lookup order: the product's own details, then the in-app cache, then the subscription
        // cache, both keyed by the sku.
        SkuDetails skuDetails = null;
        if (product != null) {
            skuDetails = product.getPurchase();
        }
        if (skuDetails == null) {
            Product cachedProduct = (Product) inappProducts.get(sku);
            if (cachedProduct == null) {
                cachedProduct = (Product) subscriptions.get(sku);
            }
            if (cachedProduct != null) {
                skuDetails = cachedProduct.getPurchase();
            }
        }
        if (skuDetails != null) {
            /*Details already known, return immediately*/
            priceCallback.onPriceAvailable(skuDetails);
        } else {
            // A store query needs a non-null product for its purchase type; with a null product,
            // only the cached details can answer.
            if (product != null) {
                final List skuList = Collections.singletonList(sku);
                queryDetails(skuList, product.getPurchaseType(), new InventoryCallback() {
                    @Override
                    public void onInventory(Inventory inventory) {
                        SkuDetails details = (SkuDetails) inventory.getSkuMap().get(sku);
                        if (details != null) {
                            priceCallback.onPriceAvailable(details);
                        } else {
                            priceCallback.onPriceUnavailable(skuList);
                        }
                    }

                    @Override
                    public void onFailure() {
                        priceCallback.onPriceUnavailable(skuList);
                    }
                });
            }
        }
    }

    /**
     * @return the store type with the store specific parameters, or null if no store is connected
     */
    Pair buildDelegateParams(Purchase purchase) throws NoSuchFieldException {
        // Returns null before setup or after dispose, and also while no store is connected.
        final String store = billingClient != null ? billingClient.getConnectedStoreName() : null;
        if (store == null) {
            return null;
        }
        final StoreDelegate delegate = (StoreDelegate) delegates.get(store);
        if (delegate == null) {
            // A connected store with no matching delegate is an error, not a null result.
            throw new NoSuchFieldException(store + " has no delegate, implement it!");
        }
        final Map storeParams = delegate.getStoreParams(purchase);
        /*Add apiLevel parameter to storeParams to request correct params*/
        storeParams.put("storeApiLevel", String.valueOf(delegate.getApiLevel()));
        return Pair.create(delegate.getStoreType(), storeParams);
    }

    public void startSetup(final ResultCallback onReady, final ResultCallback onError) {
        if (appContext == null) {
            onError.onResult(new IllegalStateException("No context attached"));
            return;
        }
        // The helper and its store keys are built only once; later calls reuse it and only check
        // its setup state.
        if (billingClient == null) {
            OpenIabHelper.Options.Builder builder = new OpenIabHelper.Options.Builder()
                    .setVerifyMode(2)
                    .setVerifyMode(2)
                    .setStoreSearchStrategy(1)
                    .addPreferredStoreName(getStorePackage());

            PayloadCipher payloadCipher = null;
            for (StoreDelegate delegate : (Collection<StoreDelegate>) delegates.values()) {
                if (delegate.requiresPublicKey()) {
                    // Each delegate that needs a public key reads it from the same encrypted
                    // resource.
                    final String pubKeyRes = appContext.getString(R.string.game_play_store_key);
                    if (payloadCipher == null) {
                        // The cipher is created for the first delegate that needs it and reused
                        // for the rest.
                        payloadCipher = PayloadCipher.create(appContext.getString(R.string.public_key_cipher_key), delegate.getStoreName(), new byte[16]);
                    }
                    try {
                        builder.addStoreKey(delegate.getStoreName(), payloadCipher.decrypt(pubKeyRes));
                    } catch (UnsupportedEncodingException
                            | NoSuchAlgorithmException
                            | InvalidKeySpecException
                            | InvalidAlgorithmParameterException
                            | NoSuchPaddingException
                            | BadPaddingException
                            | IllegalBlockSizeException
                            | InvalidKeyException e) {
                        // A decryption failure is only logged; that store gets no key and setup
                        // continues.
                        Logger.tag("InAppBilling")
                                .error(e.getMessage());
                    }
                }
            }
            billingClient = new OpenIabHelper(appContext, builder.build());
        }
        // State 0 counts as ready. Every other case reports through onReady, including a failed
        // setup with false; onError is used only when there is no context.
        setupSuccessful = billingClient.getSetupState() == 0;
        if (setupSuccessful) {
            onReady.onResult(true);
        } else if (billingClient.getSetupState() != 3) {
            /*Start setup and wait for its result*/
            setupListeners.add(onReady);
            // Listeners are added before setup starts, so a result that arrives immediately still
            // reaches them.
            billingClient.startSetup(result -> onSetupFinished(result));
        } else {
            /*Setup already running, only wait for its result*/
            setupListeners.add(onReady);
        }
    }

    /**
     * startSetup as an Observable: emits once whether the store supports billing (then completes),
     * or the setup error; disposing it drops the waiting setup listener.
     */
    public io.reactivex.Observable<Boolean> setup() {
        return io.reactivex.Observable.create(emitter -> {
            final ResultCallback onReady = supported -> {
                // A null or non-Boolean result is emitted as false.
                emitter.onNext(Boolean.TRUE.equals(supported));
                emitter.onComplete();
            };
            emitter.setCancellable(() -> removeSetupListener(onReady));
            // A non-Throwable error is wrapped so the emitter always receives a Throwable;
            // tryOnError ignores it once the observer is disposed.
            startSetup(onReady, error -> emitter.tryOnError(error instanceof Throwable
                    ? (Throwable) error : new IllegalStateException(String.valueOf(error))));
        });
    }

    boolean isNotCbStore() {
        // Also true when there is no context, since the code is then NO_STORE.
        return !"CB".equals(getStoreCode());
    }

    void consumeToken(String signature, final PurchaseCallback purchaseCallback) {
        if (billingClient != null) {
            // Owned purchases found by this query go through wrapCallback into processInventory,
            // so each is checked against the payload again.
            billingClient.queryPurchasesAsync(
                    signature,
                    wrapCallback(purchaseCallback));
        }
    }

    public void queryDetails(final List sku, String itemType, final InventoryCallback callback) {
        // A local copy keeps the call using one helper even if dispose clears the field meanwhile.
        final OpenIabHelper client = billingClient;
        // With an empty sku list or no helper, neither callback method runs.
        if (!sku.isEmpty() && client != null) {
            if (client.isSetupDone()) {
                try {
                    client.queryInventoryAsync(true, sku, itemType,
                            (result, inventory) -> deliverInventory(callback, result, inventory));
                } catch (Exception e) {
                    callback.onFailure();
                }
            } else {
                callback.onFailure();
            }
        }
    }

    /**
     * Asynchronously query in app products
     */
    public void queryInAppProducts(final Product[] products, final InventoryCallback inventoryCallback) {
        // Arrays.asList is backed by the array, so the payload stamping below also changes the
        // caller's products.
        final List<Product> productList = Arrays.asList(products);
        applyPayloadToProducts(productList);
        queryDetails(CollectionsKt.map(productList, Product::getId),
                "inapp",
                new InventoryCallback() {
                    @Override
                    public void onInventory(Inventory inventory) {
                        // This refreshes the shared expiry, so a product query also extends the
                        // subscription cache, and the reverse.
                        cacheExpiry = System.currentTimeMillis() + CACHE_DURATION_MS;
                        Map inventoryMap = inventory.getSkuMap();
                        final Map knownInventory = removeUnknownProducts(inventoryMap, products);
                        final List finalProductList = new ArrayList<>();
                        // Inventory keys are matched to products by sku, so products the store
                        // returned no details for are left out of the new cache.
                        for (String k : (Set<String>) knownInventory.keySet()) {
                            Product product = (Product) CollectionsKt.firstOrNull(
                                    productList,
                                    p -> p.getSku().equals(k));
                            if (product != null) {
                                final SkuDetails details = (SkuDetails) knownInventory.get(k);
                                final Purchase purchase = inventory.getPurchase(k);
                                if (details != null) {
                                    applyProductDetails(product, details, purchase);
                                }
                                // The details are always stored, but price and purchased state
                                // change only when details exist.
                                product.setPurchase(details);
                                finalProductList.add(product);
                            }
                        }
                        // The cache is keyed by product id although matching above was by sku;
                        // fetchProductDetails and getProductDisplayName look it up with a sku.
                        storeInappProducts(finalProductList);
                        // The caller gets the raw inventory, not the filtered product list.
                        inventoryCallback.onInventory(inventory);
                    }

                    @Override
                    public void onFailure() {
                        inventoryCallback.onFailure();
                    }
                });
    }

    /**
     * Asynchronously query subscriptions
     */
    public void querySubscriptions(final Product[] products, final InventoryCallback inventoryCallback) {
        final List<Product> productList = Arrays.asList(products);
        applyPayloadToProducts(productList);
        queryDetails(CollectionsKt.map(productList, Product::getId),
                "subs",
                new InventoryCallback() {
                    @Override
                    public void onInventory(Inventory inventory) {
                        cacheExpiry = System.currentTimeMillis() + CACHE_DURATION_MS;
                        Map inventoryMap = inventory.getSkuMap();
                        final Map knownInventory = removeUnknownProducts(inventoryMap, products);
                        final List finalProductList = new ArrayList<>();
                        // Same steps as queryInAppProducts, except that an empty result still
                        // replaces the subscription cache.
                        for (Map.Entry entry : (Set<Map.Entry>) knownInventory.entrySet()) {
                            Product product = (Product) CollectionsKt.firstOrNull(
                                    productList,
                                    p -> p.getSku().equals((String) entry.getKey()));
                            if (product != null) {
                                final SkuDetails details = (SkuDetails) entry.getValue();
                                final Purchase purchase = inventory.getPurchase((String) entry.getKey());
                                if (details != null) {
                                    applyProductDetails(product, details, purchase);
                                }
                                product.setPurchase(details);
                                finalProductList.add(product);
                            }
                        }
                        storeSubscriptions(finalProductList);
                        inventoryCallback.onInventory(inventory);
                    }

                    @Override
                    public void onFailure() {
                        inventoryCallback.onFailure();
                    }
                });
    }

    public void launchPurchaseFlow(final Activity context, final Product product,
                                   final PurchaseCallback purchaseCallback) {
        // A missing product or helper returns silently, with no callback.
        if (product == null || billingClient == null) {
            return;
        }
        // Null means setup has not reported yet, as distinct from a setup that failed.
        if (setupSuccessful == null) {
            notifyError(purchaseCallback, "Billing Setup is not completed yet");
        } else if (setupSuccessful) {
            if (context == null) {
                return;
            }
            // The product needs a store set, as attachPayload and createProduct do, because that
            // payload's JSON becomes the purchase's developer payload for handlePurchaseData to
            // check.
            billingClient.launchPurchaseFlow(
                    context,
                    product.getSku(),
                    1015,
                    (result, purchase) -> handlePurchaseResult(product, purchaseCallback, result, purchase),
                    product.getStore().toJson(),
                    product.getPurchase());
        } else {
            notifyError(purchaseCallback, "Billing Setup failed");
        }
    }

    void consumeWithPrice(Purchase purchase, ConsumeListener listener) {
        // While a consume is in progress, further calls are dropped and their listener is never
        // called.
        if (!consuming.getAndSet(true) && billingClient != null) {
            billingClient.consumeAsync(
                    purchase,
                    (p, result) -> handleConsumeResult(listener, p, result));
        }
    }

    /**
     * Builds a product for the current payload without a display name, so getProductDisplayName
     * returns null for it once it is cached.
     */
    public Product createProduct(String id, SkuDetails details) {
        Product product;
        product = new Product();
        product.setSku(id);

        Logger.tag("InAppBilling").info("Payload " + this.payload);
        product.setStore(payload);

        product.setPurchase(details);
        return product;
    }

    public void dispose() {

        if (billingClient != null) {
            billingClient.dispose();
        }
        // After this, isReady is false, and a later startSetup builds a new helper.
        billingClient = null;
    }

    public void applyProductDetails(final Product product, SkuDetails skuDetails, Purchase purchase) {
        if (billingClient != null) {
            final String store = billingClient.getConnectedStoreName();
            if (store != null) {
                // For this store, the localized name is set to the price string and the delegate
                // price parser is not used.
                if (store.equals("com.amazon.apps")) {
                    product.setLocalizedName(skuDetails.getPrice());
                } else {
                    StoreDelegate delegate = (StoreDelegate) delegates.get(store);
                    // A store without a delegate keeps its old price.
                    if (delegate != null) {
                        try {
                            ProductPrice productPrice = delegate.getPriceParser().parsePrice(skuDetails, purchase);
                            if (productPrice != null) {
                                product.setPrice(productPrice);
                            }
                        } catch (IPriceParser.PriceParsingException e) {
                            Logger.tag("InAppBilling").warn(e, "Can't decode price");
                        }
                    }
                }
                // The purchased flag is updated only while a store is connected, whatever the
                // store.
                product.setPurchased(purchase != null);
            }
        }
    }

    public Map getCachedInappProducts() {
        // After expiry a new empty map is returned, but the stored map stays in place for internal
        // lookups.
        if (System.currentTimeMillis() > this.cacheExpiry) {
            /*return empty map to invalidate cache*/
            return new HashMap(0);
        }
        return this.inappProducts;
    }

    public Map getCachedSubscriptions() {
        if (System.currentTimeMillis() > this.cacheExpiry) {
            /*return empty map to invalidate cache*/
            return new HashMap(0);
        }
        return this.subscriptions;
    }

    String getProductDisplayName(String sku) {
        Product product = (Product) inappProducts.get(sku);
        // Only in-app products are searched; an unknown sku gives an empty string.
        return product == null ? "" : product.getDisplayName();
    }

    private String getStoreCode() {
        // Without a context this returns NO_STORE, which getStorePackage maps to its default.
        return appContext != null ? appContext.getString(R.string.storeId) : "NO_STORE";
    }

    private static Boolean isKnownPurchase(Inventory inventory, Purchase purchase) {
        // Returns a boxed Boolean because it serves as the Kotlin filter predicate in
        // processInventory.
        return purchase.getItemType().equals("inapp") || inventory.getSkuDetails(purchase.getSku()) != null;
    }

    private void notifyError(PurchaseCallback purchaseCallback, String message) {
        // The notify helpers ignore a null callback, so purchase flows may run without a listener.
        if (purchaseCallback != null) {
            purchaseCallback.onError(message);
        }
    }

    private void notifyPayloadMismatch(PurchaseCallback purchaseCallback, PurchasePayload receivedPayload) {
        if (purchaseCallback != null) {
            purchaseCallback.onPayloadMismatch(receivedPayload);
        }
    }

    private void notifyPurchaseSuccess(PurchaseCallback purchaseCallback, Purchase it) {
        if (purchaseCallback != null) {
            purchaseCallback.onPurchaseSuccess(it);
        }
    }

    /**
     * Lets ConsumeAfterPriceCallback clear the flag when it delivers its result.
     */
    static AtomicBoolean getConsumingFlag(BillingManager billingManager) {
        return billingManager.consuming;
    }

    private String getStorePackage() {
        final String store = getStoreCode();
        // The mapped name becomes the preferred store at setup; any unmapped code, including
        // NO_STORE, gets the Google Play name.
        switch (store) {
            case "AM":
                return "com.amazon.apps";
            case "CB":
                return "com.farsitel.bazaar";
            case "SA":
                return "com.samsung.apps";
            default:
                break;
        }
        return "com.google.play";
    }

    private IabHelper.QueryInventoryFinishedListener wrapCallback(final PurchaseCallback purchaseCallback) {
        // Every purchase-related inventory query goes through here into onInventoryResult and
        // processInventory.
        return (result, inventory) -> onInventoryResult(purchaseCallback, result, inventory);
    }

    public boolean isReady() {
        // True only after a successful setup, while the helper still exists and reports a
        // non-empty connected store name.
        return setupSuccessful != null
                && setupSuccessful
                && billingClient != null
                && !TextUtils.isEmpty(billingClient.getConnectedStoreName());
    }

    public void removeSetupListener(ResultCallback setupListener) {
        // Null is ignored; setup() calls this when its subscriber is disposed before setup ends.
        if (setupListener != null) {
            setupListeners.remove(setupListener);
        }
    }

    /**
     * Receives the result of consumeWithPrice.
     */
    public interface ConsumeListener {
        void onCancelled();

        void onConsumed(Purchase purchase, SkuDetails skuDetails);

        void onConsumeError(String message);
    }

    public interface InventoryCallback {
        void onInventory(Inventory inventory);

        void onFailure();
    }

    /**
     * onPayloadMismatch gets the payload read from the purchase, not the manager's own payload.
     */
    interface PurchaseCallback {
        void onError(String message);

        void onPayloadMismatch(PurchasePayload payload);

        void onPurchaseSuccess(Purchase purchaseData);
    }

    /**
     * onPriceUnavailable receives the single-sku list that was queried.
     */
    interface PriceCallback {
        void onPriceAvailable(SkuDetails skuDetails);

        void onPriceUnavailable(List skus);
    }
}
