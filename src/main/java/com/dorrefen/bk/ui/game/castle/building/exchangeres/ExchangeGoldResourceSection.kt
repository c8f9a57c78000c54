/*
 * Builds a list section for trading the player's gold for one wanted resource. It shows one slider
 * row per entry in the rate dictionary, then a row with the wanted resource and its amount, then a
 * fill-up button. The slider cells are registered with a shared SelectionManager. Each amount
 * change it reports is written into selectedResources and passed to the caller's callback. The
 * caller supplies the slider cap through setMaxValue and the displayed result through
 * setWantedAmount; both values are read when cells bind.
 */
package com.dorrefen.bk.ui.game.castle.building.exchangeres

import android.content.Context
import android.util.SparseIntArray
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Player
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.ui.viewholder.cells.ResourceCell
import com.dorrefen.bk.view.SelectionManager
import app.callback2.FormattedText
import app.support.StringIds
import app.section.Section
import game.text.StringUtils
import game.text.TextFormats
import java.util.LinkedList
import kotlin.math.min

class ExchangeGoldResourceSection(
    val player: Player,
    val rateDictionary: SparseIntArray,
    val wantedResource: GameResource,
    val selectedResources: SparseIntArray,
    private val valuesChangesCallback: ResultCallback<SparseIntArray>
) : Section() {

    /**
     * One entry per list position: a RESOURCE_SEEK_BAR for each rateDictionary entry in index
     * order, then WANTED_RESOURCE, then FILL_UP. Seek-bar positions therefore double as
     * rateDictionary indexes.
     */
    private val cellTypes = LinkedList<CellType>()
    private val gameResourceList = GameSession2.getInstance().gameState.resources
    /**
     * Every bound slider cell is added here, and its value changes come back through the listener
     * set in init; setMaxValue also passes its total here.
     */
    private val adapter = SelectionManager()
    private val resourceManager = ResourceManager.getInstance()
    private val useThousandSeparator = GameSession2.getInstance().defaultValues.featureThousandSeparatorDetailViews

    /**
     * Both start at 0 and are only read while a cell binds, so a new value appears only once the
     * affected cell is bound again.
     */
    private var wantedAmount: Int = 0
    private var maxValue: Int = 0

    enum class CellType {

        RESOURCE_SEEK_BAR {
            override val viewType = ResourceCell::class.java

            override fun bind(
                cell: ICell,
                position: Int,
                context: Context?,
                parameters: ExchangeGoldResourceSection
            ) {
                // The position works as a rateDictionary index only because the seek-bar rows come
                // first in cellTypes.
                val resourceId = parameters.rateDictionary.keyAt(position)
                // An id with no matching game resource returns early, leaving only the hidden
                // content that bindCell set.
                val resource = parameters.gameResourceList.findById(resourceId) as GameResource? ?: return
                val rate = parameters.rateDictionary.valueAt(position)
                // The slider capacity is the player's gold; a Player that is not a Player2 gets 0.
                val storeCapacity = (parameters.player as? Player2)?.gold ?: 0
                // SparseIntArray.get returns 0 for an id that has no selection yet.
                val selectedAmount = parameters.selectedResources.get(resourceId)

                cell.asResourceCell().apply {
                    initializeListeners2()
                    setMaxAmount(storeCapacity)
                    showCaptionWithIcons(
                        TextFormats.formatPair(1, rate),
                        resource.iconId,
                        parameters.wantedResource.iconId
                    )
                    // The upper bound is the smaller of gold and maxValue. With 500 gold and
                    // maxValue 300 the slider runs 0..300 in steps of 1. Before setMaxValue runs,
                    // maxValue is 0, so the range is 0..0 for non-negative gold.
                    setRangeWithStep(0, min(storeCapacity, parameters.maxValue), 1)
                    setValue(selectedAmount)
                    setSavedValue(resourceId)
                    setThumbDrawable(resource.iconId)
                    setContentVisible(false, false)
                    parameters.adapter.addCell(this)
                }
            }
        },

        WANTED_RESOURCE {
            override val viewType = MainCell::class.java

            override fun bind(
                cell: ICell,
                position: Int,
                context: Context?,
                parameters: ExchangeGoldResourceSection
            ) {
                cell.asMainCell().apply {
                    setContentVisible(false, false)
                    setImageRes(parameters.wantedResource.iconId)
                    // A null context returns from bind here, after the icon is set, so the title
                    // and subtitle are not updated.
                    setTitle(parameters.wantedResource.getName(context ?: return))
                    setSubtitle(
                        parameters.resourceManager.formatNumberWithOptions(
                            parameters.wantedAmount.toLong(),
                            parameters.useThousandSeparator
                        )
                    )
                }
            }
        },

        FILL_UP {
            override val viewType = ButtonsCell::class.java

            private fun fillUp(section: ExchangeGoldResourceSection) {
                // Any change the adapter makes to the sliders comes back through the listener
                // registered in init.
                section.adapter.distribute(true)
            }

            override fun bind(
                cell: ICell,
                position: Int,
                context: Context?,
                parameters: ExchangeGoldResourceSection
            ) {
                cell.asButtonsCell().setButtons(
                    ButtonsCell.ButtonItem(context, StringIds.fillUp)
                        .setAction { fillUp(parameters) }
                )
            }
        };

        abstract val viewType: Class<out ICell>

        abstract fun bind(
            cell: ICell,
            position: Int,
            context: Context?,
            parameters: ExchangeGoldResourceSection
        )

        protected fun ICell.asResourceCell(): ResourceCell = this as ResourceCell

        protected fun ICell.asMainCell(): MainCell = this as MainCell

        protected fun ICell.asButtonsCell(): ButtonsCell = this as ButtonsCell

    }

    init {
        // Each reported change carries a resource id and its new amount.
        adapter.setListener(FormattedText<Int, Int> { item, total ->
            updateSelectedResources(this, item, total)
        })
        updateCellTypes()
    }

    /**
     * A total of 0 or less removes the id: item 3 with total 0 drops key 3 if present. Any
     * positive total overwrites the entry: item 3 with total 40 stores 3 → 40. The callback then
     * receives the same mutated array instance.
     */
    private fun updateSelectedResources(section: ExchangeGoldResourceSection, item: Int, total: Int) {
        if (total <= 0) {
            val index = section.selectedResources.indexOfKey(item)
            if (index >= 0) {
                section.selectedResources.removeAt(index)
            }
        } else {
            section.selectedResources.put(item, total)
        }
        section.valuesChangesCallback.onResult(section.selectedResources)
    }

    /**
     * Runs once from init, so the number of slider rows is fixed by rateDictionary's size at
     * construction.
     */
    private fun updateCellTypes() {
        cellTypes.clear()

        for (i in 0 until rateDictionary.size()) {
            cellTypes.add(CellType.RESOURCE_SEEK_BAR)
        }
        cellTypes.add(CellType.WANTED_RESOURCE)
        cellTypes.add(CellType.FILL_UP)
    }

    fun setMaxValue(value: Int) {
        maxValue = value
        adapter.setTotal(value)
    }

    fun setWantedAmount(value: Int) {
        wantedAmount = value
        // updateCellTypes always adds WANTED_RESOURCE, so indexOf finds it at position
        // rateDictionary.size().
        notifyItemClicked(cellTypes.indexOf(CellType.WANTED_RESOURCE))
    }

    override fun bindCell(
        cell: ICell,
        position: Int,
        context: Context?
    ) {
        val cellType = cellTypes[position]
        (cell as? BaseCell)?.setContentVisible(false, false)
        cellType.bind(cell, position, context, this)
    }

    override fun getItem(position: Int): Any? {
        val cellType = cellTypes[position]

        return when (cellType) {
            // Slider rows and the button row report NO_HEADER. Only the wanted-resource row yields
            // a value, joined from its name and the current wantedAmount.
            CellType.RESOURCE_SEEK_BAR -> NO_HEADER
            CellType.WANTED_RESOURCE -> StringUtils.getJoinedString(wantedResource.getName(), wantedAmount)
            CellType.FILL_UP -> NO_HEADER
        }
    }

    override fun headerResId(): Int =
            StringIds.exchangeGoldTitle

    override fun itemCount2(): Int {
        return cellTypes.size
    }

    override fun cellClass(position: Int): Class<*>? = cellTypes[position].viewType

    override fun sectionName(): String {
        return "ExchangeGoldResourceSection"
    }

    companion object
}
