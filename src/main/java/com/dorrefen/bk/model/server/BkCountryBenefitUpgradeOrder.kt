package com.dorrefen.bk.model.server

import galvodex.Extract

/**
 * Class representing a [Benefit] upgrade order.
 */
class BkCountryBenefitUpgradeOrder : BkServerBuildingUpgrade() {
    /**
     * Country and target id stay -1 until extracted.
     */
    @Extract
    var country: Int = -1

    @Extract
    var benefitTargetId: Int = -1
}
