/*
 * Builds a list section of up to three rows for obtaining silver: a normal trade row, a premium
 * trade row and a request row. Each row is added only when its data is present and the game
 * defaults allow it. The constructor computes the lock flag, picks the rows in updateCellTypes and
 * installs a tap listener. After that, the count, class, item and binding overrides all answer by
 * position from the same cellTypes list. Each CellType entry binds its own cell and names its view
 * class, and taps go through onCellTapped, which calls one of the three supplied actions.
 */
package com.dorrefen.bk.ui.game.castle.building.upgrade

import app.callback2.Action
import android.content.Context
import ui.cells.InfoCell
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.view.BkValuesView
import java.util.LinkedList
import app.support.StringIds
import app.section.Section
import game.text.StringUtils

class SilverRequestSection(
    private val resource: GameResource?,
    habitatResources: HabitatResourceMap,
    habitatCount: Int,
    private val tradeValues: BkValuesView.ValueItem?,
    private val premiumTradeValues: BkValuesView.ValueItem?,
    private val resourceTradeAction: Action,
    private val premiumTradeAction: Action,
    requestAction: Action,
) : Section() {

    /**
     * Computed once from isFull(6) on the habitat map. It disables the request row, adds its
     * unavailable subtitle, blocks the request action on tap and feeds into the request row's
     * item.
     */
    private val requestLocked: Boolean = habitatResources.isFull(6)
    /**
     * Position n in every override means cellTypes[n], so the order set in updateCellTypes is the
     * display order.
     */
    private val cellTypes = LinkedList<CellType>()

    private enum class CellType {
        TRADE_CELL {
            override fun bind(cell: ICell, position: Int, context: Context?, parameters: SilverRequestSection) {
                val cellView = cell as InfoCell
                // The non-null assertion holds because updateCellTypes adds this row only when
                // tradeValues is non-null.
                val valueItem = parameters.tradeValues!!
                if (valueItem is BkValuesView.ValueItemSimple) {
                    // Only a ValueItemSimple gets a click action, so tapping the value itself also
                    // starts the resource trade; other item kinds are bound without one.
                    valueItem.setAction { runResourceTrade(parameters) }
                }
                val builder = InfoCell.InfoCellBuilder(0, null)
                    .addValue(valueItem)
                // The first flag is true for every row except the last. With three rows, positions
                // 0 and 1 pass true and position 2 passes false.
                cellView.setContentVisible(position < parameters.cellTypes.size - 1, false)
                cellView.bind(builder)
            }

            override fun getViewClass(): Class<*> {
                return InfoCell::class.java
            }

            private fun runResourceTrade(parameters: SilverRequestSection) {
                parameters.resourceTradeAction.call()
            }
        },
        TRADE_PREMIUM_CELL {
            override fun bind(cell: ICell, position: Int, context: Context?, parameters: SilverRequestSection) {
                val cellView = cell as InfoCell
                // This row exists only when premiumTradeValues is non-null and the special
                // exchange feature is on, so the assertion holds.
                val valueItem = parameters.premiumTradeValues!!
                if (valueItem is BkValuesView.ValueItemSimple) {
                    valueItem.setAction { runPremiumTrade(parameters) }
                }
                val builder = InfoCell.InfoCellBuilder(0, null)
                    .addValue(valueItem)
                cellView.setContentVisible(position < parameters.cellTypes.size - 1, false)
                cellView.bind(builder)
            }

            override fun getViewClass(): Class<*> {
                return InfoCell::class.java
            }

            private fun runPremiumTrade(parameters: SilverRequestSection) {
                parameters.premiumTradeAction.call()
            }
        },
        REQUEST_CELL {
            override fun bind(cell: ICell, position: Int, context: Context?, parameters: SilverRequestSection) {
                val cellView = cell as MainCell
                // Non-null because the request row is only added when resource is non-null.
                val resource = parameters.resource!!
                cellView.setImageRes(resource.iconId)
                // If context is null, the elvis returns from bind here: the icon is already set,
                // but the title, enabled state and subtitle are not applied.
                cellView.setTitle(ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.requestResourceFormat, resource.getName(context ?: return)))
                cellView.setEnabled(!parameters.requestLocked)
                if (parameters.requestLocked) {
                    cellView.setSubtitleRes2(context, StringIds.requestUnavailable)
                }
            }

            override fun getViewClass(): Class<*> {
                return MainCell::class.java
            }
        };

        abstract fun bind(cell: ICell, position: Int, context: Context?, parameters: SilverRequestSection)
        abstract fun getViewClass(): Class<*>
    }

    companion object {
        /**
         * Maps a tapped index to an action by row kind. A request tap is ignored while
         * requestLocked is true, which matches the disabled state set in bind.
         */
        private fun onCellTapped(section: SilverRequestSection, requestAction: Action, index: Int) {
            if (section.cellTypes[index] === CellType.TRADE_CELL) {
                section.resourceTradeAction.call()
            }

            if (section.cellTypes[index] === CellType.TRADE_PREMIUM_CELL) {
                section.premiumTradeAction.call()
            } else if (section.cellTypes[index] === CellType.REQUEST_CELL && !section.requestLocked) {
                requestAction.call()
            }
        }
    }

    init {

        val gameSession = GameSession2.getInstance().getDefaultValues()
        // Example: with 3 habitats and a threshold of 5 this is false, so the mass-request flag
        // below is false and no request row is added.
        val hasEnoughCastles = habitatCount >= gameSession.massRequestNobleMetalsHabitatCount
        // Runs after the property initializers above, so cellTypes and the constructor values
        // already exist when rows are chosen.
        updateCellTypes(
            gameSession.battleSystemValues.silverIsGlobal,
            gameSession.featureMassRequestNobleMetals && hasEnoughCastles,
            gameSession.featureSpecialExchange
        )
        setSelectionListener { position -> onCellTapped(this, requestAction, position) }
    }

    /**
     * Rebuilds rows in fixed order: trade, premium, request. Example: with silverIsGlobal true
     * only trade rows can appear, and with no values and no resource the section has zero rows.
     */
    private fun updateCellTypes(silverIsGlobal: Boolean, massRequestEnabled: Boolean, specialExchangeEnabled: Boolean) {
        cellTypes.clear()
        if (tradeValues != null) {
            cellTypes.add(CellType.TRADE_CELL)
        }
        if (specialExchangeEnabled && premiumTradeValues != null) {
            cellTypes.add(CellType.TRADE_PREMIUM_CELL)
        }
        if (!silverIsGlobal && massRequestEnabled && resource != null) {
            cellTypes.add(CellType.REQUEST_CELL)
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        cellTypes[position].bind(cell, position, context, this)
    }

    override fun getItem(position: Int): Any? {
        return when (cellTypes[position]) {
            CellType.TRADE_CELL -> tradeValues
            CellType.TRADE_PREMIUM_CELL -> premiumTradeValues
            CellType.REQUEST_CELL -> {
                // The request row's item is built from the icon id and the lock flag rather than
                // from a value object.
                StringUtils.formatPath2(resource!!.iconId, requestLocked)
            }
        }
    }

    override fun headerResId(): Int {
        return StringIds.silverRequestHeader
    }

    override fun itemCount2(): Int {
        return cellTypes.size
    }

    override fun cellClass(position: Int): Class<*> {
        return cellTypes[position].getViewClass()
    }

    override fun sectionName(): String {
        return "SilverRequestSection"
    }
}
