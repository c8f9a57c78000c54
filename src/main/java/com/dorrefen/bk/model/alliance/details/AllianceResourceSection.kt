/*
 * Builds a resource cell from the entries that RewardEntry.toRewardEntries derives from the map,
 * showing each entry's icon and shortened amount in that list's order. Unlike the
 * deposited-resources section, no fixed set of types filters the keys. The factory declines to
 * build a section for an empty map.
 */
package com.dorrefen.bk.model.alliance.details

import android.content.Context
import ui.cells.ResourceCell
import com.dorrefen.bk.model.RewardEntry
import com.dorrefen.bk.model.alliance.AllianceReportType
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.view.BkValuesView
import java.util.LinkedList
import app.support.StringIds
import app.section.SimpleSection
import game.text.TextFormats

class AllianceResourceSection private constructor(
    private val allianceReport: AllianceReportType,
    private val resourcesMap: Map<String, Number>
) : SimpleSection() {

    private val resources = LinkedList<RewardEntry>()

    init {
        // A null result leaves the list empty, and the cell is then given an empty array.
        RewardEntry.toRewardEntries(resourcesMap, false)?.let { resources.addAll(it) }
    }

    override fun item(): Map<String, Number> = resourcesMap

    override fun cellClassOf(): Class<out ICell> = ResourceCell::class.java

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val resourceViews = arrayOfNulls<BkValuesView>(resources.size)
        var i = 0
        for (rewardEntry in resources) {
            val number = TextFormats.formatShortNumber(rewardEntry.amount.toLong())
            // The icon comes from the entry's volume field. A null context leaves every slot null,
            // and bind returns before the cell is touched.
            resourceViews[i] = context?.let { ct ->
                BkValuesView.ValueItem()
                    .setIcon2(rewardEntry.volume)
                    .setText2(number)
                    .inflateView(ct)
            }
            i++
        }
        (cell as ResourceCell).setValues(context ?: return, resourceViews, 2)
    }

    override fun headerResId(): Int = if (allianceReport == AllianceReportType.ALLIANCE_SHOP_PURCHASE) {
        StringIds.shopPurchaseHeader
    } else {
        StringIds.resourcesDepositedHeader
    }

    override fun sectionName(): String = "AllianceResourceDepositedSection"

    companion object AllianceResourceSectionFactory {
        /**
         * An empty map yields null rather than a section with no values, so callers must handle
         * null.
         */
        fun create(allianceReport: AllianceReportType, resourcesMap: Map<String, Number>): AllianceResourceSection? =
            if (resourcesMap.isNotEmpty()) {
                AllianceResourceSection(allianceReport, resourcesMap)
            } else {
                null
            }
    }
}
