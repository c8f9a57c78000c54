/*
 * Sealed base for upgrade requirement sections that keeps rows as an ordered list of CellType
 * objects. Each CellType binds its row, names its cell class and gives the viewType that getItem
 * switches on. Subclasses fill items and knowledges, map positions to knowledges in getKnowledge
 * and supply upgradableBuilding. One selection listener, set in init, sends knowledge rows to the
 * given callback and other rows to openAllUpgradesAction.
 */
package app.section

import android.content.Context
import app.callback2.Action
import app.callback2.ResultCallback
import app.model.collections.SortedObjectList
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.Knowledge
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.view.BkValuesView
import game.text.StringUtils
import java.util.LinkedList
import ui.cells.ResourceCell

/**
 * Holds info common for all upgradable sections.
 */
sealed class UpgradableSection(
    protected val habitat: OwnedHabitat?,
    val upgradeInfo: HabitatBuilding?,
    private val openAllUpgradesAction: Action,
    selectionListener: ResultCallback<Any?>?
) : Section() {
    /**
     * Maps a row position to its knowledge, or null. It is used by getItem, by the click handling
     * and by KnowledgeCellType.
     */
    abstract fun getKnowledge(index: Int): Knowledge?
    protected val items: LinkedList<CellType> = LinkedList()
    /**
     * Starts with SortedObjectList(0). Subclasses read it by index through getKnowledge.
     */
    protected var knowledges: SortedObjectList =
        SortedObjectList(0)
    // ---------------------------------------------------------------------
    // Section callbacks
    // ---------------------------------------------------------------------
    override fun bindCell(
        cell: ICell,
        position: Int,
        context: Context?
    ) {
        // Passes itemCount() as size. The value and knowledge cell types compare it with position
        // to hide content on the last row.
        items[position].bind(
            cell,
            context,
            this,
            position,
            itemCount()
        )
    }
    /**
     * Builds a per-row item from the fields the row shows. A viewType with no branch here throws
     * DumbDeveloperException.
     */
    override fun getItem(position: Int): Any? {
        return with(items) {
            when (get(position).viewType) {
                CellType.BUILDING_UPGRADE_REQUIREMENT_UPGRADE_INFO_CELL_TYPE ->
                    StringUtils.formatPath2(
                        upgradableBuilding?.resolvedValue,
                        upgradeInfo?.order
                    )
                CellType.BUILDING_UPGRADE_REQUIREMENT_VALUES_CELL_TYPE ->
                    StringUtils.formatPath2(
                        upgradeInfo?.costMap,
                        upgradeInfo?.identifier
                    )
                // A knowledge row whose position maps to no knowledge gives NO_HEADER. Without a
                // habitat the known flag is null.
                CellType.MODEL_STRING_ATTRIBUTED_CELL_TYPE ->
                    getKnowledge(position).let { knowledge: Knowledge? ->
                        knowledge?.let {
                            StringUtils.formatPath2(
                                habitat?.let{
                                    knowledge.isKnownBy(it)
                                },
                                knowledge.id
                            )
                        } ?: NO_HEADER
                    }
                // the header title depends on the category of the upgrade info
                CellType.REQUIREMENT_HEADER_CELL_TYPE ->
                    when (upgradeInfo?.kind) {
                        // Only kinds 2, 3 and 5 have a header string. For example, kind 4 or a
                        // null upgradeInfo gives NO_HEADER.
                        2 -> StringIds.categoryTwoHeader
                        3 -> StringIds.categoryThreeHeader
                        5 -> StringIds.categoryFiveHeader
                        else -> NO_HEADER
                    }
                else -> throw DumbDeveloperException("You have to add comparable item for cell position $position")
            }
        }
    }
    override fun itemCount2(): Int =
            items.size

    override fun cellClass(position: Int): Class<*>  {
        return items[position].cellClass
    }
    abstract val upgradableBuilding: AbstractUpgradableBuildingModelObject?
    init {
        // With a listener, positions 0 and 1 call openAllUpgradesAction. Position 2 with a
        // knowledge reports that knowledge. A later row with no knowledge, such as the header,
        // does nothing. Without a listener, every row calls openAllUpgradesAction.
        setSelectionListener { position: Int ->
            when {
                position > 1 && selectionListener != null ->
                    getKnowledge(position)?.let{
                        selectionListener.onResult(it)
                    }
                else -> openAllUpgradesAction.call()
            }
        }
    }

    /**
     * This class provide cell type. Prefer bind() method over hard-coded if-else.
     */
    abstract class CellType {
        /**
         * size is the section's total row count, used to detect the last row.
         */
        abstract fun bind(
            cell: ICell,
            context: Context?, parameters: UpgradableSection, position: Int, size: Int
        )
        /**
         * Must be one of the constants below, or getItem throws for this row.
         */
        abstract val viewType: Int
        abstract val cellClass: Class<*>

        companion object {
            const val BUILDING_UPGRADE_REQUIREMENT_UPGRADE_INFO_CELL_TYPE = 0
            const val BUILDING_UPGRADE_REQUIREMENT_VALUES_CELL_TYPE = 1
            const val MODEL_STRING_ATTRIBUTED_CELL_TYPE = 2
            const val REQUIREMENT_HEADER_CELL_TYPE = 3
        }
    }

    // ---------------------------------------------------------------------
    // Nested Types
    // ---------------------------------------------------------------------
    protected class ValuesCellType : CellType() {
        /**
         * Adds one value view per costMap entry, then one for the identifier. All views run
         * openAllUpgradesAction when used. Nothing is added when context is null.
         */
        override fun bind(cell: ICell, context: Context?, parameters: UpgradableSection, position: Int, size: Int) {
            (cell as ResourceCell).apply {
                var builder: BkValuesView.ValueItem

                parameters.upgradeInfo?.costMap?.let {
                    for (entry in it) {
                        // Keys must be Int icon ids and values must be Triples. Other types throw
                        // a ClassCastException here. Each Triple holds text, a name or title, and
                        // a highlighted Boolean.
                        val key = entry.key as Int
                        val value = entry.value as Triple<*, *, *>
                        context?.let{
                            builder = BkValuesView.ValueItem()
                                    .setIcon2(key)
                                    .setText2(value.first as CharSequence?)
                                    .setHighlighted(value.third as Boolean)
                                    .setNameRes(value.second as? Int ?: 0).setTitle(value.second as? CharSequence)
                                    .setAction(parameters.openAllUpgradesAction)
                            // The cell's reset (Section.bindHolder) removed the views of an earlier bind.
                            addValuesView(builder.inflateView(it))
                        }
                    }
                }
                // The identifier is shown as text under the duration label with the identifier
                // icon.
                parameters.upgradeInfo?.identifier?.let {id->
                    context?.let{
                        builder = BkValuesView.ValueItem()
                        .setIcon2(DrawableIds.identifierIcon)
                        .setText2(id)
                        .setNameRes(StringIds.label_duration)
                        .setAction(parameters.openAllUpgradesAction)
                        addValuesView(builder.inflateView(it))
                    }
                }
                // Hides content only when this is the last row of the section.
                setContentVisible(position < size-1, true)
            }
        }

        override val viewType = CellType.BUILDING_UPGRADE_REQUIREMENT_VALUES_CELL_TYPE
        override val cellClass: Class<*>
            get() = ResourceCell::class.java
    }

    protected class KnowledgeCellType : CellType() {
        override fun bind(cell: ICell, context: Context?, parameters: UpgradableSection, position: Int, size: Int) {
            (cell as MainCell).apply{
                // When no knowledge maps to this position, the cell is left untouched, and that
                // includes content visibility.
                val knowledge = parameters.getKnowledge(position)
                knowledge?.let {knowledge: Knowledge ->
                    knowledge.categoryId?.let {res->
                        setImageRes(res)
                    }
                    // The title needs both a habitat and a context. A knowledge the habitat does
                    // not know gets the INVALID text type; a known one gets null.
                    if(parameters.habitat!=null && context != null){
                        setTitle(
                            ResourceManager.getInstance().getFormattedStringFromContext(
                                context, StringIds.knowledgeRequirement, knowledge.getName(context)
                            ),
                            if (knowledge.isKnownBy(parameters.habitat)) {
                                null
                            } else {
                                ICell.TextType.INVALID
                            }
                        )
                    }
                    setContentVisible(position < size-1, true)
                }
            }
        }

        override val viewType = CellType.MODEL_STRING_ATTRIBUTED_CELL_TYPE
        override val cellClass: Class<*>
            get() = MainCell::class.java
    }
}
