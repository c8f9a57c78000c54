package com.dorrefen.bk.model

import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.server.BkServerRanks
import com.dorrefen.bk.ui.game.castle.map.player.ranking.GenderTitleMap

/**
 * Table of ranks. Each [Rank] consists of:
 *
 * * the rank.
 * * the minimum points needed for this rank.
 * * the icon resource id.
 * * the name.
 * * the resource name.
 */
class RankTable {

    /**
     * pointsNextLevel stays -1 until findRankForPoints sets it, and it is only set on ranks that
     * have a higher rank after them.
     */
    data class Rank(val iconRes: Int, val name: String, val resourceName: String,
                    val rank: String, val points: Int, var pointsNextLevel: Int = -1)

    private var ranks: List<Rank> = emptyList()

    private fun makeRomanOnes(i: Int): String {
        var result = ""
        /**
         * Repeats "I" once per level, so level 3 gives "III" and level 0 or below gives an empty
         * string.
         */
        for (ignored in 0 until i) {
            result += "I"
        }
        return result
    }

    /**
     * Loads the ranks from the given server response, with their icon resource ids and points.
     *
     * @see com.dorrefen.bk.model.server.BkServerRanks
     */
    fun loadRanks(serverRanks: BkServerRanks) {
        val newRanks = ArrayList<Rank>()
        serverRanks.rank?.forEach { (name, rank) ->
            rank.forEach { (rankLevel, points) ->
                val pointsNeeded = points.toInt()
                val processedString = ResourceManager.getInstance().getProcessedString(name)
                // Falls back to the processed name itself when GenderTitleMap has no title for it.
                val genderTitle = GenderTitleMap.INSTANCE.titles[processedString] as String? ?: processedString
                // The drawable name is the title with the numeric level appended, e.g. title
                // "knight" at level 2 looks up "knight2".
                val resName = genderTitle + rankLevel
                val resId = ResourceManager.getInstance().getDrawableId(resName)
                val newRank = Rank(resId, name,
                        "${processedString}_android", makeRomanOnes(rankLevel.toInt()), pointsNeeded)

                newRanks.add(newRank)
            }
        }
        // Sorted by ascending points so findRankForPoints can take the entry just before the first
        // one above the given points.
        this.ranks = newRanks.sortedWith(RankComparator())
    }

    /**
     * @return The relevant [com.dorrefen.bk.model.RankTable.Rank] for the given points.
     */
    fun findRankForPoints(points: Int): Rank? {
        var rank: Rank? = null
        if (ranks.isEmpty()) {
            return null
        }
        // With ranks at 0, 100 and 500 points, 150 points finds index 2 and picks the 100-point
        // rank, with 500 as its next level.
        val index = ranks.indexOfFirst { it.points > points }
        when {
            // No rank needs more points than given, so the highest rank applies and its
            // pointsNextLevel is left unchanged.
            index == -1 -> rank = ranks.last()
            // Index 0 means even the lowest rank needs more points than given, so the result stays
            // null.
            index != 0 -> {
                rank = ranks[index - 1]
                // This writes into the shared Rank object, so the value is seen by every holder of
                // that rank.
                rank.pointsNextLevel = ranks[index].points
            }
        }
        return rank
    }

    /**
     * Returns the current ranks.
     *
     * @param sorted
     * Specifies whether to return a new list - retaining the original order - or if the original
     * list should be returned.
     */
    fun getRanks(sorted: Boolean): List<Rank> {
        // The flag only chooses between a copy and the internal list; both are already sorted by
        // points.
        return if (sorted) {
            ranks.toList()
        } else {
            ranks
        }
    }

    class RankComparator : Comparator<Rank> {
        /**
         * Only points are compared, so ranks with equal points keep their load order under the
         * stable sort.
         */
        override fun compare(o1: Rank, o2: Rank) = compareValues(o1.points, o2.points)
    }

    companion object {
    }
}
