package app.offers

/**
 * The action of an offer that has no time to show.
 */
object GameOrderList : OfferAction()
