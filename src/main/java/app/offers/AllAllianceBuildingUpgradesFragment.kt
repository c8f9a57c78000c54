package app.offers

/**
 * The label of an offer that shows none.
 */
object AllAllianceBuildingUpgradesFragment : OfferLabel()
