package com.dorrefen.bk.model.server

import com.dorrefen.common.model.BkDeviceDate
import galvodex.Extract

/**
 * Integer fields default to -1, so a key missing from the server payload stays -1 rather than
 * reading as a valid id of 0.
 */
class BkServerPlayerHero {
    /**
     * Key: id
     */
    @Extract
    var id = -1

    /**
     * Key: hero
     * heroid
     */
    @Extract
    var hero = -1

    /**
     * Key: habitat
     */
    @Extract
    var habitat = -1

    /**
     * Key: sourceHabitat
     */
    @Extract
    var sourceHabitat = -1

    /**
     * Key: movingToDestinationUntil
     */
    @Extract
    var movingToDestinationUntil: BkDeviceDate? = null

    /**
     * Key: playerHeroSkillActivationArray
     */
    @Extract
    @JvmField
    var playerHeroSkillActivationArray: IntArray? = null

    /**
     * Key: playerHeroUpgradeOrderArray
     */
    @Extract
    @JvmField
    var playerHeroUpgradeOrderArray: Array<String>? = null

    /**
     * Key: player
     */
    @Extract
    var player = -1
}
