/*
 * Plain subscription record whose fields are filled by its extractor; id -1 and the
 * construction-time expiration date are the defaults when nothing is read.
 */
package com.dorrefen.bk.model.server

import com.dorrefen.common.model.BkDeviceDate
import galvodex.Extract

class PlayerSubscription {
    @Extract
    var id: Int = -1

    @Extract
    var entityName: String = ""

    @Extract
    var expirationDate: BkDeviceDate = BkDeviceDate.now()

    @Extract
    var subscriptionIdentifier: String = ""
}
