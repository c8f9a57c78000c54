package com.dorrefen.bk.model.server

import galvodex.Extract

/**
 * Inherits the building upgrade fields and adds the hero targeting keys, with -1 meaning not sent.
 */
class BkServerPlayerHeroUpgradeOrder : BkServerBuildingUpgrade() {
    /**
     * Key: targetLevel
     */
    @Extract
    var targetLevel = -1

    /**
     * Key: heroTargetID
     */
    @Extract
    var heroTargetID = -1

    /**
     * Key: playerHero
     */
    @Extract
    var playerHero = -1

    /**
     * Key: player
     */
    @Extract
    var player = -1
}
