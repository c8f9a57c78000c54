/*
 * Builds a region's view model from its id, optional region info and raw control entries. It looks
 * the region up in the game state and wraps each control entry in a RegionControl. Type 5 entries
 * go into a separately sorted list. Display fields come from a RegionInfoState that is built over
 * the other controls. formatName then joins the region name, a state label and a world region link
 * into one string.
 */
package regions

import app.support.Separator
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Habitable
import com.dorrefen.bk.model.Player
import com.dorrefen.bk.model.RegionControlsList
import com.dorrefen.bk.model.Region
import com.dorrefen.bk.model.Worlds
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.model.server.BkRegionControlItem
import com.dorrefen.bk.model.server.BkRegionInfo
import com.dorrefen.common.model.BkDeviceDate
import links.WorldLinks

class RegionViewModel(
    private val player: Player,
    private val database: Database,
    private val worldSelection: WorldLinks.Selection?,
    id: Int,
    regionInfo: BkRegionInfo?,
    controls: MutableList<BkRegionControlItem>?,
    playerAllianceId: Int,
    selectedAllianceId: Int
) : Region, Habitable {
    override var regionInfo: RegionInfoState? = null

    val controls: RegionControlsList
    val specialControls: RegionControlsList
    override val regionName: String?
    override val id: Int
    val regionIds: IntArray?
    override val count: Int
    override val date: BkDeviceDate?
    override val slot: Int
    val isOccupied: Boolean
    override val displayName: String
    val name: String?
        get() = regionName

    init {
        this.id = id
        // The cast allows a missing region, which leaves regionName and regionIds null.
        val region = GameSession2.getInstance().gameState.regions.findById(id) as BkRegion?
        this.regionName = region?.getName()
        this.regionIds = region?.maximumModifiersArray
        val controlsList = RegionControlsList()
        val specialControls = RegionControlsList()

        controls?.forEach { control ->
            if (control.type == 5) {
                specialControls.addItem(RegionControl(player, database, control))
            } else {
                controlsList.addItem(RegionControl(player, database, control))
            }
        }
        // Only controls other than type 5 are handed to RegionInfoState, so a selected alliance
        // found only among the special controls gives no selected power.
        if (regionInfo != null) {
            this.regionInfo =
                RegionInfoState(
                    player,
                    database,
                    regionInfo,
                    controlsList,
                    playerAllianceId,
                    selectedAllianceId
                )
        }
        this.controls = controlsList
        val sorter = RegionControlsList.Sorting.HABITAT_COUNT
        // Ascending order is set on the habitat-count sorter before sortedCopy uses it.
        sorter.setAscending(true)
        this.specialControls = specialControls.sortedCopy(sorter)
        this.isOccupied = (regionInfo?.capital ?: 0) > 0
        // slot is -1 without region info; otherwise it is the selected control's ownerId, or 0
        // when no control matched.
        this.slot = this.regionInfo?.selectedPower ?: -1
        this.displayName = this.regionInfo?.name
            ?: ResourceManager.getInstance().getString(StringIds.noOwnerName)
        this.date = this.regionInfo?.date
        this.count = this.regionInfo?.allianceCount ?: 0
    }

    override fun formatName(worlds: Worlds): String {
        val post = StringBuilder()
        // Without a selected world, the result is an empty string.
        val world = worlds.getSelectedWorld() ?: return post.toString()
        val resMan = ResourceManager.getInstance()
        if (resMan.defaultPreferences.getBoolean("isExtendedLinkEnabled", true)) {
            val displayState =
                if (regionInfo != null && regionInfo!!.stateCode == 2) {
                    resMan.getString(StringIds.guardedStateLabel)
                } else {
                    regionInfo?.name
                        ?: resMan.getString(StringIds.noOwnerStateLabel)
                }
            post.append(resMan.getStringWithArgs(StringIds.regionNameFormat, regionName))
            val sep = Separator.separator
            post.append(sep).append(resMan.getStringWithArgs(StringIds.regionStateFormat, displayState))
            post.append(sep)
        }
        val sel = worldSelection
        // Without a world selection, the text ends with the trailing separator whenever the
        // extended part was added.
        if (sel != null) {
            post.append(
                resMan.getRegionUrl(
                    sel.firstId(),
                    sel.secondId(),
                    world.worldId
                )
            )
        }
        return post.toString()
    }
}
