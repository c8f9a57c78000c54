/*
 * A list of regions, each paired with an optional control record and an optional owner name. An
 * anonymous item provider reads the list by position. Selecting a row passes that region's id to
 * openRegionDetailAction. Each row shows the region's name, who controls it and by how much, and,
 * when an own alliance is known, its diplomacy relation to the controlling alliance.
 */
package app.sections3

import android.content.Context
import app.section.ItemProvider
import app.sections.base.ListSection
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.model.server.BkRegionControlItem
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.DiplomacyUtils
import app.support.DrawableIds

class ForeignCapturedRegionsSection(
        private val regionDataPairs: List<Triple<BkRegion, BkRegionControlItem?, String?>>,
        private val alliance: OwnAlliance?,
        private val openRegionDetailAction: (Int) -> Unit

) : ListSection<Triple<BkRegion, BkRegionControlItem?, String?>>(object : ItemProvider<Triple<BkRegion, BkRegionControlItem?, String?>> {
        override fun get(position: Int): Triple<BkRegion, BkRegionControlItem?, String?> {
            return regionDataPairs[position]
        }

        override fun size(): Int {
            return regionDataPairs.size
        }
    }
) {
    init {
        // getDataItem(position) comes from the provider above, so the position indexes straight
        // into regionDataPairs.
        setSelectionListener { position ->
            openRegionDetailAction(getDataItem(position).first.id)
        }
    }

    override fun bindMainCell(mainCell: MainCell?, item: Triple<BkRegion, BkRegionControlItem?, String?>?, context: Context?, position: Int) {
        // The cell is force-unwrapped, so a null MainCell throws here.
        bindRegion(mainCell!!, item as Triple<BkRegion, BkRegionControlItem?, String?>?, context, position)
    }

    protected fun bindRegion(cellPrimary: MainCell, item: Triple<BkRegion, BkRegionControlItem?, String?>?, context: Context?, position: Int) {
        if (item != null) {
            val region = item.first
            val controlItem = item.second
            // A null owner name falls back to the StringIds.Wg string, so the subtitle always has
            // an owner to format.
            val owner = item.third ?: ResourceManager.getInstance().getStringFromContext(context, StringIds.Wg)

            cellPrimary.setImageRes(DrawableIds.G6)
            if (context != null) cellPrimary.setTitle(region.getDisplayName(context))
            if (controlItem != null) {
                // Without a control record no subtitle is set, and the diplomacy image below is
                // skipped as well.
                cellPrimary.setSubtitle(ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.wu, controlItem.percentage, owner))
            }

            if (alliance != null && controlItem != null) {
                // The relation level is looked up for the controlling alliance's id and turned
                // into the image shown on the right.
                cellPrimary.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(alliance.reservationLevel(controlItem.allianceId)))
            }
        }
    }

    override fun headerResId(): Int {
        return StringIds.K3
    }

    /**
     * Section name generation strategy. Inheriting classes should implement
     * a mechanism on how to define the name of the section e.g. via a hashCode
     * or a constant name
     *
     * @return A new name of the section
     */
    override fun sectionName(): String? {
        return "ForeignCapturedRegionsForCountriesSection"
    }
}
