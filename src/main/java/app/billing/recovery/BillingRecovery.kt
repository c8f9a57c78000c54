/*
 * Recovers a pending in-app purchase through a chain of asynchronous callbacks: billing setup,
 * then a server product list request, then an inventory query, then a purchase handed to
 * BillingHandler. Each step starts only from the previous step's callback, so callers only invoke
 * startRecovery and the order is fixed here. The network client built at construction serves both
 * the product request and the purchase step. Outcomes reach the player as EventBus events posted
 * by PurchaseCallbacks, which show a dialog and, on success, also announce a completed purchase.
 */
package app.billing.recovery

import android.content.DialogInterface
import app.support.GameSession
import app.support.StringIds
import org.greenrobot.eventbus.EventBus
import com.dorrefen.bk.model.server.BkServerProductListWrapper
import com.dorrefen.bk.model.server.Product
import com.dorrefen.bk.net.RxNetworkHandler
import com.dorrefen.bk.net.ServerRequestHandler
import com.dorrefen.bk.pay.BillingHandler
import com.dorrefen.bk.pay.BillingInteractor
import com.dorrefen.bk.pay.BillingManager
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import events.NavigationEvent
import events.PurchaseCompletedEvent
import events.ShowDialogEvent
import host.ActivityHost
import app.log.Logger
import org.onepf.oms.appstore.googleUtils.Inventory
import org.onepf.oms.appstore.googleUtils.Purchase
import org.onepf.oms.appstore.googleUtils.SkuDetails

/**
 * Attempts to recover a pending in-app purchase.
 */
class BillingRecovery(private val context: GameSession, private val activity: ActivityHost) {

    /**
     * Built once per instance; if it is null, loadProducts skips the product request and the flow
     * ends there without any message.
     */
    private var client: ServerRequestHandler? =
        RxNetworkHandler.RxNetworkHandlerBuilder.create(context).forActivity(activity).build()

    /**
     * Starts the billing recovery flow.
     */
    fun startRecovery() {
        // With no billing manager in the session nothing happens and nothing is logged; setup
        // errors go to logError, and the setup result goes to onBillingChecked.
        context.getBillingManager()?.let { billing ->
            billing.startSetup({ success -> onBillingChecked(billing, success as Boolean?) }, { e -> logError(e as Throwable) })
        }
    }

    private fun onBillingChecked(billing: BillingManager, success: Boolean?) {
        // A null result throws NullPointerException here, and false ends recovery silently.
        if (success!!) {
            loadProducts(billing)
        }
    }

    /**
     * Gathers what BillingInteractor needs from the session: missing remote config means test mode
     * off, and a missing account or store manager passes null ids or a null price parser.
     */
    private fun createInteractor(session: GameSession): BillingInteractor {
        val priceParser = session.storeManager?.priceParser
        val support = session.remoteConfig
        val testMode = support?.isTestMode ?: false
        val accountManager = session.accountManager
        val username = accountManager?.adId
        val remoteId = accountManager?.deviceId
        return BillingInteractor(testMode, username, remoteId, priceParser)
    }

    private fun loadProducts(billing: BillingManager) {
        val interactor = createInteractor(context)
        // The interactor is captured in the callback so that the same instance reaches the
        // inventory query and the purchase step.
        client?.let { interactor.requestProducts(it) { wrapper -> onProductsLoaded(billing, interactor, wrapper as BkServerProductListWrapper) } }
    }

    private fun onProductsLoaded(
        inAppBilling: BillingManager,
        interactor: BillingInteractor,
        wrapper: BkServerProductListWrapper
    ) {
        queryInventory(inAppBilling, wrapper.productArray, interactor)
    }

    /**
     * Creates a listener that shows UI messages when purchases succeed or fail.
     */
    private fun createListener(): BillingManager.ConsumeListener = PurchaseCallbacks()

    private fun queryInventory(billing: BillingManager, products: Array<Product>, interactor: BillingInteractor) {
        // Both outcomes continue to the purchase, so a failed inventory query does not stop
        // recovery; the returned inventory is not read here.
        billing.queryInAppProducts(products as Array<Product>, object : BillingManager.InventoryCallback {
            override fun onInventory(inventory: Inventory) {
                startPurchase(billing, interactor)
            }

            override fun onFailure() {
                startPurchase(billing, interactor)
            }
        })
    }

    private fun startPurchase(billing: BillingManager, interactor: BillingInteractor) {
        // Each purchase gets a fresh listener, and "inapp" is passed as the product type along
        // with the shared client.
        BillingHandler(context, billing).startPurchase("inapp", createListener(), interactor, client)
    }

    companion object {
        /**
         * Billing setup errors are only logged under this tag, not shown to the player.
         */
        private fun logError(e: Throwable) {
            Logger.tag("InitialBillingRecovery").error(e)
        }
    }

    /**
     * Simple callback that reports the result of a recovered purchase.
     */
    class PurchaseCallbacks : BillingManager.ConsumeListener {
        override fun onCancelled() {}

        /**
         * The dialog is posted before the completion event and is not cancelable, so the player
         * must dismiss it with OK.
         */
        override fun onConsumed(purchase: Purchase, result: SkuDetails?) {
            val builder = AlertDialogFactory.Builder()
                .setCancelable(false)
                .setTitleResId(StringIds.billingRecoveryTitle)
                .setMessageResId(StringIds.billingRecoverySucceeded)
                .setPositiveButtonResId(StringIds.ok)
            val bus = EventBus.getDefault()
            bus.post(ShowDialogEvent(builder))
            bus.post(PurchaseCompletedEvent())
        }

        /**
         * On failure the player may cancel or proceed; proceeding posts a NavigationEvent with
         * false through onOkClicked.
         */
        override fun onConsumeError(errorInfo: String) {
            val builder = AlertDialogFactory.Builder()
                .setCancelable(false)
                .setTitleResId(StringIds.billingRecoveryTitle)
                .setMessageResId(StringIds.billingRecoveryFailed)
                .setNeutralButtonResId(StringIds.cancel)
                .setPositiveButton(StringIds.proceed) { dialog, which -> onOkClicked(dialog, which) }
            EventBus.getDefault().post(ShowDialogEvent(builder))
        }

        companion object {
            private fun onOkClicked(dialog: DialogInterface, which: Int) {
                EventBus.getDefault().post(NavigationEvent(false))
            }
        }
    }
}
