/*
 * Shows a single cell for one alliance building and passes that building to a callback when the
 * cell is tapped. The building is looked up by id once, in the constructor, and kept in a nullable
 * field. The binding, the item value and the tap handling all read that field, so a failed lookup
 * leaves the cell unbound and makes taps do nothing.
 */
package app.sections3

import android.content.Context
import app.section.SimpleSection
import app.support.StringKeys
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.server.AllianceBuilding
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class AllianceBuildingImproveSection(
    buildingId: Int,
    cellClickAction: ResultCallback<AllianceBuilding>
) : SimpleSection() {
    private var allianceBuilding: AllianceBuilding? = null

    init {
        // The lookup runs only here, so later changes to the game state are not picked up; if it
        // yields null, item() returns null and bindCell leaves the cell as it is.
        allianceBuilding = GameSession2.getInstance().getGameState().allianceBuildings.findById(buildingId) as AllianceBuilding?
        setSelectionListener { notifyBuildingClicked(cellClickAction, it) }
    }

    override fun sectionName(): String =
            "AllianceBuildingImproveSection"

    /**
     * The tapped index is ignored because the section only ever has one building to report.
     */
    private fun notifyBuildingClicked(cellClickAction: ResultCallback<AllianceBuilding>, index: Int) {
        allianceBuilding?.let { cellClickAction.onResult(it) }
    }

    override fun item(): AllianceBuilding? = allianceBuilding

    override fun bindCell(cell: ICell, position: Int, context: Context) {
        val mainCell = cell as MainCell
        val instance = ResourceManager.getInstance()
        val title = instance.getStringFromContext(context, StringKeys.allianceBuildingImproveTitle)
        // The title string is resolved up front, but it is only applied when a building exists.
        allianceBuilding?.let {
            mainCell.setTitle(title)
            mainCell.setSubtitle(instance.getFormattedStringFromContext(context, StringKeys.allianceBuildingLevelFormat, it.level))
            mainCell.setImageRes(it.resolvedValue)
        }
    }

    override fun headerResId(): Int = StringKeys.allianceBuildingImproveHeader

    override fun cellClassOf(): Class<MainCell> = MainCell::class.java
}
