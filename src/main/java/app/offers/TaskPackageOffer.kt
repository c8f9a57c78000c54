/*
 * Task package offer, kind 1, using every default from TrackableOffer.
 */
package app.offers

import app.events3.GiftEvent
import com.dorrefen.bk.model.server.Product

class TaskPackageOffer(event: GiftEvent, products: List<Product>) : TrackableOffer(event, products) {

    override val kind: Int
        get() = 1

}
