/*
 * Matches alliance modifiers from the server against the alliance buff list to derive banner
 * state, game modifiers and the gold price of a buff. Only the first modifier in a list is taken
 * as the active one, and its expiration date plus the matching buff's cooldown gives the cooldown
 * end. buildBannerInfos feeds the presenter's banner list, and resolveBuffValue picks a price from
 * a level-keyed table.
 */
package app.dranonix

import com.dorrefen.bk.model.server.AllianceBuff
import com.dorrefen.bk.model.server.BkServerAllianceModifier
import com.dorrefen.bk.model.server.Modifier
import com.dorrefen.common.model.BkDeviceDate
import app.model.collections.AllianceBuffList
import java.util.concurrent.TimeUnit

object DranoNixHelper {
    @JvmStatic
    fun findActiveBuffInfo(allianceBuffList: AllianceBuffList, allianceModifiers: List<BkServerAllianceModifier?>): DranoNixInfo? {
        val maybeActiveModifier = allianceModifiers.firstOrNull()
        val maybeAllianceBuff = allianceBuffList.filterIsInstance<AllianceBuff>().firstOrNull { allianceBuff: AllianceBuff ->
            maybeActiveModifier != null && allianceBuff.id == maybeActiveModifier.modifierId
        }
        if (maybeActiveModifier != null && maybeAllianceBuff != null) {
            val activeBuffId = maybeActiveModifier.modifierId
            val activeDate = maybeActiveModifier.expirationDate
            val coolDownMillis = TimeUnit.SECONDS.toMillis(maybeAllianceBuff.coolDownInSeconds.toLong())
            val coolDownDate = BkDeviceDate.fromMillis(activeDate.time + coolDownMillis)
            return DranoNixInfo(maybeAllianceBuff, activeBuffId, activeDate, coolDownDate)
        }
        return null
    }

    /**
     * Every buff gets one entry sharing the same active id and dates; with no modifier,
     * activeBuffId is -1 and both dates are null.
     */
    fun buildBannerInfos(allianceBuffList: AllianceBuffList, allianceModifiers: List<BkServerAllianceModifier?>): List<DranoNixInfo> {
        val activeModifier = allianceModifiers.firstOrNull()
        if (activeModifier != null) {
            val activeBuffId = activeModifier.modifierId
            val activeDate = activeModifier.expirationDate
            val maybeAllianceBuff = allianceBuffList.filterIsInstance<AllianceBuff>().firstOrNull { allianceBuff: AllianceBuff -> allianceBuff.id == activeModifier.modifierId }
            // If the active id matches no buff, 0 ms is added and the cooldown date equals the
            // expiration date.
            val cooldownMillis = TimeUnit.SECONDS.toMillis(if (maybeAllianceBuff != null) maybeAllianceBuff.coolDownInSeconds.toLong() else 0)
            val cooldownDate = BkDeviceDate.fromMillis(activeDate.time + cooldownMillis)
            return allianceBuffList.filterIsInstance<AllianceBuff>().map { DranoNixInfo(it, activeBuffId, activeDate, cooldownDate) }
        }
        return allianceBuffList.filterIsInstance<AllianceBuff>().map { DranoNixInfo(it, -1, null, null) }
    }

    @JvmStatic
    fun createModifiers(list: AllianceBuffList?, allianceModifiers: List<BkServerAllianceModifier>): List<Modifier> {
        return allianceModifiers
                .filter { modifier: BkServerAllianceModifier -> modifier.expirationDate.isInFuture() }
                .mapNotNull { serverModifier: BkServerAllianceModifier ->
                    list?.filterIsInstance<AllianceBuff>()?.firstOrNull { allianceBuff: AllianceBuff -> allianceBuff.id == serverModifier.modifierId }
                }
                .map { allianceBuff: AllianceBuff ->
                    Modifier().apply {
                        identifier = allianceBuff.identifier
                        percentage = allianceBuff.percentage
                        type = allianceBuff.type
                        targetArray = allianceBuff.targetArray
                    }
                }
    }

    fun resolveBuffValue(allianceBuff: AllianceBuff, allianceLevel: Int): Int {
        val goldOfferings = allianceBuff.goldAmountDictionary
        // The fallback reads index size() - 1, so the table needs at least one entry; it is used
        // when no key reaches the level.
        var costToBook: Int = goldOfferings.valueAt(goldOfferings.size() - 1)
        for (index in 0 until goldOfferings.size()) {
            val level = goldOfferings.keyAt(index)
            val price = goldOfferings.valueAt(index)
            // Entries are checked in index order, and the loop stops at the first match,
            // so the first key that is greater than or equal to the level sets the price.
            if (allianceLevel <= level) {
                costToBook = price
                break
            }
        }
        return costToBook
    }

    /**
     * The id and dates describe the alliance's active buff, so they are the same in every entry
     * and need not belong to this entry's buff.
     */
    data class DranoNixInfo(val allianceBuff: AllianceBuff, val activeBuffId: Int, val expirationDate: BkDeviceDate?, val coolDownDate: BkDeviceDate?)
}
