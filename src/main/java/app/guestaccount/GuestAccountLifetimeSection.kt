/*
 * Lets the user pick a guest account lifetime on a resource cell and reports each chosen value to
 * changeAccountLifetimeAction.
 */
package app.guestaccount

import android.content.Context

import app.section.SimpleSection
import app.support.StringIds
import game.text.StringUtils

import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.ResourceCell

/**
 * Section for choosing the guest account lifetime.
 */
class GuestAccountLifetimeSection(
    private val minLifetime: Int,
    private val changeAccountLifetimeAction: (Int) -> Unit,
    private val maxLifetime: Int
) : SimpleSection() {

    private fun onLifetimeChanged(newProgress: Int?) {
        // The listener value must be non-null; a null throws here because of the non-null
        // assertion.
        changeAccountLifetimeAction(newProgress!!)
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val resourceCell = cell as ResourceCell
        resourceCell.reset()
        resourceCell.initializeListeners2()
        // The range is always 1 to maxLifetime in steps of 1, starting at minLifetime; with 30 and
        // 7 the cell offers 1..30 showing 7.
        resourceCell.setRangeWithStep(1, maxLifetime, 1)
        resourceCell.setValue(minLifetime)
        // Attached after setValue, so the new listener is not yet in place when the starting value
        // is set.
        resourceCell.setValueListener { onLifetimeChanged(it as Int?) }
        resourceCell.setContentVisible(false, false)
    }

    override fun item(): String {
        return StringUtils.getJoinedString(maxLifetime, minLifetime)
    }

    override fun headerResId() = StringIds.guest_account_lifetime_header

    override fun cellClassOf() = ResourceCell::class.java

    override fun sectionName() = "GuestAccountLifetimeSection"

    companion object
}
