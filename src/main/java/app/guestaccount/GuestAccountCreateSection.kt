/*
 * Shows one create-account row whose selection and button each forward to a callback supplied by
 * the owner. Selecting the row calls createAccountAction, while the row's default button calls
 * openHelpshift; the section keeps no state besides these two callbacks.
 */
package app.guestaccount

import android.content.Context

import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringIds

import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

/**
 * Section whose cell starts account creation; the cell's button opens Helpshift.
 */
class GuestAccountCreateSection(
    private val createAccountAction: () -> Unit,
    private val openHelpshift: () -> Unit
) : SimpleSection() {

    init {
        // Registered once at construction; the selected position is passed on but ignored by the
        // handler, so any selected row triggers account creation.
        setSelectionListener { onCreateAccountClicked(it) }
    }

    private fun onCreateAccountClicked(position: Int) {
        createAccountAction()
    }

    private fun onHelpshiftClicked() {
        openHelpshift()
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        mainCell.setTitleRes(context, StringIds.create_account)
        mainCell.setImageRes(DrawableIds.create_account)
        mainCell.setDefaultButton { onHelpshiftClicked() }
    }

    override fun item() = StringIds.create_account

    override fun headerResId() = StringIds.guest_account_create_header

    override fun cellClassOf() = MainCell::class.java

    override fun sectionName() = "GuestAccountCreateSection"

    companion object
}
