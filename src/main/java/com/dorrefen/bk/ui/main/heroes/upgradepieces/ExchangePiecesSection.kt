/*
 * Shows one slider per upgradeable hero piece, then a "fill up" button, then a footer note when
 * some pieces are missing. Only pieces whose upgradeMap is set get a slider, and each slider is
 * tied to a cell in a shared SelectionManager. Every slider change is written into
 * selectedResources, and the whole map is then passed to the callback. The CellType enum maps each
 * list position to its cell class and its binding code. canExchange is set while slider cells bind
 * and is read later when the button cell binds.
 */
package com.dorrefen.bk.ui.main.heroes.upgradepieces

import android.content.Context
import android.util.SparseIntArray
import app.callback2.FormattedText
import app.section.Section
import app.support.DimenIds
import app.support.StringIds
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.ui.viewholder.cells.ResourceCell
import com.dorrefen.bk.view.SelectionManager
import game.modifiers.LordsQuality
import game.modifiers.PieceRequirement
import game.text.TextFormats
import java.util.LinkedList

/**
 * selectedResources is changed in place and the same instance goes to valuesChangesCallback on
 * every change. heroUpgradeRateDictionary maps a source piece id to how many of that piece one
 * upgrade takes.
 */
class ExchangePiecesSection(
    private val upgradePieces: Map<String, PieceRequirement>,
    private val heroUpgradeRateDictionary: SparseIntArray,
    private val selectedResources: SparseIntArray = SparseIntArray(),
    valuesChangesCallback: (SparseIntArray) -> Unit
) : Section() {

    enum class CellType {
        RESOURCE_SEEK_BAR {
            override fun getViewType(): Class<out ICell> = ResourceCell::class.java

            override fun bindView(cell: ICell, position: Int, context: Context?,
                                  parameters: ExchangePiecesSection) {
                // Position indexes availablePieces directly. This works because rebuildCells puts
                // the sliders first, one per available piece, in the same order.
                val piece = parameters.availablePieces[position]
                val toQuality = LordsQuality.findByName(piece.heroPiece.quality)
                // The source piece is the first key of the target's upgradeMap, looked up in
                // upgradePieces. Its rate sets minPiecesCount, which is 0 when the piece or its
                // rate is absent.
                val neededPieceKey = piece.heroPiece.upgradeMap?.entries?.firstOrNull()?.key
                val neededPiece = parameters.upgradePieces[neededPieceKey]
                val fromQuality = LordsQuality.findByName(neededPiece?.heroPiece?.quality)
                val rates = parameters.heroUpgradeRateDictionary
                val rateIndex = rates.indexOfKey(neededPiece?.heroPiece?.id ?: -1)
                val minPiecesCount = if (rateIndex >= 0) rates.valueAt(rateIndex) else 0
                // If the source piece or either quality can't be resolved, the cell is left
                // unbound and is not added to the sorter.
                if (neededPiece != null && fromQuality != null && toQuality != null) {
                    val maxPiecesCount = neededPiece.count
                    val pieceType = neededPiece.heroPiece.primaryKey
                    // SparseIntArray returns 0 for a missing key, so an unselected piece starts at
                    // 0.
                    val selectedPiecesCount = parameters.selectedResources[pieceType]

                    with(cell as ResourceCell) {
                        initializeListeners2()
                        setMaxAmount(maxPiecesCount)
                        showCaptionWithIcons(
                            TextFormats.formatPair(minPiecesCount, 1),
                            fromQuality.drawable,
                            toQuality.drawable
                        )
                        // The slider moves in steps of the rate. With 12 owned and a rate of 5,
                        // the range is 0..12 in steps of 5, and the caption reads the pair (5, 1).
                        setRangeWithStep(0, maxPiecesCount, minPiecesCount)
                        setValue(selectedPiecesCount)
                        setSavedValue(neededPiece.heroPiece.id)
                        setThumbDrawable(fromQuality.drawable)
                        setThumbOffset(DimenIds.resourceIconSize)
                        setContentVisible(false, false)
                    }

                    // Registering the cell lets the fill-up action's distribute call reach every
                    // bound slider.
                    parameters.sorter.addCell(cell)

                    // If the rate is 0, this is always true. Otherwise it needs at least one full
                    // rate of owned pieces: with 3 owned and a rate of 5, it stays unset.
                    if (maxPiecesCount >= minPiecesCount) {
                        parameters.canExchange = true
                    }
                }
            }
        },
        FILL_UP {
            override fun getViewType(): Class<out ICell> = ButtonsCell::class.java

            override fun bindView(cell: ICell, position: Int, context: Context?,
                                  parameters: ExchangePiecesSection) {
                // canExchange is read when this cell binds, so the enabled state reflects only
                // sliders bound before it.
                val builder = ButtonsCell.ButtonItem(context, StringIds.fillUp)
                        .setEnabled(parameters.canExchange)
                        .setAction { parameters.sorter.distribute(true) }
                (cell as ButtonsCell).setButtons(builder)
                // The button content is shown only when the footer is also part of the list.
                cell.setContentVisible(parameters.showFooter, false)
            }
        },
        FOOTER {
            override fun getViewType(): Class<out ICell> = MainCell::class.java

            override fun bindView(cell: ICell, position: Int, context: Context?,
                                  parameters: ExchangePiecesSection) {
                (cell as MainCell).setSubtitleRes(context, StringIds.exchangeFooter)
            }
        };

        abstract fun getViewType(): Class<out ICell>
        abstract fun bindView(cell: ICell, position: Int, context: Context?,
                              parameters: ExchangePiecesSection)
    }

    private val cellTypes = LinkedList<CellType>()
    private val sorter = SelectionManager()
    private val availablePieces = ArrayList<PieceRequirement>()
    /**
     * canExchange is only ever set to true by slider binding. showFooter is decided in
     * rebuildCells and also controls whether the button is visible.
     */
    private var canExchange = false
    private var showFooter = false
    override fun headerResId(): Int = StringIds.exchangePiecesHeader

    override fun itemCount2(): Int = cellTypes.size

    override fun cellClass(position: Int): Class<out ICell> = cellTypes[position].getViewType()

    override fun sectionName(): String = "ExchangePiecesSection"

    /**
     * Slider rows return NO_HEADER. The button and footer rows return their string ids.
     */
    override fun getItem(position: Int): Any? {
        return when (cellTypes[position]) {
            CellType.RESOURCE_SEEK_BAR -> NO_HEADER
            CellType.FILL_UP -> StringIds.fillUp
            CellType.FOOTER -> StringIds.exchangeFooter
        }
    }

    init {
        for (piece in upgradePieces.values) {
            // If `piece.heroPiece.upgradeMap` is not null, then this piece can take part in exchanges.
            if (piece.heroPiece.upgradeMap != null) {
                availablePieces.add(piece)
            }
        }
        sorter.setTotal(Int.MAX_VALUE)
        // A positive amount is stored under the view id, and zero or less removes the key. This
        // way the map holds only nonzero selections before it is sent to the callback.
        sorter.setListener(FormattedText<Int, Int> { selectedViewId: Int, amount: Int ->
            if (amount > 0) {
                selectedResources.put(selectedViewId, amount)
            } else {
                val index = selectedResources.indexOfKey(selectedViewId)
                if (index >= 0) {
                    selectedResources.removeAt(index)
                }
            }
            valuesChangesCallback(selectedResources)
        })
        rebuildCells()
        // Reset after the cells are built, so that only later slider binds can turn it on.
        canExchange = false
    }

    /**
     * Rebuilds the position-to-type list in this order: sliders, then the button, then the footer
     * when pieces are missing.
     */
    private fun rebuildCells() {
        cellTypes.clear()
        for (i in availablePieces.indices) {
            cellTypes.add(CellType.RESOURCE_SEEK_BAR)
        }
        cellTypes.add(CellType.FILL_UP)
        showFooter = UpgradePiecesCalculator.hasMissingPieces(upgradePieces, heroUpgradeRateDictionary)
        if (showFooter) {
            cellTypes.add(CellType.FOOTER)
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        cellTypes[position].bindView(cell, position, context, this)
    }

    companion object {

    }
}
