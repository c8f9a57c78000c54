/*
 * Builds up to two action rows for a reservation and reports the tapped row's code to
 * requestAction. Both branches require the current player to pass isSameAllianceMember for the
 * reservation. If the reservation is neither accepted nor pending and the player
 * canSeeReservations, the cancel and release rows appear. If it is accepted or pending, only the
 * extend row appears; otherwise the section has no rows. Each row object supplies its own icon,
 * title, item value and the integer sent on selection.
 */
package app.sections3

import android.content.Context
import app.callback2.ResultCallback
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.habitat.ReservationEntry
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

/**
 * This section displays options to manage reservations.
 * The cancel and release options are offered when the player [Player2.hasReservationRights],
 * is assigned to the reservation and the reservation is neither accepted nor pending;
 * otherwise an assigned player gets the extend option for an accepted or pending reservation.
 */
class ReservationManagementSection(
    currentPlayer: Player2,
    reservation: ReservationEntry,
    requestAction: ResultCallback<Int?>
) : Section() {

    private val items = ArrayList<ReservationItem>()


    init {

        // canManage and canExtend can never both be true, because one needs the reservation to be
        // neither accepted nor pending and the other needs one of those states.
        val canManage = currentPlayer.canSeeReservations() && !reservation.isAccepted && !reservation.isPending && currentPlayer.isSameAllianceMember(reservation)
        val canExtend = currentPlayer.isSameAllianceMember(reservation) && (reservation.isAccepted || reservation.isPending)

        if (canManage) {
            items.add(ReservationCancelItem())
            items.add(ReservationReleaseItem())
        } else if (canExtend) {
            items.add(ReservationExtendItem())
        }
        // The listener reads items by row, so positions line up with the order in which items were
        // added above.
        setSelectionListener { row: Int -> this.onReservationItemSelected(requestAction, row) }
    }

    override fun headerResId(): Int {
        return StringIds.xm
    }

    override fun itemCount2(): Int {
        return items.size
    }

    override fun cellClass(position: Int): Class<out ICell> {
        return MainCell::class.java
    }

    override fun bindCell(iCell: ICell, position: Int, context: Context?) {
        val reservationItem: ReservationItem = items[position]
        reservationItem.bindCell(iCell, context)
    }

    override fun getItem(position: Int): Any? {
        return items[position].value
    }

    override fun sectionName(): String {
        return "ReservationManagementSection"
    }

    private fun onReservationItemSelected(requestAction: ResultCallback<Int?>, position: Int) {
        val reservationItem: ReservationItem = items[position]

        // Forwards only the row's rowCount value, not the position. Cancel sends 1, release 2 and
        // extend 3, even when extend is shown alone at position 0.
        requestAction.onResult(reservationItem.rowCount)
    }

    companion object

    private interface ReservationItem {
        val value: Any?
        fun bindCell(iCell: ICell, context: Context?)
        /**
         * Distinct for each item type, since it is the only thing requestAction receives to tell
         * the choices apart.
         */
        val rowCount: Int
    }

    private class ReservationCancelItem : ReservationItem {
        override val value: Any
            get() = StringIds.S

        override fun bindCell(iCell: ICell, context: Context?) {
            val cell = iCell as MainCell
            cell.setImageRes(DrawableIds.l0)
            cell.setTitleRes(context, StringIds.S)
        }

        override val rowCount: Int
            get() = 1
    }

    private class ReservationReleaseItem : ReservationItem {
        override val value: Any
            get() = StringIds.Il

        override fun bindCell(iCell: ICell, context: Context?) {
            val cell = iCell as MainCell
            cell.setImageRes(DrawableIds.a1)
            cell.setTitleRes(context, StringIds.Il)
        }

        override val rowCount: Int
            get() = 2
    }

    private class ReservationExtendItem : ReservationItem {
        override val value: Any
            get() = StringIds.C3

        override fun bindCell(iCell: ICell, context: Context?) {
            val cell = iCell as MainCell
            cell.setImageRes(DrawableIds.a1)
            cell.setTitleRes(context, StringIds.C3)
        }

        override val rowCount: Int
            get() = 3
    }
}
