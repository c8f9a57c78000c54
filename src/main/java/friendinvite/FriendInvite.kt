/*
 * Reads a friend-invite yield into its id, the client's title key with its arguments parsed as
 * integers, and its player rewards. Reward keys are reduced to the text after their last dot and
 * written back into the yield before being built into EventProgress, so the input object is
 * changed.
 */
package friendinvite

import app.events3.ServerEvent
import com.dorrefen.bk.model.server.BkFriendInviteYield
import app.rewards.EventProgress

class FriendInvite(bkFriendInviteYield: BkFriendInviteYield) {
    private var yieldValue: Int = 0
    var clientName: String? = null
        private set
    var ids: List<Int>? = null
        private set
    var params: EventProgress? = null
        private set

    init {
        yieldValue = bkFriendInviteYield.id

        bkFriendInviteYield.clientInfo?.let {
            clientName = it.titleLocKey
            val ids = ArrayList<Int>()
            // Each argument must parse as an integer; a non-numeric string makes toInt throw.
            it.titleLocArgs?.forEach { ids.add(it.toInt()) }
            this.ids = ids
        }
        var playerRewards: Map<String, Int>? = bkFriendInviteYield.playerRewards
        if (playerRewards != null) {
            playerRewards = stripKeyPrefixes(playerRewards)
            // Writing the stripped map back means the buildRewards call below, and any later
            // reader of the yield, sees the short keys.
            bkFriendInviteYield.playerRewards = playerRewards
        }

        bkFriendInviteYield.playerRewards?.let {
             params  = ServerEvent.buildRewards(it, false)
        }
    }

    private fun stripKeyPrefixes(playerRewards: Map<String, Int>): MutableMap<String, Int> {
        val result = HashMap<String, Int>()
        for( entry in playerRewards.entries){
            // For example, "a.b.gold" becomes "gold", and a key without a dot stays whole because
            // -1 + 1 is 0. When two keys share a suffix, the one iterated last overwrites the
            // other.
            val newKey = entry.key.substring(entry.key.lastIndexOf('.') + 1)
            if (playerRewards.containsKey(entry.key)) {
                result[newKey] = entry.value
            }
        }
        return result
    }
}
