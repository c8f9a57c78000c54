/*
 * Builds the header rows of the alliance shop: an info row with a date, present only when infoDate
 * was given, followed by a medal count row. The cell list is fixed in init from whether infoDate
 * is null, so the info row always comes first when it exists. The section registers no selection
 * listener; the info row's whatIsMedals button is the only action it offers.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import android.content.Context
import app.callback2.Action
import app.errors.DateFormatter
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate
import game.text.StringUtils
import java.util.LinkedList

/**
 * Alliance shop header section.
 */
class AllianceShopHeaderSection(private val medalCount: Int, private val infoDate: BkDeviceDate?, private val whatIsMedals: Action?) : Section() {
    private val formatter: ResourceManager = ResourceManager.getInstance()
    private val cells: LinkedList<CellType> = LinkedList()

    init {
        buildCellTypes()
    }

    override fun getItem(position: Int): Any {
        val string: String?
        string = when (cells[position]) {
            CellType.MEDALS -> StringUtils.getJoinedString(medalCount, StringKeys.shop_medals)
            CellType.INFO -> {
                // Shadows the property with a local copy so it can fall back to the current device
                // date; buildCellTypes adds INFO only for a non-null date, so that fallback is
                // never reached through it.
                var infoDate = infoDate
                if (infoDate == null) {
                    infoDate = BkDeviceDate.now()
                }
                StringUtils.getJoinedString(DateFormatter.formatDate(null, infoDate!!), StringKeys.shop_info_format)
            }
        }
        return string!!
    }

    override fun sectionName(): String {
        return "AllianceShopHeaderSection"
    }

    override fun itemCount2(): Int {
        return cells.size
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        cells[position]
            .bind(cell, context, this)
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    private fun buildCellTypes() {
        cells.clear()
        // Insertion order puts INFO above MEDALS.
        if (infoDate != null) {
            cells.add(CellType.INFO)
        }
        cells.add(CellType.MEDALS)
    }

    /**
     * Specific cell types and their binds.
     */
    private enum class CellType {
        MEDALS {
            override fun bind(cell: ICell, context: Context?, parameters: AllianceShopHeaderSection) {
                val mainCell = cell as MainCell
                mainCell.setTitle(ResourceManager.getInstance().getStringFromContext(context, StringKeys.shop_medals_title))
                // The medal count appears as right-hand text, formatted with separators, and not
                // as a subtitle.
                mainCell.setRightText(parameters.formatter.formatNumberWithSeparator(parameters.medalCount.toLong()))
                mainCell.setImageRes(DrawableIds.icon_shop_medals)
                mainCell.setContentVisible(false, false)
            }
        },
        INFO {
            override fun bind(cell: ICell, context: Context?, parameters: AllianceShopHeaderSection) {
                // Repeats the buildCellTypes condition, so a null date leaves the cell unbound.
                if (parameters.infoDate != null) {
                    val mainCell = cell as MainCell
                    val infoDateString =
                        (if (context != null) DateFormatter.getDateString(context, parameters.infoDate) else null) ?: ""
                    mainCell.setSubtitleMultiText(ResourceManager.getInstance().getFormattedStringFromContext(context, StringKeys.shop_info_format, infoDateString))
                    mainCell.setDefaultButton(parameters.whatIsMedals)
                    mainCell.setContentVisible(true, false)
                }
            }
        };

        abstract fun bind(cell: ICell, context: Context?, parameters: AllianceShopHeaderSection)
    }
}
