/*
 * Builds a list section of resource-request rows, one for each resource id that was passed in or,
 * if none was passed, for each default tracked id. Each row shows the resource icon and a
 * formatted title. The row is disabled and cannot be selected while the habitat's store of that
 * resource is full. A restriction flag also blocks the conquer row. A tap on a row is turned into
 * that row's resource id and passed to the click callback.
 */
package com.dorrefen.bk.ui.game.castle.building.section

import android.content.Context
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.model.collections.GameResourceList
import app.support.StringIds
import app.section.Section
import game.text.StringUtils
import java.util.LinkedList

class RequestResourcesSection(
    val habitatResources: HabitatResourceMap,
    private val gameResources: GameResourceList,
    storeResourceArray: IntArray,
    val isRestricted: Boolean,
    clickAction: ResultCallback<Int>
) : Section() {
    private val cellTypes: MutableList<CellType> = LinkedList()
    private val resourceManager = ResourceManager.getInstance()

    init {
        // Without given resource ids the default tracked resources are shown
        val resourceIds =
            if (storeResourceArray.isNotEmpty()) storeResourceArray else HabitatResourceMap.trackedResourceIds
        // Filtering values() keeps enum declaration order and drops unknown or repeated ids: [3,
        // 1] gives WOOD then ORE, and [5, 5, 9] gives only SPY_RES.
        val trackedResource = CellType.values().filter { resourceIds.contains(it.resourceId) }
        cellTypes.addAll(trackedResource)
        // The click callback receives the row's resource id, not its list position.
        setSelectionListener { position: Int -> dispatchClick(clickAction, this, position) }
    }

    private fun dispatchClick(
        clickAction: ResultCallback<Int>,
        section: RequestResourcesSection,
        position: Int
    ) {
        clickAction.onResult(section.cellTypes[position].resourceId)
    }

    override fun bindCell(
        cell: ICell,
        position: Int,
        context: Context?
    ) {
        val cellType = cellTypes[position]
        // A resource id with no game resource is passed on as null, and bindResource then leaves
        // the cell as it was.
        cellType.bindResource(cell, context, gameResources.findById(cellType.resourceId) as GameResource?, this)
    }

    override fun getItem(position: Int): Any {
        val resourceId = cellTypes[position].resourceId
        // Joins the resource id with its current full state.
        return StringUtils.getJoinedString(resourceId, habitatResources.isFull(resourceId))
    }

    override fun headerResId(): Int =
            StringIds.requestResourcesTitle

    override fun itemCount2(): Int {
        return cellTypes.size
    }

    override fun cellClass(position: Int): Class<*>? = MainCell::class.java

    override fun sectionName(): String {
        return "RequestResourcesSection"
    }

    override fun isItemSelectable(position: Int): Boolean {
        // The same isVisible check decides whether a row can be selected and whether bindResource
        // enables it.
        return cellTypes[position].isVisible(this)
    }

    enum class CellType {

        SPY_RES {
            override val resourceId: Int = 5

            override fun isHighlighted(parameters: RequestResourcesSection): Boolean {
                // Highlighted only when the section has more than one row; with a single row
                // nothing is highlighted.
                return parameters.itemCount2() > 1
            }
        },

        CONQUER_RES {
            override val resourceId: Int = 6

            // Also hidden when the section is restricted, even if the store has room.
            override fun isVisible(parameters: RequestResourcesSection): Boolean {
                return super.isVisible(parameters) && !parameters.isRestricted
            }
        },

        WOOD {
            override val resourceId: Int = 1

            override fun isHighlighted(parameters: RequestResourcesSection): Boolean {
                return parameters.itemCount2() > 1
            }
        },

        STONE {
            override val resourceId: Int = 2

            override fun isHighlighted(parameters: RequestResourcesSection): Boolean {
                return parameters.itemCount2() > 1
            }
        },

        ORE {
            override val resourceId: Int = 3
        };

        abstract val resourceId: Int

        open fun isHighlighted(parameters: RequestResourcesSection): Boolean {
            return false
        }

        open fun isVisible(parameters: RequestResourcesSection): Boolean {
            // Rows are usable only while the habitat's store for this resource is not full.
            return !parameters.habitatResources.isFull(resourceId)
        }

        fun bindResource(
            cell: ICell,
            context: Context?,
            resource: GameResource?,
            parameters: RequestResourcesSection
        ) {
            resource?.let {
                cell.asMainCell().apply {
                    setImageRes(it.iconId)
                    // let and apply are inline, so a null context returns from bindResource after
                    // the icon is set, and the title, enabled state and highlight are skipped.
                    setTitle(
                        parameters.resourceManager.getFormattedStringFromContext(
                            context,
                            StringIds.requestResourceFormat,
                            it.getName(context ?: return)
                        )
                    )

                    // Rows that fail the visibility check are disabled and get the unavailable
                    // subtitle; enabled rows get no subtitle here.
                    val enabled: Boolean = isVisible(parameters)
                    setEnabled(enabled)
                    if (!enabled) {
                        setSubtitle(
                            parameters.resourceManager
                                .getStringFromContext(context, StringIds.resourceUnavailable)
                        )
                    }
                    // The highlight state decides whether the cell's extra content is shown.
                    setContentVisible(isHighlighted(parameters), true)
                }
            }
        }

        private fun ICell.asMainCell(): MainCell = this as MainCell
    }

    companion object
}
