package app.offers

import app.events3.GiftEvent
import ui.goldpopup.Product2

class TaskPackageOffer(event: GiftEvent, products: List<Product2>) : TrackableOffer(event, products) {

    /**
     * Kind 1; OfferFactory treats it as neither daily kind.
     */
    override val kind: Int
        get() = 1

}
