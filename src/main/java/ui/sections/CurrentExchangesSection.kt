/*
 * Builds a list section for a selected habitat that shows the goods and troops of current
 * exchanges, followed by one row per transit. The init block turns each TransitWrapper into either
 * an icon-only WrapperItem or an ExchangeItem that lists amounts. It then appends one TransitItem
 * per Transit, so list positions follow that order. Every Section callback (count, item, cell
 * class, binding) is forwarded by position to the matching SectionItem in items. Each TransitItem
 * keeps a reference back to this section so that binding can call selectItem, and its button
 * reports the transit through the speed-up callback.
 */
package ui.sections

import android.content.Context
import android.util.SparseIntArray

import app.callback2.Action
import app.callback2.ResultCallback
import app.errors.DateFormatter
import transit.TransitWrapper
import app.model.collections.GameResourceList
import app.model.collections.UnitList
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds

import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.habitat.Transit
import com.dorrefen.bk.model.habitat.TransitList
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.model.server.Unit
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.view.BkValuesView
import com.dorrefen.common.model.BkDeviceDate

import ui.cells.ResourceCell

import app.log.Logger

class CurrentExchangesSection(
    private val selectedHabitat: PublicHabitat,
    private val transits: TransitList,
    movementTransitsItemList: List<TransitWrapper>,
    gameUnits: UnitList,
    gameResources: GameResourceList,
    private val speedUpReturningTransitAction: ResultCallback<Any?>
) : Section() {
    /**
     * Fetched once per section and passed into each ExchangeItem and TransitItem created in init.
     */
    private val resourceManager: ResourceManager = ResourceManager.getInstance()
    private val worldGameRulesCenter: GameSession2 = GameSession2.getInstance()

    /**
     * Common shape for the three row kinds: getModel feeds getItem, getCellClass feeds cellClass,
     * and bindCell casts the cell to the class its own getCellClass reports.
     */
    interface SectionItem {
        fun getModel(): Any?
        fun bindCell(cell: ICell, position: Int, context: Context?)
        fun getCellClass(): Class<*>?
    }

    /**
     * Filled only in init, in display order, so an index here equals a list position; a position
     * outside 0 until itemCount2() makes getItem, bindCell and cellClass throw
     * IndexOutOfBoundsException.
     */
    private val items: MutableList<SectionItem> = ArrayList()

    override fun sectionName(): String =
            "CurrentExchangesSection"

    override fun itemCount2(): Int =
            items.size

    override fun getItem(position: Int): Any? {
        return items[position].getModel()
    }

    override fun headerResId(): Int =
            StringIds.currentExchangesHeader

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        items[position].bindCell(cell, position, context)
    }

    override fun cellClass(position: Int): Class<*>? {
        return items[position].getCellClass()
    }

    /**
     * Row for a wrapper that carries neither resource nor unit counts. It shows only the icon the
     * wrapper picks for the selected habitat, and that same icon value is its model.
     */
    class WrapperItem(private val wrapper: TransitWrapper, private val mSelectedHabitat: PublicHabitat) : SectionItem {
        override fun getModel(): Any {
            return wrapper.iconFor(mSelectedHabitat)
        }

        override fun bindCell(cell: ICell, position: Int, context: Context?) {
            val mainCell: MainCell = cell as MainCell
            mainCell.setImageRes(wrapper.iconFor(mSelectedHabitat))
            mainCell.setContentVisible(false, false)
        }

        override fun getCellClass(): Class<*> {
            return MainCell::class.java
        }
    }

    /**
     * Row listing the amounts carried by one wrapper. isLast is true only for the final wrapper in
     * the list given to the section.
     */
    class ExchangeItem(
        private val wrapper: TransitWrapper?,
        private val gameUnits: UnitList,
        private val gameResources: GameResourceList,
        private val resourceManager: ResourceManager,
        private val isLast: Boolean
    ) : SectionItem {
        override fun getModel(): Any? {
            return wrapper
        }

        override fun bindCell(cell: ICell, position: Int, context: Context?) {
            // Resources take precedence: when both count maps exist, only resources are shown.
            // When neither exists, or context is null, nothing is added and a debug line is
            // logged.
            val resources: SparseIntArray? = wrapper?.getResourceCounts()
            val units: SparseIntArray? = wrapper?.getUnitCounts()
            val resourceCell: ResourceCell = cell as ResourceCell
            resourceCell.setCleared(true)
            if (context != null && resources != null) {
                bindResources(resourceCell, resources, context)
            } else if (context != null && units != null) {
                bindUnits(resourceCell, units, context)
            } else {
                Logger.withTag("CurrentExchangesSection").debug("Wrong data for " + ExchangeItem::class.java.getName())
            }
            // This runs after either helper, so the separator ends up following isLast rather than
            // the value the helper set.
            resourceCell.setSeparatorVisible(isLast, false)
        }

        /**
         * Adds one titled value per resource id whose amount is above zero. Ids not found in
         * gameResources are skipped, as are zero and negative amounts.
         */
        private fun bindResources(cell: ResourceCell, resources: SparseIntArray, context: Context) {
            var builder: BkValuesView.ValueItem
            for (i in 0 until resources.size()) {
                val amount: Int = resources.valueAt(i)
                if (amount > 0) {
                    val id: Int = resources.keyAt(i)
                    val resource: GameResource? = gameResources.findById(id) as GameResource?
                    if (resource != null) {
                        builder = BkValuesView.ValueItem()
                            .setTitle(resource.getName())
                            .setTextRes(amount)
                        val view: BkValuesView = builder.inflateView(context)
                        cell.addValue(view)
                    }
                }
            }
            // no separator in resource mode
            cell.setSeparatorVisible(false, false)
        }

        private fun bindUnits(cell: ResourceCell, units: SparseIntArray, context: Context) {
            val size: Int = units.size()
            for (i in 0 until size) {
                val amount: Int = units.valueAt(i)
                // Besides positive amounts, -1 is also kept; zero and other negative amounts are
                // skipped.
                if (amount > 0 || amount == -1) {
                    val id = units.keyAt(i)
                    // Ids -1 and 0 are not looked up in gameUnits. They get an icon instead of a
                    // name (attack for -1, defense for 0), and their amount is always run through
                    // unit_count_format, even when it is -1.
                    if (id == -1 || id == 0) {
                        val title: Int
                        val amountStr: String = resourceManager.getFormattedStringFromContext(context, StringIds.unit_count_format, amount)
                        title = if (id == -1) DrawableIds.unit_attack else DrawableIds.unit_defense
                        val builder = BkValuesView.ValueItem()
                            .setIcon2(title)
                            .setText2(amountStr)
                        val view: BkValuesView = builder.inflateView(context)
                        cell.addValue(view)
                    } else {
                        val unit: Unit? = gameUnits.findById(id) as Unit?
                        if (unit != null) {
                            val amountStr: String
                            // Example: an entry with key 42 and amount -1 shows "?", while amount
                            // 7 goes through unit_count_format. An id missing from gameUnits adds
                            // nothing.
                            amountStr = if (amount > 0) resourceManager.getFormattedStringFromContext(context, StringIds.unit_count_format, amount) else "?"
                            val builder = BkValuesView.ValueItem()
                                .setTitle(unit.getName())
                                .setText2(amountStr)
                            val view: BkValuesView = builder.inflateView(context)
                            cell.addValue(view)
                        }
                    }
                }
            }
            // separator in unit mode
            cell.setSeparatorVisible(true, true)
        }

        override fun getCellClass(): Class<*> {
            return ResourceCell::class.java
        }
    }

    /**
     * Row for one Transit: icon, counterpart habitat name, arrival text and, for returning
     * transits that can be sped up, a speed-up button. parameters is the owning section, used to
     * call selectItem.
     */
    class TransitItem(private val parameters: CurrentExchangesSection, private val transit: Transit, private val selectedHabitat: PublicHabitat, private val resourceManager: ResourceManager, private val worldGameRulesCenter: GameSession2, private val animated: Boolean, private val speedUpReturningTransitAction: ResultCallback<Any?>) : SectionItem {
        override fun getModel(): Any {
            return Section.NO_HEADER
        }

        override fun bindCell(cell: ICell, position: Int, context: Context?) {
            val mainCell: MainCell = cell as MainCell
            val source: PublicHabitat? = transit.getSourceHabitat()
            val attacker: PublicHabitat? = transit.getAttackerHabitat()
            // animated is true for every transit except the last, as computed in init.
            mainCell.setContentVisible(animated, true)
            mainCell.setImageRes(transit.getTransitIcon(selectedHabitat.getPublicType(), selectedHabitat.getId2()))
            // The title is set only when there is an attacker. With no usable source (null or id
            // 0), or when the selected habitat is the source, the attacker is named. When the
            // selected habitat is the attacker, the source is named. Otherwise the title is left
            // untouched.
            if (attacker != null) {
                if (source == null || source.getId2() == 0) {
                    mainCell.setTitle(attacker.getDisplayName())
                } else if (source != null && selectedHabitat.getId2() == source.getId2()) {
                    mainCell.setTitle(attacker.getDisplayName())
                } else if (selectedHabitat.getId2() == attacker.getId2() && source != null) {
                    mainCell.setTitle(source.getDisplayName())
                }
            }
            val arrivalTime: BkDeviceDate? = transit.getArrivalTime()
            if (arrivalTime != null && context != null) {
                val arrivalStr: String
                // Integer division truncates, so both past times and anything under one second
                // left (e.g. 999 ms giving 0) show arrivalNow instead of a formatted date.
                val secondsRemaining: Long = arrivalTime.remainingMillis() / 1000
                arrivalStr = if (secondsRemaining <= 0) resourceManager.getStringFromContext(context, StringIds.arrivalNow) else DateFormatter.format(context, arrivalTime)
                mainCell.setSubtitle(arrivalStr)
                // selectItem is called with this row's position only when both an arrival time and
                // a context are present.
                parameters.selectItem(position)
            }
            if (transit.isReturning() && transit.canSpeedUp(worldGameRulesCenter.getDefaultValues())) {
                val description: String = resourceManager.getStringFromContext(context, StringIds.speedUp)
                // The button hands the Transit itself to the callback given to the section.
                mainCell.setImageButton(DrawableIds.ic_transit_speedup, description, Action {
                    speedUpReturningTransitAction.onResult(transit)
                })
            }
        }

        override fun getCellClass(): Class<*> {
            return MainCell::class.java
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so items, resourceManager and
     * worldGameRulesCenter are already set when this block runs.
     */
    init {
        for (i in movementTransitsItemList.indices) {
            val transitWrapper: TransitWrapper = movementTransitsItemList[i]
            val resources: SparseIntArray? = transitWrapper.getResourceCounts()
            val units: SparseIntArray? = transitWrapper.getUnitCounts()
            // A wrapper with either count map non-null becomes an ExchangeItem. With three
            // wrappers, only index 2 gets isLast = true.
            items.add(
                if (units == null && resources == null) WrapperItem(transitWrapper, selectedHabitat) else ExchangeItem(
                    transitWrapper,
                    gameUnits,
                    gameResources,
                    resourceManager,
                    i == movementTransitsItemList.size - 1
                )
            )
        }
        // Transit rows come after all wrapper rows. With three transits, animated is true for
        // indexes 0 and 1 and false for 2. A null element fails at the !! with a
        // NullPointerException.
        transits.forEachIndexed { i, transit ->
            items.add(TransitItem(this, transit!!, selectedHabitat, resourceManager, worldGameRulesCenter, i < transits.size() - 1, speedUpReturningTransitAction))
        }
    }
}
