/*
 * Builds a three-row section for depositing resources from one owned habitat: a header with the
 * habitat's icon and name, a row of resource views, and a footer text. populateCellTypes fixes
 * positions 0 to 2 as HEADER, RESOURCES and FOOTER, and bindCell, cellClass, getItem and
 * isItemSelectable all index that list. Each enum entry's configure reads the habitat and the
 * resource map back through the section passed in. The resource row also uses a game resource list
 * that the companion captures once. Selecting any selectable row runs the action given at
 * construction.
 */
package com.dorrefen.bk.ui.game.alliance.sections

import android.content.Context
import app.callback2.Action
import app.model.collections.GameModel
import app.model.collections.GameResourceList
import app.section.Section
import app.support.StringIds
import app.ui.util.ResourceValueViews
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import java.util.LinkedList
import ui.cells.ResourceCell

class PlayerDepositResourcesSection(
    private val selectedHabitat: OwnedHabitat,
    private val resources: HabitatResourceMap,
    openHabitatsListScreenAction: Action
) : Section() {
    private val cellTypes = LinkedList<CellType>()

    /**
     * isClickable defaults to false, so only HEADER and RESOURCES, which pass true, report as
     * selectable.
     */
    private enum class CellType(val isClickable: Boolean = false) {
        HEADER(true) {
            override fun cellClass(): Class<*>? {
                return MainCell::class.java
            }

            override fun configure(
                cell: ICell,
                context: Context?,
                parameters: PlayerDepositResourcesSection
            ) {
                val mainCell = cell as MainCell
                mainCell.setImageRes(parameters.getSelectedHabitat().getPublicType().res.iconRes())
                mainCell.setTitle(parameters.getSelectedHabitat().displayName)
                // No population subtitle: the model holds no habitat population (the server sends none).
                // The friends section passes false as this first argument to drop the separator
                // below its last row.
                mainCell.setContentVisible(false, false)
            }
        },
        RESOURCES(true) {
            override fun cellClass(): Class<*>? {
                return ResourceCell::class.java
            }

            override fun configure(
                cell: ICell,
                context: Context?,
                parameters: PlayerDepositResourcesSection
            ) {
                val resourceCell = cell as ResourceCell
                // Unlike the header and footer, this row passes true as the first argument;
                // resource views are added only when a context is present.
                resourceCell.setContentVisible(true, false)
                if (context != null) {
                    ResourceValueViews.addProductionViews(
                        context,
                        resourceCell,
                        parameters.getResources(),
                        gameResourceList
                    )
                }
            }
        },
        FOOTER {
            override fun cellClass(): Class<*>? {
                return MainCell::class.java
            }

            override fun configure(
                cell: ICell,
                context: Context?,
                parameters: PlayerDepositResourcesSection
            ) {
                val mainCell = cell as MainCell
                mainCell.setSubtitleRes(context, StringIds.depositResourcesFooter)
                mainCell.setContentVisible(false, false)
            }
        };

        abstract fun configure(cell: ICell, context: Context?, parameters: PlayerDepositResourcesSection)

        abstract fun cellClass(): Class<*>?
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        cellTypes[position].configure(cell, context, this)
    }

    override fun getItem(position: Int): Any? {
        val type = cellTypes[position]
        // Starts as Section.NO_HEADER, which RESOURCES leaves unchanged; HEADER yields the habitat
        // and FOOTER the footer string id.
        var item: Any? = Section.NO_HEADER
        when (type) {
            CellType.HEADER -> item = selectedHabitat
            CellType.RESOURCES -> {}
            CellType.FOOTER -> item = StringIds.depositResourcesFooter
        }
        return item
    }

    /**
     * Read by CellType.configure through the section passed in as parameters.
     */
    fun getResources(): HabitatResourceMap {
        return resources
    }

    fun getSelectedHabitat(): OwnedHabitat {
        return selectedHabitat
    }

    private fun populateCellTypes() {
        // Clearing first keeps the list at exactly three entries even if this method is called
        // again.
        cellTypes.clear()
        cellTypes.add(CellType.HEADER)
        cellTypes.add(CellType.RESOURCES)
        cellTypes.add(CellType.FOOTER)
    }

    public override fun itemCount2(): Int {
        return cellTypes.size
    }

    public override fun cellClass(position: Int): Class<*>? {
        return cellTypes[position].cellClass()
    }

    override fun sectionName(): String {
        return "PlayerDepositResourcesSection"
    }

    override fun isItemSelectable(position: Int): Boolean {
        return cellTypes[position].isClickable
    }

    companion object {
        /**
         * Companion members initialize once, when the class is first initialized, so every section
         * shares the resource list read from the game state at that moment.
         */
        private val gameModel: GameSession2 = GameSession2.getInstance()

        private val gameData: GameModel
        private val gameResourceList: GameResourceList

        init {
            gameData = gameModel.getGameState()
            gameResourceList = gameData.resources
        }
    }

    init {
        populateCellTypes()
        // The constructor parameter is not a property, so it can be reached only here; the
        // listener ignores the position and runs the same action for any selected row.
        setSelectionListener { openHabitatsListScreenAction.call() }
    }
}
