package app.offers

/**
 * A label given by a string resource.
 */
class StringOfferLabel(val stringResId: Int) : OfferLabel()
