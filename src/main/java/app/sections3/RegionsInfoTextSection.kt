package app.sections3

import android.content.Context
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import regions.RegionInfoState
import regions.RegionViewModel

/**
 * Shows information about regions depending on the state of the region.
 */
class RegionsInfoTextSection(private val region: RegionViewModel) : SimpleSection() {

    override fun bindCell(iCell: ICell, position: Int, context: Context?) {
        val cell = iCell as MainCell
        val resourceManager = ResourceManager.getInstance()
        val regionInfo = region.regionInfo

        // A null region info or an unlisted status falls through to the ol string.
        val description = when (regionInfo?.status) {
            2 -> resourceManager.getStringFromContext(context, StringIds.vw)
            3 -> resourceManager.getStringFromContext(context, StringIds.ww)
            4 -> resourceManager.getFormattedStringFromContext(context, StringIds.q1, regionInfo?.allianceName)
            5 -> resourceManager.getFormattedStringFromContext(context, StringIds.r1, region.displayName)
            else -> resourceManager.getStringFromContext(context, StringIds.ol)
        }
        cell.setSubtitleMultiText(description)
        // The Z image is added when there is no region info or the info is not interesting.
        if (regionInfo == null || !regionInfo.isInteresting) {
            cell.setRightImage(DrawableIds.Z)
        }
    }

    override fun cellClassOf(): Class<*> {
        return MainCell::class.java
    }

    override fun item(): Any {
        return region
    }

    /**
     * Section name generation strategy. Inheriting classes should implement
     * a mechanism on how to define the name of the section e.g. via a hashCode
     * or a constant name
     *
     * @return A new name of the section
     */
    override fun sectionName(): String {
        return "RegionsInfoTextSection"
    }

    companion object {
        fun create(region: RegionViewModel): RegionsInfoTextSection? {
            return when {
                // Statuses 0 and 1 produce no section.
                region.regionInfo?.status == 0 || region.regionInfo?.status == 1 -> null
                // Status 7 shows the section only when isInteresting is explicitly false; every
                // other status always shows it.
                region.regionInfo?.status == 7 -> if (region.regionInfo?.isInteresting == false) RegionsInfoTextSection(region) else null
                else -> RegionsInfoTextSection(region)
            }
        }
    }
}
