package app.offers

/**
 * The action of an offer whose event is completed and collected; such an offer has no end time
 * left to show.
 */
object ArrowGeometry : OfferAction()
