/*
 * Daily reward offer (kind 2) whose label and rank depend on whether its gift event has a
 * non-empty id, and whose action depends on the session's start time.
 */
package app.offers

import app.events3.GiftEvent
import app.support.StringIds
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.Product

class DailyRewardOffer(private val session: Session, event: GiftEvent, products: List<Product>) : TrackableOffer(event, products) {
    private var claimed = false

    override val isValid: Boolean
        get() = claimed

    override fun createAction(): OfferAction {
        // Without a session start time the action falls back to GameOrderList.
        val startTime = session.startTime ?: return GameOrderList
        return ResourceList(startTime)
    }

    override val label: OfferLabel
        get() {
            return when (computeState()) {
                0 -> StringOfferLabel(StringIds.Xm)
                1 -> StringOfferLabel(StringIds.oh)
                else -> throw IllegalStateException("Unsupported state: ${computeState()}")
            }
        }

    override val rank: Int
        get() {
            // Rank 1 for an event with an id, 2 otherwise.
            return if (computeState() != 0) 2 else 1
        }

    override val kind: Int
        get() = 2

    /**
     * State 0 needs event.id to be non-null and non-empty; a null or empty id gives 1.
     */
    private fun computeState(): Int {
        val transactionId = event.id
        return if (transactionId?.isNotEmpty() == true) 0 else 1
    }

    companion object

}
