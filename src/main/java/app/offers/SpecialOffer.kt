package app.offers

import app.events3.GiftEvent
import ui.goldpopup.Product2

class SpecialOffer(event: GiftEvent, products: List<Product2>) : TrackableOffer(event, products) {

    /**
     * Kind 0; OfferFactory treats it as neither daily kind.
     */
    override val kind: Int
        get() = 0

}
