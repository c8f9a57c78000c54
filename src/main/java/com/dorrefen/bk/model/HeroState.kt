package com.dorrefen.bk.model

import com.dorrefen.bk.model.server.BkServerPlayerHero
import com.dorrefen.common.model.BkDeviceDate

open class HeroState {
    /**
     * Every field is -1 until setHero supplies a value, and stays -1 when the hero or its field is
     * null.
     */
    private var strength = -1
    private var defense = -1
    private var speed = -1
    private var level = -1
    private var stamina = -1
    private var date: BkDeviceDate? = null
    
    var intValues: IntArray? = null
    var stringValues: Array<String>? = null
    
    val defenseLevel: Int
        get() = if (defense >= 100) {
            defense / 100 * 100
        } else 1
    
    /**
     * Passing null resets every value to -1 and the date to null.
     */
    open fun setHero(hero: BkServerPlayerHero?) {
        speed = hero?.habitat ?: -1
        defense = hero?.hero ?: -1
        level = hero?.sourceHabitat ?: -1
        strength = hero?.id ?: -1
        stamina = hero?.player ?: -1
        date = hero?.movingToDestinationUntil
    }
    
    fun getLevel(): Int {
        return level
    }
    
    fun getSpeed(): Int {
        return speed
    }
    
    fun getDefense(): Int {
        return defense
    }
    
    fun getStrength(): Int {
        return strength
    }
    
    fun getDate(): BkDeviceDate? {
        return date
    }
    
    fun getStamina(): Int {
        return stamina
    }
    
    /** Id of the player that owns the hero (the server hero's player). */
    fun getOwnerId(): Int = stamina

    /** Id of the hero (the server hero's hero id; picks the hero's head image). */
    fun getHeroId(): Int = defense

    /** Until when the owner's hero is shown on its habitat (the server's movingToDestinationUntil). */
    fun getDeathDate(): BkDeviceDate? = date

    companion object
}
