/*
 * Lists countriesCenters as main cells through a ListSection whose item provider reads the
 * constructor list by index. Tapping a row reports the region's id to onCreateCapitalCenterAction.
 * Each row shows the country center icon, the region's display name and a subtitle saying whether
 * the region has adjacent regions.
 */
package app.sections3

import android.content.Context
import app.section.ItemProvider
import app.sections.base.ListSection
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.support.DrawableIds
import app.support.StringIds

class CountriesCenterSection(private val countriesCenters: List<BkRegion>,
                             private val onCreateCapitalCenterAction: (Int) -> Unit)
    : ListSection<BkRegion>(
        object : ItemProvider<BkRegion> {
            override fun get(position: Int): BkRegion {
                return countriesCenters[position]
            }

            override fun size(): Int {
                return countriesCenters.size
            }
        }) {
    init {
        setSelectionListener { position -> onCapitalCenterClicked(this, position) }
    }

    override fun bindMainCell(cell: MainCell, item: BkRegion, context: Context?, position: Int) {
        bindRegionCell(cell, item, context, position)
    }

    // A null region leaves the cell untouched. Without a context the title is skipped, but the
    // subtitle is still set with the null context.
    protected fun bindRegionCell(cellPrimary: MainCell, region: BkRegion?, context: Context?, position: Int) {
        if (region != null) {
            cellPrimary.setImageRes(DrawableIds.COUNTRY_CENTER)
            if (context != null) cellPrimary.setTitle(region.getDisplayName(context))
            if (region.adjacentRegions.isEmpty()) {
                cellPrimary.setSubtitleRes(context, StringIds.NO_ADJACENT_REGIONS)
            } else {
                cellPrimary.setSubtitleRes(context, StringIds.HAS_ADJACENT_REGIONS)
            }
        }
    }

    override fun headerResId(): Int {
        return StringIds.COUNTRIES_CENTER_HEADER
    }

    override fun sectionName(): String {
        return "CountriesCenterSection"
    }

    companion object {

        private fun onCapitalCenterClicked(countriesCenterSection: CountriesCenterSection, position: Int) {
            // The data item at the tapped position is cast to BkRegion before its id is passed on.
            val region = countriesCenterSection.getDataItem(position) as BkRegion
            countriesCenterSection.onCreateCapitalCenterAction.invoke(region.id)
        }
    }

}
