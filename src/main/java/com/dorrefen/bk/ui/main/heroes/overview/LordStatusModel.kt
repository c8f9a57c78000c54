/*
 * Wraps a backend hero with its current lord status as a list item, deriving sort keys from the
 * hero: quality priority, order, level, origin country, name and, for locked lords, the pieces
 * still missing. LordStatusModelList's sorting strategies compare these values.
 */
package com.dorrefen.bk.ui.main.heroes.overview

import com.dorrefen.bk.model.server.Hero
import game.modifiers.LordsQuality

/**
 * A hero description with a corresponding status.
 *
 * @property hero The base hero from the backend
 * @property status The determined hero state, describing its current role
 *
 * @see LordStatus
 */
data class LordStatusModel(
    val hero: Hero,
    val status: LordStatus,
) : HeroListItem {
    companion object;

    private val id: Int = hero.id

    fun lord(): Hero = hero

    fun status(): LordStatus = status

    override fun getOrder() = hero.order

    /**
     * Null when the hero's quality name matches no LordsQuality entry; the sortings compare this
     * as a nullable value.
     */
    override fun getLevel(): Int? = LordsQuality.findByName(hero.quality)?.priority
    override fun getIconRes(): Int = hero.level
    /**
     * Holds the hero's origin country, which the NATIONALITY sorting orders by.
     */
    override fun getTitle(): String? = hero.clientInfo.originCountry
    override fun getName(): String? = hero.getName()
    /**
     * Pieces still missing, read from the first Pieces entry of a LockedStatus: required 10,
     * collected 4 gives 6. Any other status, or an empty piece list, gives 0.
     */
    override fun getCount(): Int
        = when (status) {
            is LockedStatus -> when {
                status.pieces.isNotEmpty() -> {
                    val piece = status.pieces.first()
                    piece.requiredPieces - piece.collectedPieces
                }
                else -> 0
            }
            else -> 0
        }

    /**
     * Maps six base identifiers to longer keys, such as HeroDaVinci to HeroLeonardoDaVinci; any
     * other hero uses its identifier, or an empty string when that is null.
     */
    override fun getHeroKey(): String
        {
            when {
                hero.computeBaseIdentifier() == "HeroAssisi" -> return "HeroFrancisAssisi"
                hero.computeBaseIdentifier() == "HeroDaVinci" -> return "HeroLeonardoDaVinci"
                hero.computeBaseIdentifier() == "HeroDracula" -> return "HeroVladDracula"
                hero.computeBaseIdentifier() == "HeroLionheart" -> return "HeroRichardTheLionheart"
                hero.computeBaseIdentifier() == "HeroKopernikus" -> return "HeroNicolausKopernikus"
                hero.computeBaseIdentifier() == "HeroBlackPrince" -> return "HeroEdwardTheBlackPrince"
            }
            return hero.identifier ?: ""
        }

    /**
     * Equality uses hero and status only, matching hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LordStatusModel) return false
        if (hero != other.hero) return false
        if (status != other.status) return false

        return true
    }

    override fun hashCode(): Int {
        var result = hero.hashCode()
        result = 31 * result + status.hashCode()
        return result
    }
}
