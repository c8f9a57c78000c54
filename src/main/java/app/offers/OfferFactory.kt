/*
 * Builds offers from gift events, picking a type from each event's client info flags in a fixed
 * order (task package, daily reward package, daily reward, special offer) and keeping at most one
 * daily offer. Events with no client info or none of these flags add nothing.
 */
package app.offers

import app.events3.GiftEvent
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.util.collections.ArrayUtils
import com.dorrefen.bk.model.server.Product

class OfferFactory {

    companion object {

        fun buildOffers(bkSession: Session, events: List<GiftEvent>?, products: List<Product>): List<TrackableOffer> {
            val offers = ArrayList<TrackableOffer>()

            if (events != null) {
                for (giftEvent in events) {
                    val giftOfferData = giftEvent.clientInfo

                    if (giftOfferData != null && giftOfferData.isTaskPackage) {
                        offers.add(TaskPackageOffer(giftEvent, products))
                    } else if (giftOfferData != null && giftOfferData.isDailyRewardPackage) {
                        // A package replaces any plain daily reward already added, but a later
                        // package is dropped because the first one stays. Example: events daily A,
                        // package B, daily C give [B].
                        ArrayUtils.removeMatching(offers) { trackableOffer -> isDailyRewardOffer(trackableOffer as TrackableOffer) }
                        if (!containsDailyOffer(offers)) {
                            offers.add(DailyRewardPackageOffer(giftEvent, products))
                        }
                    } else if (giftOfferData != null && giftOfferData.dailyReward) {
                        if (!containsDailyOffer(offers)) {
                            offers.add(DailyRewardOffer(bkSession, giftEvent, products))
                        }
                    } else if (giftOfferData != null && giftOfferData.specialOffer) {
                        offers.add(SpecialOffer(giftEvent, products))
                    }
                }
            }

            // The fallback uses an empty GiftEvent and needs a valid start time and a world id
            // above zero; with null events it is the only offer possible.
            if (!containsDailyOffer(offers) && bkSession.startTime != null && bkSession.startTime!!.isValid && bkSession.selectedWorldId > 0) {
                offers.add(DailyRewardOffer(bkSession, GiftEvent(), products))
            }

            return offers
        }

        private fun containsDailyOffer(taskOffers: List<TrackableOffer>): Boolean {
            return taskOffers.any { trackableOffer -> isDailyOffer(trackableOffer) }
        }

        /**
         * Kinds 2 and 3 are DailyRewardOffer and DailyRewardPackageOffer.
         */
        private fun isDailyOffer(trackableOffer: TrackableOffer): Boolean {
            return trackableOffer.kind == 2 || trackableOffer.kind == 3
        }

        private fun isDailyRewardOffer(trackableOffer: TrackableOffer): Boolean {
            return trackableOffer.kind == 2
        }
    }
}
