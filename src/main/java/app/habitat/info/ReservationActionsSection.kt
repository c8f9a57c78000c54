/*
 * Builds a list section of reservation actions for a public habitat, with up to two rows: reserve
 * and assign. At construction, init fills one list with those rows and routes selections to them.
 * Every Section hook (count, cell class, item id, binding) and the selection handler index that
 * same list, so a position always refers to the same row. Each row binds its own MainCell and,
 * when run, calls one of the two Action callbacks passed to the constructor.
 */
package app.habitat.info

import android.content.Context
import app.callback2.Action
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.ui.viewholder.cells.BaseCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import java.util.LinkedList

class ReservationActionsSection(
        private val habitat: PublicHabitat,
        private val isReserved: Boolean,
        private val reservation: Player2?,
        private val canBeAssigned: Boolean,
        private val reserveHabitatAction: Action,
        private val assignReservationAction: Action
) : Section() {

    /**
     * Rows in display order; only buildItems adds to it, and nothing in this class removes from
     * it, so the count is settled once init finishes.
     */
    private val items = LinkedList<ReservationAction>()
    private val resources = ResourceManager.getInstance()

    init {

        // Rows are built before the listener is registered, so the listener only ever sees a
        // complete list.
        buildItems()
        setSelectionListener { runItem(it) }
    }

    private fun buildItems() {

        // A local copy of the nullable property lets the null check below smart-cast it for the
        // canSeeReservations call.
        val r = reservation

        // Add reserve item.
        if (r != null && !isReserved) {
            if (r.canSeeReservations()) {
                items.add(ReserveHabitatItem())
            }
        }

        // Add assign item if allowed.
        if (canBeAssigned) {
            items.add(AssignReservationItem())
        }
    }

    override fun headerResId(): Int = StringKeys.reservation_actions

    override fun itemCount2(): Int = items.size

    override fun cellClass(position: Int): Class<*> = MainCell::class.java

    /**
     * A row's identity is its id value, not its position.
     */
    override fun getItem(position: Int): Any = items[position].getId()

    override fun bindCell(cell: ICell, position: Int, context: Context) {
        // setContentVisible receives true for every row except the last: with two rows, position 0
        // gets true and position 1 gets false; with one row, position 0 gets false.
        items[position].bind(cell, position, context)
        (cell as BaseCell).setContentVisible(position < items.size - 1, false)
    }

    override fun sectionName(): String = "ReservationActionsSection"

    //======================================================
    // Private.
    //======================================================

    private fun runItem(position: Int) {
        // Indexes the list directly; a position outside 0 until size makes the LinkedList throw
        // IndexOutOfBoundsException.
        items[position].run()
    }

    //======================================================
    // Holder
    //======================================================

    private abstract class ReservationAction {
        abstract fun getId(): Any
        abstract fun bind(cell: ICell, position: Int, ctx: Context)
        abstract fun run()
    }

    //======================================================
    // Reserve Item
    //======================================================

    private inner class ReserveHabitatItem : ReservationAction() {

        private val id = Section.NO_HEADER

        override fun getId(): Any = id

        override fun bind(cell: ICell, position: Int, ctx: Context) {
            val mainCell = cell as MainCell

            val imgId: Int
            val title: String

            // Three cases are chosen by primaryEntry: null gives the type's name and icon; present
            // and not pending gives the reserved title and reserved icon; pending gives the same
            // name and icon as the null case.
            val primaryEntry = habitat.primaryEntry
            if (primaryEntry == null) {
                // Not reserved
                title = resources.getFormattedStringFromContext(ctx, habitat.publicType.res.nameRes())
                imgId = habitat.publicType.res.iconRes()
            } else if (!primaryEntry.isPending) {
                // Reserved
                title = resources.getFormattedStringFromContext(ctx, StringKeys.habitat_reserved)
                imgId = habitat.publicType.res.reservedIconResId()
            } else {
                // Pre-reserved
                title = resources.getFormattedStringFromContext(ctx, habitat.publicType.res.nameRes())
                imgId = habitat.publicType.res.iconRes()
            }

            mainCell.setImageRes(imgId)
            mainCell.setTitle(title)
        }

        override fun run() {
            reserveHabitatAction.call()
        }
    }

    //======================================================
    // Assign Item
    //======================================================

    private inner class AssignReservationItem : ReservationAction() {

        /**
         * The same string key serves as this row's id and as its title.
         */
        private val id = StringKeys.assign_reservation

        override fun getId(): Any = id

        override fun bind(cell: ICell, position: Int, ctx: Context) {
            val mainCell = cell as MainCell
            mainCell.setImageRes(DrawableIds.assign_reservation)
            mainCell.setTitleRes(ctx, StringKeys.assign_reservation)
        }

        override fun run() {
            assignReservationAction.call()
        }
    }

    companion object
}
