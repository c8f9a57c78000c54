package com.dorrefen.bk.model.server

import com.dorrefen.common.model.BkDeviceDate
import galvodex.Extract

/**
 * Both dates stay null when absent, and the integer keys default to -1.
 */
class BkServerPlayerHeroSkillActivation {
    /**
     * Key: id
     */
    @Extract
    var id = -1

    /**
     * Key: activeUntil
     */
    @Extract
    var activeUntil: BkDeviceDate? = null

    /**
     * Key: cooldownUntil
     */
    @Extract
    var cooldownUntil: BkDeviceDate? = null

    /**
     * Key: playerHero
     */
    @Extract
    var playerHero = -1

    /**
     * Key: skillIdentifier
     */
    @Extract
    var skillIdentifier: String = ""

    /**
     * Key: skill
     */
    @Extract
    var skill = -1
}
