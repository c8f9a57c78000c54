/*
 * Builds a resource cell that lists only the resource types found in the given map, each shown
 * with its icon and a shortened amount. Map keys are the type's numeric id as a string. The
 * matching types are collected once at construction and reused on every bind, and the header text
 * depends on whether the report is a shop purchase.
 */
package com.dorrefen.bk.model.alliance.details

import android.content.Context
import ui.cells.ResourceCell
import com.dorrefen.bk.model.alliance.AllianceReportType
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.view.BkValuesView
import java.util.LinkedList
import app.support.DrawableIds
import app.support.StringIds
import app.section.SimpleSection
import game.text.TextFormats

class AllianceResourceDepositedSection private constructor(
    private val allianceReport: AllianceReportType,
    private val resourcesMap: Map<String, Number>
) : SimpleSection() {

    private val resources = LinkedList<ResourceType>()

    /**
     * Declaration order, not the id, sets display order: copper (id 5) is shown before wood (id
     * 1).
     */
    private enum class ResourceType(val resourceId: Int, val drawableRes: Int) {
        COPPER(5, DrawableIds.copperIcon),
        SILVER(6, DrawableIds.silverIcon),
        GOLD(7, DrawableIds.goldIcon),
        RUBY(8, DrawableIds.rubyIcon),
        ORE(3, DrawableIds.oreIcon),
        WOOD(1, DrawableIds.woodIcon),
        STONE(2, DrawableIds.stoneIcon)
    }

    init {
        for (type in ResourceType.values()) {
            // Map keys that match no type are ignored, so such a key adds no view to the cell.
            if (resourcesMap.containsKey(type.resourceId.toString())) {
                resources.add(type)
            }
        }
    }

    override fun item(): Map<String, Number> = resourcesMap

    override fun cellClassOf(): Class<out ICell> = ResourceCell::class.java

    override fun headerResId(): Int = if (allianceReport == AllianceReportType.ALLIANCE_SHOP_PURCHASE) {
        StringIds.shopPurchaseHeader
    } else {
        StringIds.resourcesDepositedHeader
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val resourceViews = arrayOfNulls<BkValuesView>(resources.size)
        var i = 0
        for (type in resources) {
            // getValue cannot fail here because the constructor kept only types whose key is in
            // the map.
            val number = resourcesMap.getValue(type.resourceId.toString())
            // The amount is truncated to an Int before formatting, so 12.7 is shown as 12.
            val number1 = TextFormats.formatShortNumber(number.toInt().toLong())
            // With a null context every slot stays null, and the method returns before setting any
            // values on the cell.
            resourceViews[i] = context?.let { ct ->
                BkValuesView.ValueItem()
                    .setIcon2(type.drawableRes)
                    .setText2(number1)
                    .inflateView(ct)
            }
            i++
        }
        (cell as ResourceCell).setValues(context ?: return, resourceViews, 2)
    }

    override fun sectionName(): String = "AllianceResourceDepositedSection"

    companion object AllianceResourceDepositedSectionFactory {
        fun create(allianceReport: AllianceReportType, resourcesMap: Map<String, Number>): AllianceResourceDepositedSection {
            return AllianceResourceDepositedSection(allianceReport, resourcesMap)
        }
    }
}
