/*
 * Model for an alliance modifier, where @Extract names the plist key, such as "modifierID" for
 * modifierId.
 */
package com.dorrefen.bk.model.server

import com.dorrefen.common.model.BkDeviceDate
import galvodex.Extract

class BkServerAllianceModifier {

    @Extract(name = "modifierID")
    var modifierId = -1
    @Extract
    var id = -1
    @Extract
    var expirationDate: BkDeviceDate = BkDeviceDate.now()
}
