/*
 * Derives display state for one region from server region info. The init block first copies the
 * info's fields, then finds the selected alliance's control among the given controls. It next
 * loads the owner and majority alliances from the database and assigns a status code last.
 * updateStatus must run at the end because it reads stateCode, regionId and rankValue, which are
 * set earlier.
 */
package regions

import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.Player
import com.dorrefen.bk.model.RegionControlsList
import com.dorrefen.bk.model.alliance.Alliance
import com.dorrefen.bk.model.server.BkRegionInfo
import com.dorrefen.common.model.BkDeviceDate

class RegionInfoState(
    private val player: Player,
    private val database: Database,
    regionInfo: BkRegionInfo,
    controlItems: RegionControlsList,
    playerAllianceId: Int,
    selectedAllianceId: Int
) {
    private var regionInfo: BkRegionInfo? = null
    var name: String? = null
        private set
    var alliance: Alliance? = null
        private set
    var allianceCount: Int = 0
        private set
    var selectedPower: Int = 0
        private set
    private var selectedValue = 0

    var points: Int = 0
        private set
    var regionId: Int = 0
        private set
    var rankValue: Int = 0
        private set
    var stateCode: Int = 0
        private set
    var neighbours: IntArray? = null
        private set
    var isInteresting: Boolean = false
        private set
    private var unused = 0

    var allianceName: String? = null
        private set
    private var mode = 0
    var date: BkDeviceDate? = null
        private set
    var status: Int = 0
        private set

    init {
        this.regionInfo = regionInfo
        points = this.regionInfo!!.spawnedHabitatCount
        regionId = this.regionInfo!!.ownerAllianceId
        rankValue = this.regionInfo!!.majorityHoldingAlliance
        stateCode = this.regionInfo!!.state
        neighbours = this.regionInfo!!.regionBuildingArray
        isInteresting = this.regionInfo!!.canBeConquered
        unused = -1
        mode = this.regionInfo!!.capital
        date = this.regionInfo!!.lastConquestDate

        // This is a placeholder until updateStatus runs at the end of init.
        status = STATUS_INACTIVE

        val regionIds = this.regionInfo!!.regionControlItemArray
        val regControls: MutableList<RegionControl> = ArrayList(regionIds.size)
        // Ids with no match in controlItems are skipped, and the cast assumes that every found
        // item is a RegionControl.
        for (id in regionIds) {
            val control = controlItems.findById(id) as RegionControl?
            if (control != null) {
                regControls.add(control)
            }
        }

        if (selectedAllianceId != -1) {
            // Search for the control item that belongs to the selected alliance.
            val selItem = regControls.firstOrNull { it.allianceId == selectedAllianceId }
            if (selItem != null) {
                applyControl(selItem)
            }
        }
        loadAlliance(this.regionInfo!!.ownerAllianceId)
        val majorityAlliance =
            database.getAlliance(this.regionInfo!!.majorityHoldingAlliance)
        allianceName = majorityAlliance?.getName()
        updateStatus(playerAllianceId, selectedAllianceId)
    }


    private fun loadAlliance(allianceId: Int) {
        alliance = database.getAlliance(allianceId)
        name = alliance?.getName()

        alliance?.let {
            // allianceCount stays 0 when the owner alliance is not in the database.
            allianceCount = it.getRelation((player as? com.dorrefen.bk.model.Player2)?.alliance2, false)
        }
    }

    private fun updateStatus(playerAllianceId: Int, selectedAllianceId: Int) {
        // The checks run top to bottom and the first match wins. Example: stateCode 2, rankValue
        // 9, regionId 4 and selectedAllianceId 4 give STATUS_UNDER_CONTROL_BY_OTHER. With
        // selectedAllianceId -1, the same values fall through to STATUS_CONTENDED because
        // rankValue is not -1.
        if (stateCode == 3 && regionId == playerAllianceId) {
            status = STATUS_CONQUERED
        } else if (stateCode == 3) {
            status = STATUS_CONQUERED_BY_OTHER
        } else if (stateCode == 2) {
            // The selectedAllianceId != -1 guards stop a selection of -1 from matching a rankValue
            // or regionId of -1.
            status = if (rankValue == selectedAllianceId && selectedAllianceId != -1) {
                STATUS_UNDER_CONTROL
            } else if (regionId == selectedAllianceId && selectedAllianceId != -1) {
                STATUS_UNDER_CONTROL_BY_OTHER
            } else if (rankValue != -1) {
                STATUS_CONTENDED
            } else if (regionId != -1) {
                STATUS_GUARDED_UNCONTESTED
            } else {
                STATUS_UNCONTESTED
            }
        } else {
            status = STATUS_INACTIVE
        }
    }

    private fun applyControl(control: RegionControl) {
        selectedValue = control.value
        // selectedPower takes the control's ownerId, which RegionControl copies from the server
        // item's percentage.
        selectedPower = control.ownerId
    }

    companion object {
        const val STATUS_INACTIVE = 7
        const val STATUS_UNDER_CONTROL = 2
        const val STATUS_UNDER_CONTROL_BY_OTHER = 3
        const val STATUS_CONQUERED = 0
        const val STATUS_CONQUERED_BY_OTHER = 1
        const val STATUS_CONTENDED = 4
        const val STATUS_GUARDED_UNCONTESTED = 5
        const val STATUS_UNCONTESTED = 6
    }
}
