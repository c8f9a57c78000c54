package com.dorrefen.bk.model

import java.util.UUID

class AdvertisementModel{

    var visible = false
    /**
     * Generated on first read, then fixed for this instance.
     */
    val uuid : String by lazy {UUID.randomUUID().toString()}

}
