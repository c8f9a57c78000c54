/*
 * Trackable event model that adds completion and acknowledge device dates, both starting null.
 */
package com.dorrefen.bk.model.server

import com.dorrefen.common.model.BkDeviceDate
import galvodex.Extract

class BkServerTrackingEventHistory : BkServerTrackableEvent() {
    /** Key: completionDate */
    @Extract
    var completionDate: BkDeviceDate? = null

    /** Key: acknowledgeDate */
    @Extract
    var acknowledgeDate: BkDeviceDate? = null
}
