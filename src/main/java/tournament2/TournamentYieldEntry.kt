/*
 * Wraps one tournament yield as a display row. It builds a rank label from the yield's eligible
 * rank bounds, plus reward entry lists converted from the player and alliance reward data. Entries
 * sort by their lower rank bound only.
 */
package tournament2

import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.RewardEntry
import com.dorrefen.bk.model.server.BkTournamentYield

class TournamentYieldEntry(yield: BkTournamentYield, resourceManager: ResourceManager) : Comparable<TournamentYieldEntry> {
    private val yieldId: Int = yield.id

    private val fromCount: Int
    val toCount: Int
    var description: String? = null
        private set
    var costs: MutableList<RewardEntry>? = null
        private set
    var rewards: MutableList<RewardEntry>? = null
        private set

    init {
        fromCount = yield.minEligibleRank
        toCount = yield.maxEligibleRank

        // A bound of -1 on either side leaves description null. Equal bounds such as 3 and 3 give
        // the single-rank string with 3, while 1 and 10 give the range string with both numbers.
        if (fromCount != -1 && toCount != -1) {
            if (fromCount == toCount) {
                description = resourceManager.getStringWithArgs(StringIds.rankSingle, fromCount)
            } else {
                description = resourceManager.getStringWithArgs(StringIds.rankRange, fromCount,
                        toCount)
            }
        }
        if (yield.playerRewards != null) {
            // Player rewards end up in costs and alliance rewards in rewards; either list stays
            // null when its source is absent.
            costs = RewardEntry.toRewardEntries(yield.playerRewards!!, false)?.toMutableList()
        }
        if (yield.allianceRewards != null) {
            rewards = RewardEntry.toRewardEntries(yield.allianceRewards!!, false)?.toMutableList()
        }
    }

    fun compareFrom(other: TournamentYieldEntry): Int {
        return fromCount.compareTo(other.fromCount)
    }

    /**
     * Entries with the same fromCount compare as equal whatever their toCount.
     */
    override operator fun compareTo(other: TournamentYieldEntry): Int {
        return compareFrom(other)
    }
}
