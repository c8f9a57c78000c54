/*
 * Lists the resources to send on conquest, one row per entry with a positive amount, followed by a
 * single footer row. The factory create returns no section for an empty input list. A non-empty
 * list whose amounts are all zero or negative still yields a section that holds only the footer.
 * Rows are chosen in buildCells during init. bindCell and getItem map a position below the count
 * of shown resources to that entry, and any later position to the footer.
 */
package com.dorrefen.bk.ui.game.castle.interaction.sections

import android.content.Context
import android.util.Pair
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import java.util.LinkedList
import app.support.StringIds
import app.section.Section

class SendConquerResourcesSection private constructor(
    private val conquerResources: List<Pair<GameResource, Int>>,
) : Section() {
    /**
     * Uses the same filter as buildCells, so position n below its size is the n-th positive entry.
     */
    private val shownResources = conquerResources.filter { it.second > 0 }
    private val cellTypes = LinkedList<CellType>()

    private enum class CellType {
        RESOURCE {
            // Pair.first is the resource and second is its amount, shown as plain decimal text.
            override fun bind(cell: MainCell, context: Context?, pair: Pair<GameResource, Int>?) {
                if (pair != null) {
                    cell.setImageRes(pair.first.iconId)
                    cell.setTitleRes(context, pair.first.nameResId)
                    cell.setSubtitle(pair.second.toString())
                }
            }
        },
        FOOTER {
            override fun bind(cell: MainCell, context: Context?, pair: Pair<GameResource, Int>?) {
                cell.setSubtitleRes(context, StringIds.conquerResourcesFooter)
            }
        };

        abstract fun bind(cell: MainCell, context: Context?, pair: Pair<GameResource, Int>?)
    }

    /**
     * Placed after the property declarations, so shownResources and cellTypes are initialized
     * before buildCells reads them.
     */
    init {
        buildCells()
    }

    private fun buildCells() {
        // Only entries with a positive amount get a row, and binding and getItem index the same
        // filtered list. The count of rows follows the filtered list.
        val finalResources = conquerResources.filter { it.second > 0 }
        finalResources.forEach { _ -> cellTypes.add(CellType.RESOURCE) }
        cellTypes.add(CellType.FOOTER)
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val cellType = cellTypes[position]
        (cell as MainCell).let {
            cellType.bind(it, context, if (position < shownResources.size) shownResources[position] else null)
            // The first flag is false only for the footer. The second is false only when position
            // + 1 equals itemCount2() - 1: with two resources plus the footer, position 1 gives
            // false, while positions 0 and 2 give true.
            it.setContentVisible(
                cellTypes[position] != CellType.FOOTER,
                position + 1 != itemCount2() - 1
            )
        }
    }

    override fun getItem(position: Int): Any {
        // Positions past the shown resources return the footer string id.
        return if (position < shownResources.size) shownResources[position] else StringIds.conquerResourcesFooter
    }

    override fun headerResId(): Int {
        return StringIds.sendConquerResourcesHeader
    }

    override fun itemCount2(): Int {
        return cellTypes.size
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "SendConquerResourcesSection"
    }

    companion object {
        /**
         * Returns null when the list is empty, so only a non-empty list reaches the private
         * constructor.
         */
        fun create(conquerResources: List<Pair<GameResource, Int>>): SendConquerResourcesSection? {
            return if (conquerResources.isNotEmpty()) {
                SendConquerResourcesSection(conquerResources)
            } else null
        }
    }
}
