/*
 * Shows a "not enough gold" dialog that offers at most one rewarded video and one gold pack, and
 * runs the purchase of that pack. show() reads the billing manager's cached products; if the
 * manager is ready but the cache is empty, ProductLoadCallback loads them first and then calls
 * showGoldDialog. showGoldDialog picks one pack through selectProduct and findMatchingProduct,
 * builds the rows, shows the dialog and tracks it. A buy tap goes through buyProduct, whose
 * PurchaseListener releases the controller, shows a result dialog stored in the shared dialog
 * field, and tracks and posts completion. All events from one helper share its random sessionId.
 */
package com.dorrefen.bk.pay

import android.text.TextUtils
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.main.BkBaseActivity
import com.dorrefen.bk.ui.main.goldshop.GoldShopHelper
import com.dorrefen.bk.util.collections.ArrayUtils
import com.dorrefen.bk.view.dialog.AlertBuilder
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import app.errors.CompareUtils
import game.text.StringUtils
import app.support.DrawableIds
import app.support.GameSession
import app.support.MenuIds
import app.support.StringIds
import app.launcher.GameActivity2
import app.support.PermissionRes
import rewarded.VideoAd
import ui.goldpopup.PopUpController
import com.dorrefen.bk.model.server.Product
import ui.sections.VideoRequestHelper
import org.greenrobot.eventbus.EventBus
import events.PurchaseCompletedEvent
import org.onepf.oms.appstore.googleUtils.Inventory
import org.onepf.oms.appstore.googleUtils.Purchase
import org.onepf.oms.appstore.googleUtils.SkuDetails
import java.util.UUID

class PurchaseGoldPopUpHelper(
    private val gameActivity: GameActivity2,
    private val productManager: BillingManager?,
    private val goldNeeded: Int,
    private val goldOwned: Int
) : PopUpController {

    /**
     * Generated once per helper, so the shown, started and completed events of one pop-up carry
     * the same identifier.
     */
    private val sessionId = UUID.randomUUID().toString()
    /**
     * Construction throws ClassCastException unless the game activity's activity is a
     * BkBaseActivity.
     */
    private val activity = gameActivity.activity as BkBaseActivity
    /**
     * Holds the purchase success or error dialog set by PurchaseListener, which is what hide()
     * dismisses.
     */
    private var dialog: AlertDialogFactory? = null

    override fun show() {
        requestProducts(goldNeeded, goldOwned, productManager)
    }

    /**
     * With a null manager nothing is shown or tracked.
     */
    private fun requestProducts(goldNeeded: Int, goldOwned: Int, manager: BillingManager?) {
        if (manager != null) {
            val productMap = manager.cachedInappProducts as Map<*, Product>
            // Nothing cached yet: load the products before showing the dialog
            if (manager.isReady && productMap.isEmpty()) {
                // The callback releases this controller and re-enters showGoldDialog with the
                // loaded products.
                val paymentController = PaymentController(activity, activity.gameApplication, manager, activity.requestHelper)
                paymentController.restorePurchases(ProductLoadCallback(paymentController, this, goldNeeded, goldOwned))
            } else {
                // Also taken when the manager is not ready; an empty map then yields a dialog with
                // no product row.
                showGoldDialog(goldNeeded, goldOwned, productMap.values)
            }
        }
    }

    private fun showGoldDialog(goldNeeded: Int, goldOwned: Int, products: Collection<Product>) {
        // Without a game session there is no dialog and no tracking.
        val gs = GameSession.from(activity)
        if (gs != null) {
            val videoFactories = gs.videoAds
            val videoRequestParameters = VideoRequestHelper.createRequestParams(1, gs)
            val available = ArrayList<VideoAd>()
            // Stops at the first available ad, so the list holds zero or one entry; watchVideo
            // relies on index 0.
            for (i in 0 until videoFactories.size()) {
                val videoAd = videoFactories.valueAt(i)
                if (videoAd.isAdAvailable) {
                    videoAd.setRequest(videoRequestParameters)
                    available.add(videoAd)
                    break
                }
            }

            // Example: needing 500 while owning 120 gives 380, which is shown in the title.
            val missingGold = goldNeeded - goldOwned

            val builder = AlertBuilder.Builder(activity)
                .setFormattedTitle(goldOwned, missingGold)
                .setCancelableFlag(true)
                .setCloseButton { _, _ ->
                    PaymentController.openGoldShop(activity, gameActivity, "not enough gold pop-up")
                }

            val defaultValues = GameSession2.getInstance().defaultValues

            // The video row appears only when the ad's reward amount is positive.
            if (available.isNotEmpty() && available[0].rewardAmount2 > 0) {
                val watchString = activity.getString(StringIds.watch_video)
                val umsatzString = activity.getString(StringIds.video_reward)

                builder.addButtonRow(DrawableIds.video_icon, watchString, null, umsatzString) {
                    watchVideo(available, this)
                }
            }

            // Example: player gold 120 plus 380 missing gives 500, the minimum pack size the
            // selection looks for.
            val adjustedGold = gs.session.player.gold + missingGold

            if (products.isNotEmpty()) {
                val list = ArrayList(products)
                // Ascending by skuNumber. findMatchingProduct relies on this order, and
                // selectProduct's fallback to the last element then means the largest pack.
                list.sortWith(Comparator { mItem, mItemB -> CompareUtils.compare(mItem.skuNumber, mItemB.skuNumber) })

                val priorities = defaultValues.notEnoughGoldPopupPriorityList
                val selectedProduct = selectProduct(adjustedGold, list, priorities)

                addProductItem(gs, builder, list, selectedProduct)
            }

            builder.build()?.show()

            trackPopUpShown()

        }
    }

    private fun addProductItem(
        gs: GameSession,
        builder: AlertBuilder.Builder,
        products: List<Product>,
        selectedProduct: Product?
    ) {
        selectedProduct?.let {
            // skuNumber is formatted as the gold amount shown in the row.
            val amountString = ResourceManager.getInstance().formatNumber(it.skuNumber.toLong())
            val buyGoldString = activity.getString(StringIds.buy_gold)
            // Special offers get a "*" prefix before the formatted price.
            val priceString = if (it.isSpecialOffer) "*" + StringUtils.formatCurrency(gs, it.price) else StringUtils.formatCurrency(gs, it.price)

            val previousAmount = GoldShopHelper.getPreviousAmount(it, products)
            // A nonzero value from GoldShopHelper.getPreviousAmount is used directly as the row's
            // drawable; zero falls back to the gold icon.
            val img = if (previousAmount == 0) DrawableIds.gold_icon else previousAmount

            builder.addButtonRow(img, amountString, buyGoldString, priceString) {
                buyProduct(gs, this, it)
            }
        }
    }

    /**
     * If the application or its tracker set is null, the event is dropped without error.
     */
    private fun trackPurchaseStarted(product: Product) {
        val event = PurchaseEvents.createPurchaseStartEvent("not enough gold pop-up", product, sessionId)

        val baseApplication = activity.gameApplication
        if (baseApplication != null) {
            val trackerSet = baseApplication.trackerSet
            trackerSet?.trackEvent(activity, event)
        }
    }

    private fun trackPurchaseCompleted(product: Product) {
        val event = PurchaseEvents.createPurchaseCompletedEvent("not enough gold pop-up", product, sessionId)

        val baseApplication = activity.gameApplication
        if (baseApplication != null) {
            val trackerSet = baseApplication.trackerSet
            trackerSet?.trackEvent(activity, event)
        }
    }

    private fun trackPopUpShown() {
        val baseApplication = activity.gameApplication
        if (baseApplication != null) {
            val trackerSet = baseApplication.trackerSet
            trackerSet?.trackEvent(activity,
                PurchaseEvents.createPopUpShownEvent("not enough gold pop-up", sessionId))
        }
    }

    /**
     * Scans the ascending list for packs with the priority tag and at least amount gold. The first
     * such pack fixes the ratio; later packs with the same ratio overwrite the result, and packs
     * with other ratios are skipped. Example: packs 100, 500, 1000, 2500 with ratios a, b, b, c
     * and amount 400 give 500, which sets b, then 1000 replaces it, and 2500 is skipped, so the
     * result is 1000.
     */
    private fun findMatchingProduct(products: Collection<Product>, amount: Int, priority: String?): Product? {
        var result: Product? = null
        var prevProductRatio = 0f

        for (product in products) {
            if (matchesPriority(product, priority) && product.skuNumber >= amount) {
                // Only products with the same ratio as the first match are taken
                if (prevProductRatio == 0f) {
                    // A pack whose ratio is 0 leaves the marker at 0, so the next match sets the
                    // ratio again.
                    prevProductRatio = product.getRatio()
                } else if (product.getRatio() != prevProductRatio) {
                    continue
                }
                result = product
            }
        }

        return result
    }

    /**
     * Priorities are tried in order, and the first tag that yields a match wins. With no
     * priorities, tags are ignored. If nothing matches, the largest pack is returned, or null for
     * an empty list.
     */
    private fun selectProduct(amount: Int, products: List<Product>, priorities: Array<String>): Product? {
        if (!ArrayUtils.isEmpty(priorities)) {
            for (priority in priorities) {
                val matchingProduct = findMatchingProduct(products, amount, priority)
                if (matchingProduct != null) {
                    return matchingProduct
                }
            }
        } else {
            val matchingProduct = findMatchingProduct(products, amount, null)
            if (matchingProduct != null) {
                return matchingProduct
            }
        }

        return products.getOrNull(products.size - 1)
    }

    /**
     * A null or empty priority matches every product; otherwise the product needs non-empty tags
     * that contain it.
     */
    private fun matchesPriority(product: Product, priority: String?): Boolean {
        if (priority != null && !TextUtils.isEmpty(priority)) {
            if (ArrayUtils.isEmpty(product.tags)) {
                return false
            }

            // tags is known to be non-empty here; the elvis only satisfies the nullable type.
            val tags = product.tags ?: arrayOf<String>()

            return ArrayUtils.contains(tags, priority)
        }

        return true
    }

    /**
     * Dismisses only the stored purchase result dialog.
     */
    override fun hide() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
    }

    private class ProductLoadCallback(
        private val paymentController: PaymentController,
        private val helper: PurchaseGoldPopUpHelper,
        private val goldNeeded: Int,
        private val goldOwned: Int
    ) : PaymentController.PurchaseCallback {

        override fun onError() {
            paymentController.release()
            // The error snackbar is shown only when the content root view is found.
            helper.activity.findViewById<View>(MenuIds.content_root)?.let { root ->
                Snackbar.make(root, helper.activity.getString(StringIds.products_load_error), Snackbar.LENGTH_LONG).show()
            }
        }

        override fun onProducts(products: MutableList<Any?>) {
            paymentController.release()
            // Entries that are not Product are dropped before the dialog is built.
            helper.showGoldDialog(goldNeeded, goldOwned, products.filterIsInstance<Product>())
        }
    }

    private class PurchaseListener(
        private val paymentController: PaymentController,
        private val helper: PurchaseGoldPopUpHelper,
        private val product: Product
    ) : BillingManager.ConsumeListener {

        /**
         * Tracking and the EventBus post happen on every successful consume. The success dialog
         * appears only when the show_purchase_success resource flag is true.
         */
        override fun onConsumed(purchase: Purchase, inventory: SkuDetails?) {
            paymentController.release()
            if (helper.activity.getResources().getBoolean(PermissionRes.show_purchase_success)) {
                helper.activity.runOnUiThread { showPurchaseSuccessDialog(helper) }
            }
            helper.trackPurchaseCompleted(product)
            EventBus.getDefault().post(PurchaseCompletedEvent())
        }

        /**
         * A consume error shows the error dialog on the UI thread but tracks nothing.
         */
        override fun onConsumeError(errorInfo: String) {
            paymentController.release()
            helper.activity.runOnUiThread { showPurchaseErrorDialog(helper) }
        }

        /**
         * Cancelling only releases the controller; no dialog is shown and nothing is tracked.
         */
        override fun onCancelled() {
            paymentController.release()
        }

        private fun showPurchaseErrorDialog(helper: PurchaseGoldPopUpHelper) {
            // Dismisses any earlier result dialog before replacing the helper's dialog reference.
            helper.hide()
            helper.dialog = AlertDialogFactory.Builder()
                .setCancelable(false)
                .setTitleResId(StringIds.purchase_error_title)
                .setMessageResId(StringIds.purchase_error_message)
                .setPositiveButtonResId(StringIds.ok)
                .create(helper.activity)
            helper.dialog?.show()
        }

        private fun showPurchaseSuccessDialog(helper: PurchaseGoldPopUpHelper) {
            // Dismisses any earlier result dialog before the success dialog takes its place in
            // helper.dialog.
            helper.hide()
            helper.dialog = AlertDialogFactory.Builder()
                .setCancelable(false)
                .setTitleResId(StringIds.buy_gold)
                .setMessageResId(StringIds.purchase_success_message)
                .setPositiveButtonResId(StringIds.ok)
                .create(helper.activity)
            helper.dialog?.show()
        }
    }

    companion object {
        /**
         * Uses the session's billing manager, not the one passed to the constructor. Without one,
         * nothing happens and no start event is tracked. The start event is recorded before the
         * purchase call.
         */
        private fun buyProduct(
            gs: GameSession,
            helper: PurchaseGoldPopUpHelper,
            product: Product
        ) {
            val billingManager = gs.billingManager
            if (billingManager != null) {
                val paymentController = PaymentController(helper.activity, gs, billingManager, helper.activity.requestHelper)
                helper.trackPurchaseStarted(product)
                paymentController.purchase(product, PurchaseListener(paymentController, helper, product))
            }
        }

        /**
         * Checks the reward amount again before showing the ad on the game activity.
         */
        private fun watchVideo(available: List<VideoAd>, helper: PurchaseGoldPopUpHelper) {
            val videoAd = available[0]
            if (videoAd.rewardAmount2 > 0) {
                videoAd.show(helper.gameActivity)
            }
        }
    }


}
