/*
 * Shows a region paired with an integer value as one selectable cell, with the value formatted
 * into the region subtitle string and a fixed region icon. Instances are made only through the
 * factory, which turns a null region into no section, so the region field is never null. Selection
 * hands that region to the callback.
 */
package app.sections3

import android.content.Context
import app.section.Section
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils
import app.callback2.ResultCallback

class AllianceRegionInfoSection private constructor(
    private val region: BkRegion,
    private val value: Int,
    regionCellClicked: ResultCallback<BkRegion?>,
) : SimpleSection() {

    init {
        setSelectionListener { regionCellClicked.onResult(region) }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        // The title is left unset both when there is no context and when the region gives a null
        // name.
        val title = if (context != null) region.getName(context) else null
        if (title != null) {
            mainCell.setTitle(title)
        }
        mainCell.setSubtitle(
            ResourceManager.getInstance().getFormattedStringFromContext(
                context,
                StringIds.regionSubtitleFormat,
                value
            )
        )
        mainCell.setImageRes(DrawableIds.regionIcon)
    }

    override fun cellClassOf() = MainCell::class.java

    /**
     * The item key combines the region id and the value, so the same region with a different value
     * counts as a different item.
     */
    override fun item() = StringUtils.formatPath2(region.id, value)

    override fun headerResId() = StringIds.allianceRegionInfoHeader

    override fun sectionName() = "AllianceRegionInfoSection"

    companion object {

        fun create(
            region: BkRegion?,
            value: Int,
            regionCellClicked: ResultCallback<BkRegion?>,
        ): Section? {
            // A null region yields null instead of a section, so callers must cope with a missing
            // section.
            return if (region == null) {
                null
            } else AllianceRegionInfoSection(region, value, regionCellClicked)
        }

    }
}
