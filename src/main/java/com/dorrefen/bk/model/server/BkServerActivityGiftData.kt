package com.dorrefen.bk.model.server

import galvodex.Extract

/**
 * Intermediate Class working as a wrapper for extracting the Data dictionary.
 */
class BkServerActivityGiftData {

    /**
     * Read from the "TrackingEvent" key; null when the key is absent.
     */
    @JvmField
    @Extract(name = "TrackingEvent")
    var trackingEvent: Array<BkServerTrackableEvent>? = null

}
