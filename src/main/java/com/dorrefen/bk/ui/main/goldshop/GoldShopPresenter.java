/*
 * Presenter for the gold shop screen: it loads products, queries billing, builds the shop
 * sections, and launches purchases and ads. setupPayment stores the session, billing and payment
 * objects and calls reloadProducts. A successful billing setup leads to a server product fetch,
 * then a subscription query (when enabled), then an in-app query, and finally refreshShop redraws.
 * refreshShop reads only the billing caches, so it can run at any time and falls back to empty
 * lists. onResult must supply shopModel before loading or ads can happen, and the callbacks check
 * view because onDestroyView clears it.
 */
package com.dorrefen.bk.ui.main.goldshop;

import app.callback2.Action;

import app.errors.CompareUtils;
import app.net.parse.RxNetHandlerFactory;
import app.offers.OfferFactory;
import app.offers.TrackableOffer;

import mvp.BuildingErrorListener;
import mvp.MvpView;

import com.dorrefen.bk.model.AdvertisementModel;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.BkServerProductListWrapper;
import com.dorrefen.bk.model.server.Product;
import com.dorrefen.bk.pay.BillingManager;
import com.dorrefen.bk.pay.PaymentController;
import com.dorrefen.bk.util.collections.ArrayUtils;

import ads.AdHandler;
import ads.ApiClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;


import org.greenrobot.eventbus.EventBus;

import events.PurchaseCompletedEvent;

import app.log.Logger;

class GoldShopPresenter implements GoldShopView {
    private final ProductListLoader productLoader = new GoldShopSourceImpl();
    private final AdHandler adHandler = new ApiClient();
    /**
     * Read once when the presenter is constructed; later changes to the default values do not
     * affect this instance.
     */
    private final boolean subscriptionEnabled = GameSession2.getInstance().getDefaultValues().featureSubscription;
    private boolean firstShowDone = false;
    /**
     * Only ever flipped by toggleSortOrder and passed to the price comparator, so flipping it changes
     * how buildSortedProducts orders items.
     */
    private final AtomicBoolean reloadFlag = new AtomicBoolean(true);
    /**
     * Set only by onResult. While it is null, product loading falls back to refreshShop and
     * performAction skips the ad.
     */
    private RxNetHandlerFactory shopModel;
    private GameSession session;
    private BillingManager billing;
    private PaymentController paymentHandler;
    private GoldShopScreen view;
    /**
     * Passed to OfferFactory when offers are built.
     */
    private List purchasedItems;

    GoldShopPresenter() {
    }

    /**
     * Marking the ad visible makes later performAction calls run their callback at once instead of
     * showing another ad.
     */
    private static void showAdAndContinue(AdvertisementModel advertAPIModel, Action callback) {
        advertAPIModel.setVisible(true);
        callback.call();
    }

    private void showAdError(Throwable throwable) {
        BuildingErrorListener fragment = this.view;
        if (fragment != null) {
            fragment.onError(throwable);
        }
    }

    /**
     * True continues to the server product fetch. False redraws from the cache and hides the
     * loading indicator.
     */
    private void onSubscriptionChecked(Boolean value) {
        if (value) {
            loadSubscriptionProducts();
        } else {
            refreshShop();

            GoldShopScreen fragment = this.view;
            if (fragment != null) {
                fragment.hideLoading();
            }
        }
    }

    private static void logError(Throwable throwable) {
        Logger.tag("GoldShopPresenter").e(throwable);
    }

    /**
     * Refreshes the shop whether the in-app query succeeds or fails, so the screen is redrawn from
     * whatever the billing cache holds. Does nothing without billing.
     */
    private void purchaseProducts(final Product[] products) {
        BillingManager billingManager = this.billing;
        if (billingManager != null) {
            billingManager.queryInAppProducts(products, new BillingManager.InventoryCallback() {
                @Override
                public void onInventory(Inventory result) {
                    GoldShopPresenter.this.refreshShop();
                }

                @Override
                public void onFailure() {
                    GoldShopPresenter.this.refreshShop();
                }
            });
        }
    }

    /**
     * Both outcomes go on to the in-app query, so a failed subscription query never blocks the
     * regular products.
     */
    private void purchaseSubscriptionProducts(final Product[] products) {
        BillingManager billingManager = this.billing;
        if (billingManager != null) {
            billingManager.querySubscriptions(products, new BillingManager.InventoryCallback() {
                @Override
                public void onInventory(Inventory result) {
                    GoldShopPresenter.this.purchaseProducts(products);
                }

                @Override
                public void onFailure() {
                    GoldShopPresenter.this.purchaseProducts(products);
                }
            });
        }
    }

    /**
     * Copies the cached in-app products into a new list, so refreshShop can remove items without
     * touching the billing cache. The copy is sorted by price in the direction reloadFlag selects.
     */
    private List buildSortedProducts() {
        ArrayList arrayList;
        if (this.billing != null) {
            arrayList = new ArrayList(this.billing.getCachedInappProducts().values());
        } else {
            arrayList = new ArrayList();
        }

        Collections.sort(arrayList, (a, b) -> {
            return this.compareByPrice((Product) a, (Product) b);
        });
        return arrayList;
    }

    /**
     * Does nothing once the view is gone. Without billing the shop is redrawn directly; otherwise
     * loading is shown while the queries run.
     */
    private void onProductsLoaded(Product[] products) {
        GoldShopScreen fragment = this.view;
        if (fragment != null) {
            if (this.billing != null) {
                fragment.showLoading();
                if (this.subscriptionEnabled) {
                    purchaseSubscriptionProducts(products);
                } else {
                    purchaseProducts(products);
                }
            } else {
                refreshShop();
            }
        }
    }

    private void showProductsError() {
        GoldShopScreen fragment = this.view;
        if (fragment != null) {
            fragment.showPurchaseErrorDialog();
        }
    }

    private void onSubscriptionRestored() {
        GoldShopScreen fragment = this.view;
        if (fragment != null) {
            fragment.showPurchaseInfoDialog();
        }
    }

    /**
     * Needs shopModel and a ready billing manager. If either is missing, the shop is redrawn from
     * the cache and loading is hidden instead of fetching.
     */
    private void loadSubscriptionProducts() {
        if (shopModel == null || billing == null || !billing.isReady()) {
            refreshShop();
            GoldShopScreen fragment = this.view;
            if (fragment != null) {
                fragment.hideLoading();
            }
            return;
        }

        productLoader.loadProducts(shopModel, result -> handleProductList((BkServerProductListWrapper) result));
    }

    @Override
    public void reloadProducts() {
        // A setup error is only logged, and the shop is left as it was.
        if (billing != null) {
            billing.startSetup(result -> onSubscriptionChecked((Boolean) result),
                    error -> logError((Throwable) error));
        } else {
            refreshShop();
        }
    }

    @Override
    public void launchPurchase(final Product product, final boolean subscribe) {
        // Ignored until setupPayment has supplied billing and a payment controller.
        if (billing == null || paymentHandler == null) {
            return;
        }

        paymentHandler.purchase(product, new BillingManager.ConsumeListener() {
            @Override
            public void onConsumed(Purchase purchase, SkuDetails inventory) {
                // Only subscription purchases show the info dialog. The completion event is posted
                // even after the view is gone.
                if (subscribe) {
                    onSubscriptionRestored();
                }

                if (view != null) {
                    view.trackPurchaseResult(product, inventory);
                }
                EventBus.getDefault().post(new PurchaseCompletedEvent());
            }

            @Override
            public void onConsumeError(String errorMessage) {
                showProductsError();
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    public void performAction(Action callback) {
        // Without a connected session the callback never runs.
        if (session != null && session.isConnected()) {
            AdvertisementModel advertAPIModel = session.getAdvertisement();
            // With no shopModel, or an ad already shown, the action runs at once. Otherwise it
            // runs only after the ad succeeds, and an ad error goes to the view without running
            // the action.
            if (shopModel == null || advertAPIModel.getVisible()) {
                callback.call();
                return;
            }
            adHandler.showAd(
                    shopModel,
                    advertAPIModel.getUuid(),
                    () -> showAdAndContinue(advertAPIModel, callback),
                    error -> showAdError(error));
        }
    }

    @Override
    public void refreshShop() {
        if (view == null) {
            return;
        }
        view.clearProducts();

        List sortedProducts = buildSortedProducts();
        // Offers need a session. Products claimed by an offer are then removed, so they appear
        // only in the offer section.
        List offers = session != null
                ? OfferFactory.Companion.buildOffers(session, purchasedItems, sortedProducts)
                : Collections.emptyList();

        for (TrackableOffer offer : (List<TrackableOffer>) offers) {
            Product matched = offer.getMatchedProduct();
            sortedProducts.remove(matched);
        }

        List filtered = GoldShopHelper.filterSellable(sortedProducts);
        // Taken from the filtered list and also left in it. It is null when no product id ends
        // with ".600".
        Product sapphireOffer = (Product) ArrayUtils.firstMatch(filtered, p -> isSapphireOffer((Product) p));
        List subscriptions = new ArrayList();

        // Subscriptions are listed, sorted by amount, only when the feature flag was on at
        // construction; otherwise an empty list is passed.
        if (subscriptionEnabled) {
            Collection subscriptionSource = billing != null ? billing.getCachedSubscriptions().values() : Collections.emptyList();

            for (Object value : subscriptionSource) {
                subscriptions.add((Product) value);
            }

            Collections.sort(subscriptions, (a, b) -> compareProductsByAmount((Product) a, (Product) b));
        }

        // Offers are ordered by the id of their matched product, and an offer without a matched
        // product is compared as a null id.
        Collections.sort(offers, (a, b) -> compareById((TrackableOffer) a, (TrackableOffer) b));
        view.showSections(filtered, subscriptions, offers, sapphireOffer);

        // trackPurchaseStart fires once for each presenter instance, not once for each view attach.
        if (!firstShowDone) {
            view.trackPurchaseStart();
            firstShowDone = true;
        }
    }

    @Override
    public void setupPayment(Session session, BillingManager billing, PaymentController paymentHandler, List purchasedItems) {
        // The session must be a GameSession, or the cast throws ClassCastException. Products are
        // reloaded straight after.
        this.session = (GameSession) session;
        this.billing = billing;
        this.paymentHandler = paymentHandler;
        this.purchasedItems = purchasedItems;
        reloadProducts();
    }

    @Override
    public void toggleSortOrder() {
        // Reverses the price order used by buildSortedProducts, then redraws.
        reloadFlag.set(!reloadFlag.get());
        refreshShop();
    }

    @Override
    public void onDestroyView() {
        // shopModel and session are kept. The payment controller is released before its reference
        // is dropped.
        view = null;
        if (paymentHandler != null) {
            paymentHandler.release();
        }
        paymentHandler = null;
        billing = null;
    }

    private void handleProductList(BkServerProductListWrapper productListWrapper) {
        onProductsLoaded(productListWrapper.productArray);
    }

    private int compareByPrice(Product a, Product b) {
        return CompareUtils.compareOffersDirected(a, b, reloadFlag);
    }

    private static boolean isSapphireOffer(Product o) {
        // Matches on the id suffix alone, and a null product never matches.
        return o != null && o.getId().endsWith(".600");
    }

    private static int compareProductsByAmount(Product a, Product b) {
        return CompareUtils.compare(a.getAmount(), b.getAmount());
    }

    private static int compareById(TrackableOffer a, TrackableOffer b) {
        return CompareUtils.compareNullableStrings(a.getMatchedProduct() != null ? a.getMatchedProduct().getId() : null, b.getMatchedProduct() != null ? b.getMatchedProduct().getId() : null);
    }

    @Override
    public void onResult(RxNetHandlerFactory shopModel) {
        this.shopModel = shopModel;
    }

    @Override
    public void attachObserver(MvpView view) {
        // The view must be a GoldShopScreen, or the cast throws.
        setView((GoldShopScreen) view);
    }

    public void setView(GoldShopScreen view) {
        this.view = view;
    }
}
