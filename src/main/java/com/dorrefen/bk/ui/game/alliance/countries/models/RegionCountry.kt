/*
 * Wraps a server country record: its fields are copied into read-only properties, and two
 * IdArrayProvider caches are keyed by ids from that record. One cache resolves the owning
 * alliance. The other holds the region infos that are active, owned by that alliance and listed
 * for the country. The init block gives both caches their ids, and alliance, regionInfos and
 * findRegionInfo then read from them. The nested Sorting enum supplies comparators over these
 * wrappers, and each constant keeps its own ascending flag.
 */
package com.dorrefen.bk.ui.game.alliance.countries.models

import app.errors.CompareUtils
import app.model.collections.ModelItemList
import app.support.MenuIds
import app.support.StringIds
import support.TextConstants
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Habitable
import com.dorrefen.bk.model.Worlds
import com.dorrefen.bk.model.alliance.Alliance
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.model.provider.IdArrayProvider
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.model.server.BkRegionCountry
import com.dorrefen.bk.model.server.BkRegionInfo

/**
 * Wrapper around a [BkRegionCountry]
 * that also loads its owning [Alliance]
 * and its active region infos.
 */
class RegionCountry(database: Database, private val bkRegionCountry: BkRegionCountry) : Habitable {
    val countryNumber: Int = bkRegionCountry.id
    val name: String = bkRegionCountry.name
    /**
     * Null arrays from the record become empty arrays here. activeBenefitIds and extraIds take the
     * record's arrays as they are.
     */
    val aliases: Array<String> = bkRegionCountry.countryBenefitUpgradeOrderArray ?: arrayOf()
    val activeBenefitIds: IntArray = bkRegionCountry.activeBenefitArray
    /**
     * Holds the record's owning alliance id, the same value that init passes to allianceCache.
     */
    val flags: Int = bkRegionCountry.owningAlliance
    val extraIds: IntArray = bkRegionCountry.regionInfoArray
    val extraNames: Array<String> = bkRegionCountry.countryUpgradeOrderArray ?: arrayOf()
    /**
     * Holds the record's capital value, which findRegionInfo matches against region info ids.
     */
    val rank: Int = bkRegionCountry.capital

    /**
     * Uses only the first id to find the alliance. A null or empty id array, or a null database,
     * gives null.
     */
    private val allianceCache = IdArrayProvider(object : IdArrayProvider.Loader<Alliance?>() {
        override fun resolveIds(database: Database?, ids: IntArray?): Alliance? {
            var alliance: Alliance? = null
            if (ids == null || ids.isEmpty()) {
                return null
            }
            val allianceId = ids[0]

            if (database != null) {
                alliance = database.getAlliance(allianceId)
            }

            return alliance
        }

        override fun getType(): Class<*> {
            return Alliance::class.java
        }
    })

    /**
     * Keeps the database's region infos whose id is among the session's current regions, drops
     * later duplicates by id, then keeps those owned by the country's owning alliance, with state
     * 3 and an id in ids. Example: infos 5, 5, 7 with regions {5, 7} and ids [5] keep only the
     * first info 5, and only if it passes the owner and state tests.
     */
    private val regionInfoCache = IdArrayProvider(object : IdArrayProvider.Loader<List<BkRegionInfo>>() {
        override fun resolveIds(database: Database?, ids: IntArray?): List<BkRegionInfo> {
            // The active region ids are read from the session singleton each time this loader
            // runs.
            val activeRegions = GameSession2.getInstance().gameState.regions.map { it.id }
            database?.let {
                return (it.regionInfos as List<BkRegionInfo>?)
                    ?.filter { infoFromRegion -> activeRegions.contains(infoFromRegion.id) }
                    ?.distinctBy { it.id }
                    ?.filter { info ->
                        info.ownerAllianceId == bkRegionCountry.owningAlliance &&
                                info.state == 3 &&
                                ids?.contains(info.id) ?: false
                    } ?: listOf()
            }
            // Reached only when database is null; a null regionInfos list already became an empty
            // list above.
            return listOf()
        }

        override fun getType(): Class<*> {
            return BkRegionInfo::class.java
        }
    })

    /**
     * Kotlin initializes in declaration order, so both caches already exist when this runs; moving
     * the block above them would use uninitialized fields.
     */
    init {
        allianceCache.setId(database, bkRegionCountry.owningAlliance)
        regionInfoCache.setIds(database, bkRegionCountry.regionInfoArray)
    }

    val alliance: Alliance? get() = allianceCache.get()

    /**
     * A null from the cache becomes an empty list.
     */
    val regionInfos: List<BkRegionInfo> get() = regionInfoCache.get() ?: listOf()

    /**
     * With no selected world the result is an empty string. Otherwise, when the preference is on
     * or unset, it is country label, separator, alliance label, separator, then the URL for
     * countryNumber and the world id as an Int.
     */
    override fun formatName(worlds: Worlds): String {
        val url = StringBuilder()
        worlds.selectedWorld?.let {
            val resources = ResourceManager.getInstance()
            val isExtendedLinkEnabled = resources.getDefaultPreferences().getBoolean(
                "isExtendedLinkEnabled", true
            )
            if (isExtendedLinkEnabled) {
                url.append(resources.getStringWithArgs(StringIds.countryLabel, name))
                url.append(TextConstants.SEPARATOR)
                url.append(resources.getStringWithArgs(StringIds.allianceLabel, alliance?.name))
                url.append(TextConstants.SEPARATOR)
            }

            url.append(resources.getCountryUrl(countryNumber, it.id.toInt()))
        }
        return url.toString()
    }

    /**
     * Every id in the record's region info array must resolve in regionList to a BkRegion, or the
     * cast throws.
     */
    fun getRegions(regionList: ModelItemList): List<BkRegion> =
        bkRegionCountry.regionInfoArray
            .map { regionList.findById(it) as BkRegion }

    /**
     * Returns the first cached region info whose id equals the record's capital, or null.
     */
    fun findRegionInfo(): BkRegionInfo? =
        regionInfoCache.get()
            .find { it.id == bkRegionCountry.capital }

    interface SortingStrategy {
        fun comparator(vararg args: Any?): Comparator<RegionCountry>
        fun setSortingAscending(enabled: Boolean)
    }

    /**
     * code differs from the ordinal: DIPLOMACY is declared second but has code 2. Store code and
     * restore it with fromCode.
     */
    enum class Sorting(val code: Int, val menuResource: Int) : SortingStrategy {
        ALLIANCE_NAME(0, MenuIds.sortAllianceName) {
            // Each constant is one shared instance, so this flag is shared by every comparator it
            // returns and is read at compare time. It starts false, and then every result is
            // multiplied by -1.
            private var _isSortingAscending = false

            override fun comparator(vararg args: Any?) =
                Comparator<RegionCountry> { p0, p1 ->
                    CompareUtils.compareNullableStrings(p0.alliance?.name, p1.alliance?.name) *
                            if (_isSortingAscending) 1 else -1
                }

            override fun setSortingAscending(enabled: Boolean) {
                _isSortingAscending = enabled
            }
        },
        DIPLOMACY(2, MenuIds.sortDiplomacy) {
            private var _isSortingAscending = false

            // Expects an OwnAlliance as the first argument; without it every pair ties on
            // diplomacy. A missing alliance or relation counts as 0. Ties fall back to the country
            // name, which ignores the ascending flag.
            override fun comparator(vararg args: Any?): Comparator<RegionCountry> =
                Comparator { p0, p1 ->
                    var value = 0
                    if (args.isNotEmpty() && args[0] != null) {
                        val own = args[0] as OwnAlliance
                        val leftDiplomacyGrade = p0.alliance?.getRelation(own, false)
                        val rightDiplomacyGrade = p1.alliance?.getRelation(own, false)
                        value = CompareUtils.compareInts(leftDiplomacyGrade ?: 0, rightDiplomacyGrade ?: 0)
                    }
                    val result = if (value == 0) {
                        CompareUtils.compareNullableStrings(p0.name, p1.name)
                    } else {
                        value * if (_isSortingAscending) 1 else -1
                    }

                    result
                }

            override fun setSortingAscending(enabled: Boolean) {
                _isSortingAscending = enabled
            }
        },
        COUNTRY_ALPHABETICAL(1, MenuIds.sortCountryAlphabetical) {
            private var _isSortingAscending = false

            override fun comparator(vararg args: Any?) =
                Comparator<RegionCountry> { p0, p1 ->
                    CompareUtils.compareNullableStrings(p0.name, p1.name) *
                            if (_isSortingAscending) 1 else -1
                }

            override fun setSortingAscending(enabled: Boolean) {
                _isSortingAscending = enabled
            }
        };

        companion object SortingFactory {
            /**
             * Returns the first constant with a matching menuResource and throws
             * IllegalArgumentException for an unknown menu id.
             */
            fun fromMenuResource(i: Int): Sorting =
                values().find { it.menuResource == i }
                    ?: throw IllegalArgumentException("no sorting value for given menu")

            fun fromCode(i: Int): Sorting = when (i) {
                0 -> ALLIANCE_NAME
                1 -> COUNTRY_ALPHABETICAL
                2 -> DIPLOMACY
                else -> throw IllegalArgumentException("no value has the value of: $i")
            }
        }
    }

    companion object {
        /**
         * Preference key of the ids of the countries the player marked as favorite.
         */
        const val PREF_KEY_FAVORITE_COUNTRIES = "PREF_KEY_FAVORITE_COUNTRIES"
    }
}
