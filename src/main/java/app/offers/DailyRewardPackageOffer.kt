/*
 * Daily reward package offer, kind 3, which OfferFactory lets replace a plain daily reward.
 */
package app.offers

import app.events3.GiftEvent
import com.dorrefen.bk.model.server.Product

class DailyRewardPackageOffer(event: GiftEvent, products: List<Product>) : TrackableOffer(event, products) {

    override fun createAction(): OfferAction {
        return when (computeState()) {
            0 -> ResourceList(event.deadline)
            1 -> ArrowGeometry
            else -> throw IllegalStateException("Unsupported state: ${computeState()}")
        }
    }

    /**
     * State 1 only when the event is both completed and successful, which yields ArrowGeometry;
     * otherwise ResourceList with the event deadline.
     */
    private fun computeState(): Int {
        return if (event.isCompleted && event.isSuccess) 1 else 0
    }

    override val kind: Int
        get() = 3

    companion object

}
