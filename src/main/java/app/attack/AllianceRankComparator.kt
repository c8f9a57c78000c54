/*
 * Orders regions for a sortable region list using the first vararg, when it is an Int, as the
 * player's alliance id. Regions whose regionInfo.regionId matches that id rank first, then regions
 * whose id is -1, then all others by points and then name, and setAscending flips only that last
 * tier.
 */
package app.attack

import app.errors.CompareUtils
import com.dorrefen.bk.model.Region
import com.dorrefen.bk.model.RegionsList

class AllianceRankComparator : RegionsList.Sorter {
    /**
     * This is read each time a comparison runs, not when comparator() is called, so setAscending
     * also changes comparators already handed out.
     */
    private var ascending = true

    override fun comparator(vararg args: Any): Comparator<Region> {
        // This stays -1 when no Int argument is given, and since a match also needs an id other
        // than -1, no region then counts as own.
        var playerAllianceId = -1

        if (args.isNotEmpty()) {
            val arg = args[0]
            if (arg is Int) {
                playerAllianceId = arg
            }
        }

        // Regions of the player's alliance come first, then those without an owner,
        // then the rest by points and name in the chosen direction.
        return Comparator { region1: Region, region2: Region ->
            val allianceId1 = region1.regionInfo?.regionId
            val allianceId2 = region2.regionInfo?.regionId

            val region1IsOwn = allianceId1?.let {
                    it == playerAllianceId && it != -1
                } ?: false

            val region2IsOwn = allianceId2?.let {
                    it == playerAllianceId && it != -1
                } ?: false

            when {
                region1IsOwn && region2IsOwn -> CompareUtils.compareNullableStrings(region1.regionName, region2.regionName)
                region1IsOwn -> -1
                region2IsOwn -> 1
                else -> {
                    val region1Unset = region1.regionInfo?.regionId == -1
                    val region2Unset = region2.regionInfo?.regionId == -1

                    when {
                        region1Unset && region2Unset -> CompareUtils.compareNullableStrings(region1.regionName, region2.regionName)
                        region1Unset -> -1
                        region2Unset -> 1
                        else -> {
                            // A region with no regionInfo is neither own nor unset and counts as 0
                            // points here.
                            var result = CompareUtils.compare(region1.regionInfo?.points ?: 0, region2.regionInfo?.points ?: 0)
                            if (result == 0) {
                                result = CompareUtils.compareNullableStrings(region1.regionName, region2.regionName)
                            }
                            // Only this tier is reversed; the own and unset groups stay at the
                            // front in either direction.
                            result * if (ascending) 1 else -1
                        }
                    }
                }
            }
        }
    }

    override fun setAscending(ascending: Boolean) {
        this.ascending = ascending
    }
}
