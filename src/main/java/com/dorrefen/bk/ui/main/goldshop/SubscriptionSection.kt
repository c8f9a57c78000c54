/*
 * Lists subscription products, one GoldShopSubscriptionCell per product in list order. create
 * returns a section only when the subscription feature flag in the session's default values is on
 * and the list is not empty. bindCell binds the product, translates the title and description keys
 * from its subscription info, picks the price text from the state and the free flag, and sets the
 * info click action. Selecting a row passes that row's product to the purchase callback.
 */
package com.dorrefen.bk.ui.main.goldshop

import android.content.Context
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.server.Product
import com.dorrefen.bk.ui.viewholder.cells.GoldShopSubscriptionCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import app.translation.ResourceProvider
import app.section.Section
import app.support.StringIds

class SubscriptionSection private constructor(private val products: List<Product>,
                                              private val localizationManager: ResourceProvider,
                                              startPurchase: ResultCallback<Any?>,
                                              private val openInfoAction: ResultCallback<Any?>) : Section() {

    private val resourceManager = ResourceManager.getInstance()

    /**
     * The position indexes into products directly; a position outside the list throws.
     */
    private fun onProductSelected(startPurchase: ResultCallback<Any?>, position: Int) {
        startPurchase.onResult(products[position])
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val cell = cell as GoldShopSubscriptionCell

        val product = products[position]
        cell.bindProduct(product, resourceManager)
        localizationManager
            .getTranslation(context, product.clientInfo?.subscriptionInfo?.titleLocKey)
            ?.let {
                cell.setTitle(it)
            }
        localizationManager
            .getTranslation(context, product.clientInfo?.subscriptionInfo?.descriptionLocKey)
            ?.let {
                cell.setDescription(it)
            }
        // "ACTIVE" wins over isFree: an active free product shows the active text, not the free
        // text.
        if (product.state != "ACTIVE") {
            if (product.isFree) {
                cell.setPrice(resourceManager.getStringFromContext(context, StringIds.priceFree))
            } else {
                // Without a context the price reads "N/A".
                cell.setPrice(context?.let { product.priceText(it) } ?: "N/A")
            }
        } else {
            cell.setPrice(resourceManager.getStringFromContext(context, StringIds.priceActive))

        }

        // Every row gets the same info action, whatever its product.
        cell.setClickAction(openInfoAction)

        // True for every row except the last. Example: with 3 products, positions 0 and 1 pass
        // true and position 2 passes false.
        cell.setContentVisible(position < itemCount2() - 1, false)
    }

    override fun getItem(position: Int): Any {
        return products[position]
    }

    override fun headerResId(): Int {
        return StringIds.subscriptionsHeader
    }

    override fun itemCount2(): Int {
        return products.size
    }

    override fun cellClass(position: Int): Class<*> {
        return GoldShopSubscriptionCell::class.java
    }

    override fun sectionName(): String {
        return "SubscriptionSection"
    }

    init {
        // startPurchase is not stored as a field; only this listener keeps it.
        setSelectionListener { i -> onProductSelected(startPurchase, i) }
    }

    companion object {
        fun create(product: List<Product>,
                   localizationManager: ResourceProvider,
                   startPurchase: ResultCallback<Any?>,
                   openInfoAction: ResultCallback<Any?>): Section? {
            // Null means no section: either the feature flag is off or there are no products.
            return if (GameSession2.getInstance().defaultValues.featureSubscription && product.isNotEmpty()) {
                SubscriptionSection(product, localizationManager, startPurchase, openInfoAction)
            } else {
                null
            }
        }
    }
}
