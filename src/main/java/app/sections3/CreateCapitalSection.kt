package app.sections3

import app.support.StringKeys
import com.dorrefen.bk.model.server.BkRegionControlItem
import com.dorrefen.bk.model.server.BkRegionType
import com.dorrefen.bk.view.BkValuesView

/**
 * Rows are added in a fixed order after the base section's own items: help link, description,
 * region details link, then the create action.
 */
class CreateCapitalSection(
    regionData: Pair<BkRegionControlItem, BkRegionType>,
    createValuesBuilder: List<BkValuesView.ValueItem>,
    hasCapitalInPossession: Boolean,
    helpshiftAction: () -> Unit,
    createCapitalAction: () -> Unit,
    openRegionDetailsAction: () -> Unit
) : RegionSection(regionData, createValuesBuilder, helpshiftAction) {

    init {
        items.add(ClickableValueItem(StringKeys.createCapitalHelp))
        items.add(ValueItem(StringKeys.createCapitalDescription))
        items.add(RegionDetailItem(openRegionDetailsAction))
        items.add(ActionValuesItem(hasCapitalInPossession, createCapitalAction))
        setSelectionListener { runSectionAction(it) }
    }

    private fun runSectionAction(position: Int) {
        // Position indexes the full items list, so base section items and the four added here
        // share one index space.
        val item = items[position]
        item.onRecycle()
    }

    override fun sectionName(): String =
            "CreateCapitalSection"
}
