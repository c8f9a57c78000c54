package app.offers

import com.dorrefen.common.model.BkDeviceDate

/**
 * The action of an offer that runs until the given time.
 */
class ResourceList(val endTime: BkDeviceDate?) : OfferAction()
