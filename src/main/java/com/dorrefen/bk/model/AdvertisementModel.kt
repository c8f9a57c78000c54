package com.dorrefen.bk.model

import java.util.UUID

class AdvertisementModel{

    var visible = false
    /**
     * Generated on first read, then fixed for this instance.
     */
    val uuid : String by lazy {UUID.randomUUID().toString()}

    /** Whether the ad was shown (Java callers); see visible. */
    fun isShown(): Boolean = visible

    fun setShown(shown: Boolean) {
        visible = shown
    }

    /** The id the ad request is made with; see uuid. */
    fun getAdId(): String = uuid

}
