/*
 * Turns a map of reward keys and amounts into display entries sorted by the game's resource or
 * unit order. Each key loses everything up to its first dot and is looked up first as a resource,
 * then as a unit, in the session's game state. Unknown keys are dropped.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.model.server.Unit
import app.model.collections.GameModel
import java.util.TreeMap

class RewardEntry private constructor(
    private val type: Int,
    val amount: Int,
    val volume: Int,
    private val extra: Int
) {
    companion object RewardEntryFactory {
        private fun stripKeyPrefixes(npcBattleReward: Map<String, Number>): Map<String, Int> {
            val resultMap = HashMap<String, Int>()

            for ((key: String, value: Number) in npcBattleReward) {
                // If the key has no dot, indexOf returns -1 and the whole key is kept; "x.y.z"
                // becomes "y.z". Two keys that strip to the same name collide, and one overwrites
                // the other.
                val keyStart: Int = key.indexOf('.')
                val newKey: String = key.substring(keyStart + 1)
                resultMap[newKey] = value.toInt()
            }

            return resultMap
        }

        fun toRewardEntries(rewardMap: Map<String, Number>, showZeroResource: Boolean): List<RewardEntry>? {
            val battleReward: Map<String, Int> = stripKeyPrefixes(rewardMap)
            val sortedForChartMap = TreeMap<Int, RewardEntry>()

            val gameObjects: GameModel = GameSession2.getInstance().gameState

            for ((key: String, value: Int) in battleReward) {
                val resource: GameResource? = gameObjects.resources.findByIdentifier(key) as GameResource?
                val unit: Unit? = gameObjects.units.findByIdentifier(key) as Unit?

                var entryOrder = -1
                var entry: RewardEntry? = null

                if (resource != null) {
                    entryOrder = resource.order
                    entry = RewardEntry(
                        resource.primaryKey, value, resource.iconId,
                        0
                    )
                } else if (unit != null) {
                    entryOrder = unit.order
                    // When showZeroResource is set, a unit gets type 4 and its amount is
                    // multiplied by volumeAmount, so 3 units of volume 5 give 15. Otherwise the
                    // unit's primary key is used with a volume of 1.
                    val type: Int =
                        if (showZeroResource) 4 else unit.primaryKey
                    val volume: Int =
                        if (showZeroResource) unit.volumeAmount else 1
                    entry = RewardEntry(
                        type, value * volume,
                        unit.iconRes,
                        unit.whiteIconRes
                    )
                }

                // An entry whose order is -1 is also skipped.
                if (entry == null || entryOrder == -1) {
                    continue
                }

                // Entries that share an order overwrite each other, and the TreeMap returns them
                // in ascending order.
                sortedForChartMap[entryOrder] = entry
            }

            var rewards: MutableList<RewardEntry>? = null
            // An empty result gives null, not an empty list.
            if (sortedForChartMap.isNotEmpty()) {
                rewards = ArrayList(sortedForChartMap.values)
            }
            return rewards
        }
    }
}
