/*
 * Extends RegionSection by appending three rows to its inherited items list, after any rows the
 * superclass added and in the order of the add calls below. Each tap is routed to that row's
 * onRecycle.
 */
package app.sections3

import app.support.StringIds
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.model.server.BkRegionControlItem

/**
 * Section for creating a country.
 */
class CreateCountrySection(
    regionData: Pair<BkRegion, BkRegionControlItem?>,
    createValuesBuilder: List<*>,
    helpshiftAction: () -> Unit
) :
    RegionSection(regionData, createValuesBuilder, helpshiftAction) {


    init {
        items.add(
            RegionSection.ClickableValueItem(StringIds.q6)
        )
        items.add(RegionSection.ValueItem(StringIds.e6))
        items.add(RegionSection.ActionValuesItem(false, null))
        setSelectionListener { row: Int -> this.onItemSelected(row) }
    }

    private fun onItemSelected(row: Int) {
        // The cast throws ClassCastException if the tapped row's item is not a RegionItem.
        val item = items[row] as RegionSection.RegionItem
        item.onRecycle()
    }

    override fun sectionName(): String {
        return "CreateCountrySection"
    }

    companion object
}
