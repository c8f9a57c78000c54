/*
 * Drives the subscription offers screen from a billing manager's state. onPurchaseRequested stores
 * the manager and, when no subscriptions are cached, runs billing setup. A true setup result loads
 * the product list through the gold shop loader, provided onResult has already supplied a network
 * factory and billing is ready. The products are then queried as subscriptions (only when the
 * feature flag is on) and as in-app products. Each path ends in updateView, which re-renders the
 * cached subscriptions.
 */
package com.dorrefen.bk.ui.main.gameoptions.subscriptions

import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.server.BkServerProductListWrapper
import com.dorrefen.bk.model.server.Product
import com.dorrefen.bk.pay.BillingManager
import com.dorrefen.bk.ui.main.goldshop.GoldShopSourceImpl
import com.dorrefen.bk.ui.main.goldshop.ProductListLoader
import app.presenter.OfferScreenView
import app.presenter.PurchaseScreenPresenter
import app.errors.CompareUtils
import app.net.parse.RxNetHandlerFactory
import app.log.Logger
import mvp.MvpView
import org.onepf.oms.appstore.googleUtils.Inventory
import java.util.ArrayList

class SubscriptionOptionsPresenter : PurchaseScreenPresenter {

    private var view: OfferScreenView? = null
    private var netHandlerFactory: RxNetHandlerFactory? = null
    private val goldShop: ProductListLoader = GoldShopSourceImpl()
    private var billing: BillingManager? = null


    private fun requestProducts() {

        // Loading needs both the factory from onResult and a ready billing manager; if either is
        // missing, the screen shows only what is already cached and asks the view to refresh.
        val canLoad = !(netHandlerFactory == null || billing == null || !billing!!.isReady)
        if (canLoad) {
            goldShop.loadProducts(netHandlerFactory!!) { this.onProductsLoaded(it as BkServerProductListWrapper) }
        } else {
            updateView()
            view?.refreshView()
        }
    }

    private fun loadPurchases() {

        // A null manager or a null cache both count as empty, so setup is attempted whenever
        // nothing is cached.
        if (billing?.cachedSubscriptions.orEmpty().isEmpty()) {
            view?.showLoading()
            if (billing != null) {
                billing!!.startSetup(
                    { this.onSubscriptionsChecked(it as Boolean) },
                    { this.logError(it as Throwable) }
                )
            } else {
                // Without a manager, updateView hides the spinner shown just above and clears the
                // offers list.
                updateView()
            }
        } else {
            updateView()
        }
    }

    private fun updateView() {

        view?.hideLoading()
        // Offers are ordered by CompareUtils.compareStringsReversed on subscriptionIdentifier; a
        // null cache gives an empty list, so the view is cleared and left empty.
        val offers = (billing?.cachedSubscriptions?.values as Collection<Product>?)?.sortedWith { lhs, rhs -> CompareUtils.compareStringsReversed(lhs.subscriptionIdentifier, rhs.subscriptionIdentifier) } ?: ArrayList<Product>()

        // clearOffers, one showOffer per offer, then finishOffers is the sequence the view
        // receives on every render.
        view?.clearOffers()
        for (offer in offers) {
            view?.showOffer(offer)
        }
        view?.finishOffers()
    }

    private fun queryInventory(products: Array<Product>) {

        // The local copy pins one manager instance for the null check and both callbacks, even if
        // the field is reassigned meanwhile.
        val billing = billing
        if (billing != null && GameSession2.getInstance().defaultValues.featureSubscription) {
            billing.querySubscriptions(products, object : BillingManager.InventoryCallback {
                // Success and failure both continue to the in-app query, so a failed subscription
                // query never stops the chain.
                override fun onInventory(inventory: Inventory) {
                    continuePurchase(billing, products)
                }

                override fun onFailure() {
                    continuePurchase(billing, products)
                }
            })
        } else {
            updateView()
        }
    }

    private fun purchaseProducts(billing: BillingManager, products: Array<Product>) {

        billing.queryInAppProducts(products, object : BillingManager.InventoryCallback {
            override fun onInventory(inventory: Inventory) {
                refreshView()
            }

            override fun onFailure() {
                refreshView()
            }
        })
    }

    override fun onPurchaseRequested(billing: BillingManager) {
        // Stored before loadPurchases, which reads the field.
        this.billing = billing
        loadPurchases()
    }

    override fun onResult(factory: RxNetHandlerFactory) {
        // Must arrive before the setup callback fires, or requestProducts takes its fallback
        // branch.
        this.netHandlerFactory = factory
    }

    override fun attachObserver(observer: MvpView) {
        setView(observer as OfferScreenView)
    }

    fun setView(v: OfferScreenView) {
        view = v
    }

    override fun onDestroyView() {
        view = null
    }

    private fun logError(err: Throwable) {
        Logger.tag("SubscriptionsPresenter").e(err)
    }

    private fun onSubscriptionsChecked(checked: Boolean) {
        // A false result skips the product request and shows only cached subscriptions.
        if (checked) {
            requestProducts()
        } else {
            updateView()
            view?.refreshView()
        }
    }

    private fun onProductsLoaded(offers: BkServerProductListWrapper) {
        val products = offers.productArray
        queryInventory(products)
    }

    private fun continuePurchase(billing: BillingManager, products: Array<Product>) {
        purchaseProducts(billing, products)
    }

    private fun refreshView() {
        updateView()
    }

    companion object
}
