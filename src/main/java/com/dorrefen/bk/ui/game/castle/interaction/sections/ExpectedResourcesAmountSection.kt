/*
 * Shows how much of each resource a habitat would hold after an incoming amount is added, using
 * one of two layouts. A map with exactly one resource gets two rows: one names the resource with
 * its incoming amount, the other shows the resulting amount over capacity. Any other map gets a
 * single row listing amount over capacity for every resource. Each total is the stored amount plus
 * the entry in incomeAmounts, colored through resolveTextType and formatted through
 * formatStylized. Binding reads the income array at bind time, so an array passed to
 * setIncomeAmounts takes effect on the next bind.
 */
package com.dorrefen.bk.ui.game.castle.interaction.sections

import android.content.Context
import android.util.SparseIntArray
import ui.cells.ResourceCell
import app.model.collections.GameResourceList
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.habitat.Resource
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.view.BkValuesView
import java.util.ArrayList
import java.util.LinkedList
import app.section.Section
import game.text.TextFormats.formatStringPairAlt

class ExpectedResourcesAmountSection(
    val resourceList: HabitatResourceMap,
    private val layoutId: Int,
) : Section() {
    /**
     * Keyed by resource type. SparseIntArray.get returns 0 for a missing key, so resources without
     * an entry add nothing to the stored amount.
     */
    private var incomeAmounts = SparseIntArray()
    private val gameResources: GameResourceList = GameSession2.getInstance().getGameState().resources
    private val numberFormatter: ResourceManager = ResourceManager.getInstance()
    private val thousandSeparators =
        GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews

    private val cellTypes = LinkedList<CellType>()
    /**
     * Assigned once in init; true only when the map holds exactly one resource.
     */
    private val singleResource: Boolean

    /**
     * Replaces the array reference without copying it. Cells that are already bound keep their
     * text until they are bound again.
     */
    fun setIncomeAmounts(incomeResourcesAmountsArray: SparseIntArray) {
        this.incomeAmounts = incomeResourcesAmountsArray
    }

    private enum class CellType {
        EXCHANGE_AMOUNT_CELL {
            override fun bind(cell: ICell, position: Int, context: Context?, parameters: ExpectedResourcesAmountSection) {
                val cellView = cell as MainCell
                // Only the first key is read, which fits the single-resource layout where this row
                // is used.
                val resourceType = parameters.resourceList.getKeyAt(0)

                val resource = parameters.gameResources.findById(resourceType) as GameResource?
                resource?.let {
                    cellView.setImageRes(it.iconId)
                    // A null context returns from bind through the inline let, skipping the
                    // subtitle and the setContentVisible call below.
                    cellView.setTitle(it.getName(context ?: return))
                    // The subtitle is the incoming amount alone, for example 150, not the
                    // resulting total.
                    cellView.setSubtitle(parameters.formatStylized(parameters.incomeAmounts.get(resourceType)))
                }
                cellView.setContentVisible(true, false)
            }

            override fun getViewClass(): Class<*> {
                return MainCell::class.java
            }
        },
        STORE_AMOUNT_CELL {
            override fun bind(cell: ICell, position: Int, context: Context?, parameters: ExpectedResourcesAmountSection) {
                val cellView = cell as MainCell

                val resourceType = parameters.resourceList.getKeyAt(0)
                // Type 4 gets no amount bound; for it the row only receives the content-visibility
                // call below.
                if (resourceType != 4) {
                    val resource = parameters.resourceList.getResource(resourceType)
                    resource?.let {
                        // The lookup uses the Resource's own type. If either the map entry or the
                        // game resource is missing, nothing is bound.
                        val gameResource = parameters.gameResources.findById(it.type) as GameResource?
                        gameResource?.let { foundResource ->
                            bindStoreAmount(foundResource, it, resourceType, cell, parameters)
                        }
                    }
                }
                cellView.setContentVisible(false, false)
            }

            private fun bindStoreAmount(resource: GameResource, resources: Resource, type: Int, cell: ICell, parameters: ExpectedResourcesAmountSection) {
                val income = parameters.incomeAmounts.get(type)
                // Example: stored 700 plus income 150 gives 850. With capacity 1000, the title
                // shows 850 over 1000 in the warning style.
                val newAmount = resources.amount + income
                val newCapacity = resources.capacity

                val cellView = cell as MainCell
                cellView.setImageRes(resource.iconId)
                cellView.setTitle(
                    formatStringPairAlt(
                        parameters.formatStylized(newAmount),
                        parameters.formatStylized(newCapacity)
                    ),
                    parameters.resolveTextType(newAmount, newCapacity)
                )
            }

            override fun getViewClass(): Class<*> {
                return MainCell::class.java
            }
        },
        MULTI_RESOURCES_CELL {
            override fun bind(cell: ICell, position: Int, context: Context?, parameters: ExpectedResourcesAmountSection) {
                // Views are built from value items in map order, skipping type 4 and any entry
                // that lacks a game resource or a context.
                val builders = ArrayList<BkValuesView>()
                val resourceListSize = parameters.resourceList.size()
                for (i in 0 until resourceListSize) {
                    val resourceType = parameters.resourceList.getKeyAt(i)


                    if (resourceType == 4) {
                        continue
                    }

                    val resources = parameters.resourceList.getResource(resourceType)
                    if (resources != null) {
                        val resource = parameters.gameResources.findById(resources.type) as GameResource?
                        if (resource != null && context != null) {
                            addResourceValue(context, resource, resources, resourceType, builders, parameters)
                        }
                    }
                }
                val cellView = cell as BaseCell
                cellView.setContentVisible(false, false)
                // The cast to ResourceCell happens only when at least one value exists, so an
                // empty list leaves the cell's values untouched.
                if (!builders.isEmpty()) {
                    val cellMulti = cell as ResourceCell
                    cellMulti.setValues(*builders.toTypedArray())
                }
            }

            private fun addResourceValue(context: Context?, resource: GameResource, resources: Resource, type: Int, builders: ArrayList<BkValuesView>, parameters: ExpectedResourcesAmountSection) {
                val newAmount = resources.amount + parameters.incomeAmounts.get(type)
                val newCapacity = resources.capacity
                val textType = parameters.resolveTextType(newAmount, newCapacity)

                if (context != null) {
                    val builder = BkValuesView.ValueItem()
                        .setText2(formatStringPairAlt(parameters.formatStylized(newAmount), parameters.formatStylized(newCapacity)))
                        .setTextColorRes(textType?.getColor() ?: ICell.DEFAULT_TEXT_COLOR)
                        .setIcon2(resource.iconId)
                        .createView(context)
                    // createView may yield null, and such an entry is dropped rather than added.
                    if (builder != null) {
                        builders.add(builder)
                    }
                }
            }

            override fun getViewClass(): Class<*> {
                return ResourceCell::class.java
            }
        };

        abstract fun bind(cell: ICell, position: Int, context: Context?, parameters: ExpectedResourcesAmountSection)
        abstract fun getViewClass(): Class<*>
    }

    init {
        // Runs after the property initializers above, so cellTypes exists here. Exactly one
        // resource gives two rows; zero or several give one multi-resource row.
        this.singleResource = resourceList.size() == 1
        if (singleResource) {
            cellTypes.add(CellType.EXCHANGE_AMOUNT_CELL)
            cellTypes.add(CellType.STORE_AMOUNT_CELL)
        } else {
            cellTypes.add(CellType.MULTI_RESOURCES_CELL)
        }
    }

    // Full storage is invalid, 80% of capacity or more is a warning
    private fun resolveTextType(amount: Int, capacity: Int): ICell.TextType? {
        // Example with capacity 1000: 1000 or more is INVALID, 800 to 999 is WARNING and 799 is
        // null. The 0.8 product is a Double, and a capacity of 0 makes any non-negative amount
        // INVALID.
        return if (amount >= capacity) {
            ICell.TextType.INVALID
        } else if (amount >= capacity * 0.8) {
            ICell.TextType.WARNING
        } else {
            null
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        cellTypes[position].bind(cell, position, context, this)
    }

    /**
     * Every position returns the whole map, not a per-row item.
     */
    override fun getItem(position: Int): HabitatResourceMap {
        return resourceList
    }

    private fun formatStylized(amount: Int): String {
        // Widens the value to Long and applies the thousand-separator setting, which is read once
        // from the game defaults.
        return numberFormatter.formatNumberWithOptions(amount.toLong(), thousandSeparators)
    }

    override fun headerResId(): Int {
        // The header id is whatever layoutId the caller passed in.
        return layoutId
    }

    override fun itemCount2(): Int {
        return cellTypes.size
    }

    override fun cellClass(position: Int): Class<*> {
        return cellTypes[position].getViewClass()
    }

    override fun sectionName(): String {
        return "ExpectedResourcesAmountSection"
    }

    companion object
}
