/*
 * Base for offers built from a gift event; it matches a product once at construction and gives
 * defaults that subclasses override.
 */
package app.offers

import app.events3.GiftEvent
import com.dorrefen.bk.model.server.Product

abstract class TrackableOffer(val event: GiftEvent, products: List<Product>) {

    val matchedProduct: Product?
    private val valid = true

    open val rank: Int
        get() = 0

    open val label: OfferLabel
        get() = AllAllianceBuildingUpgradesFragment

    /**
     * Type code: 0 special, 1 task package, 2 daily reward, 3 daily reward package.
     */
    abstract val kind: Int

    init {
        // First product whose sku equals the event's product identifier, or null when none
        // matches.
        matchedProduct = products.firstOrNull() { it.sku == event.clientInfo?.productIdentifier }
    }

    open val isValid: Boolean
        get() = valid

    open fun createAction(): OfferAction =
            if (event.isCompleted && event.isSuccess) ArrowGeometry
            else ResourceList(event.deadline)

    companion object

}
