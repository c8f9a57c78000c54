/*
 * Shows one region building from the game session's state as a single main cell, with its name, a
 * level subtitle and its image, and reports the id when the cell is selected. The building is
 * looked up once at construction, and a failed lookup leaves the section in place with an unbound
 * cell.
 */
package app.sections3

import android.content.Context
import app.section.SimpleSection
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.server.RegionBuilding
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.callback2.ResultCallback

class AllianceRegionImproveSection(
    buildingId: Int,
    cellClickAction: ResultCallback<Int?>,
) : SimpleSection() {

    /**
     * Resolved only once, so later changes to the session's region buildings do not show here;
     * null when no building has that id.
     */
    private val building = GameSession2.getInstance()
        .getGameState().regionBuildings.findById(buildingId) as RegionBuilding?

    init {
        // Passes the constructor's id rather than the resolved building, so selection still
        // reports it when the lookup returned null.
        setSelectionListener { cellClickAction.onResult(buildingId) }
    }

    override fun bindCell(viewHolder: ICell, position: Int, context: Context?) {
        val cell = viewHolder as MainCell
        if (building != null) {
            // The name needs a Context, so without one the title is skipped while the subtitle is
            // still set.
            if (context != null) cell.setTitle(building.getName(context))
            cell.setSubtitle(
                ResourceManager.getInstance().getFormattedStringFromContext(
                    context,
                    StringIds.regionBuildingSubtitleFormat,
                    building.level
                )
            )
            cell.setImageRes(building.resolvedValue)
        }
    }

    override fun cellClassOf() = MainCell::class.java

    override fun item() = building

    override fun headerResId() = StringIds.allianceRegionImproveHeader

    override fun sectionName() = "AllianceRegionImproveSection"
}
