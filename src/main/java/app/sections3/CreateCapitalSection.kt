/*
 * Extends RegionSection by appending four rows: a help link, a description, a region-details row
 * and the create-capital actions. These come after any entries that the superclass constructor has
 * already put in items. A tap on any row calls that row's item's onRecycle.
 */
package app.sections3

import app.support.StringKeys
import com.dorrefen.bk.model.server.BkRegionControlItem
import com.dorrefen.bk.model.server.BkRegion

class CreateCapitalSection(
    regionData: Pair<BkRegion, BkRegionControlItem?>,
    createValuesBuilder: List<*>,
    hasCapitalInPossession: Boolean,
    helpshiftAction: () -> Unit,
    createCapitalAction: () -> Unit,
    openRegionDetailsAction: () -> Unit
) : RegionSection(regionData, createValuesBuilder, helpshiftAction) {

    init {
        // The order of these additions sets the row positions that runSectionAction indexes into.
        items.add(ClickableValueItem(StringKeys.createCapitalHelp))
        items.add(ValueItem(StringKeys.createCapitalDescription))
        items.add(RegionDetailItem(openRegionDetailsAction))
        items.add(ActionValuesItem(hasCapitalInPossession, createCapitalAction))
        setSelectionListener { runSectionAction(it) }
    }

    private fun runSectionAction(position: Int) {
        // The tap position is used directly as an index into items, so it has to match the order
        // in which the rows were added.
        val item = items[position]
        item.onRecycle()
    }

    override fun sectionName(): String =
            "CreateCapitalSection"
}
