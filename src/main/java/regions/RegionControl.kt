/*
 * Builds a ControlItem for a region from a server control entry, copying its numbers and resolving
 * a label at construction. The label depends on the entry's type. Power comes from the relation
 * between the entry's alliance and the player's alliance.
 */
package regions

import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.ControlItem
import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.Player
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.server.BkRegionControlItem

class RegionControl(
    player: Player,
    database: Database,
    regionControlItem: BkRegionControlItem
) : ControlItem {

    override var power = 0
    private val type = regionControlItem.type
    val ownerId = regionControlItem.percentage
    var name: String
        private set
    override val id = regionControlItem.id
    override val value = regionControlItem.habitatCount
    val rank = regionControlItem.regionId
    val allianceId = regionControlItem.allianceId
    val stage = regionControlItem.playerId

    init {
        val resMan = ResourceManager.getInstance()
        // This default label is kept when type is 1 and no named alliance is found, and for any
        // type outside 1 to 5.
        name = resMan.getString(StringIds.noOwnerName)
        if (type == 1) {
            val alliance = database.getAlliance(allianceId)
            val allianceName = alliance?.getName()
            if (alliance != null && allianceName != null) {
                name = allianceName
            }
        } else if (type == 2) {
            name = resMan.getString(StringIds.controlType2Name)
        } else if (type == 3) {
            name = resMan.getString(StringIds.controlType3Name)
        } else if (type == 4) {
            name = resMan.getString(StringIds.controlType4Name)
        } else if (type == 5) {
            // Type 5 uses the player nickname, or an empty string when the nickname is null.
            name = regionControlItem.playerNick ?: ""
        }

        val alliance = database.getAlliance(allianceId)
        // Power falls back to 0 when the alliance is not found, and null is passed when the player
        // is not a Player2.
        power = alliance?.getRelation((player as? Player2)?.alliance2, false) ?: 0
    }

    override fun getLabel(): String {
        return name
    }
}
