package com.dorrefen.bk.ui.main.gemstone.exchange

import android.content.Context
import android.util.SparseIntArray
import app.callback2.FormattedText
import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.ResourceCell
import com.dorrefen.bk.view.SelectionManager
import game.text.TextFormats
import java.util.LinkedList
import kotlin.math.min

/**
 * The gemstone hall's rates: one seek-bar row per offered exchange (the stone paid, stepped by its
 * rate, up to what the player holds and the other store has room for), then a fill-up button. The
 * chosen amounts are kept in selectedResources, keyed by the paid stone's resource id.
 */
internal class GemstoneRatesSection(
    private val exchangeItems: List<ExchangeItem>,
    private val selectedResources: SparseIntArray,
    valuesChangesCallback: (SparseIntArray) -> Unit
) : Section() {

    enum class CellType {
        RESOURCE_SEEK_BAR {
            override fun getViewType(): Class<out ICell> = ResourceCell::class.java

            override fun bindView(cell: ICell, position: Int, context: Context?,
                                  parameters: GemstoneRatesSection) {
                // The seek-bar rows come first, one per exchange, so the position indexes the list.
                val item = parameters.exchangeItems[position]
                val rate = item.exchangeTo.rate
                val maxAmount = min(item.exchangeFromAvailableAmount, item.exchangeTo.availableAmount)
                with(cell as ResourceCell) {
                    initializeListeners2()
                    setMaxAmount(maxAmount)
                    showCaptionWithIcons(
                        TextFormats.formatPair(rate, 1),
                        item.exchangeFromResourceDrawable,
                        item.exchangeTo.resourceDrawable
                    )
                    setRangeWithStep(0, maxAmount, rate)
                    setValue(parameters.selectedResources[item.exchangeFromResourceId])
                    setSavedValue(item.exchangeFromResourceId)
                    setThumbDrawable(item.exchangeFromResourceDrawable)
                    setContentVisible(false, false)
                }
                // Registered, the fill-up button selects the row through the selection manager.
                parameters.sorter.addCell(cell)
            }
        },
        FILL_UP {
            override fun getViewType(): Class<out ICell> = ButtonsCell::class.java

            override fun bindView(cell: ICell, position: Int, context: Context?,
                                  parameters: GemstoneRatesSection) {
                (cell as ButtonsCell).setButtons(
                    ButtonsCell.ButtonItem(context, StringIds.fillUp)
                        .setAction { parameters.sorter.distribute(true) }
                )
            }
        };

        abstract fun getViewType(): Class<out ICell>
        abstract fun bindView(cell: ICell, position: Int, context: Context?,
                              parameters: GemstoneRatesSection)
    }

    private val cellTypes = LinkedList<CellType>()
    private val sorter = SelectionManager()

    init {
        // Each stone is paid from its own store: no total is shared between the rows.
        sorter.setTotal(Int.MAX_VALUE)
        // An amount of 0 removes the stone from the selection, which holds only positive amounts.
        sorter.setListener(FormattedText<Int, Int> { resourceId: Int, amount: Int ->
            if (amount > 0) {
                selectedResources.put(resourceId, amount)
            } else {
                selectedResources.delete(resourceId)
            }
            valuesChangesCallback(selectedResources)
        })
        for (i in exchangeItems.indices) {
            cellTypes.add(CellType.RESOURCE_SEEK_BAR)
        }
        cellTypes.add(CellType.FILL_UP)
    }

    override fun headerResId(): Int = StringIds.gemstone_exchange_header

    override fun itemCount2(): Int = cellTypes.size

    override fun cellClass(position: Int): Class<out ICell> = cellTypes[position].getViewType()

    override fun sectionName(): String = "GemstoneRatesSection"

    override fun getItem(position: Int): Any? {
        return when (cellTypes[position]) {
            CellType.RESOURCE_SEEK_BAR -> exchangeItems[position]
            CellType.FILL_UP -> StringIds.fillUp
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        cellTypes[position].bindView(cell, position, context, this)
    }
}
