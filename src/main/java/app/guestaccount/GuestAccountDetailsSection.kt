/*
 * Lists a guest account's login, password and expiry date as three fixed rows, and forwards copy
 * and help actions to callbacks from the owner. getItem and bindCell both map positions 0, 1 and 2
 * to those three fields, so changing the row order means changing both. Binding the expiry row
 * compares the date with the device clock and, once it has passed, posts an AccountExpiredEvent on
 * the default EventBus.
 */
package app.guestaccount

import android.content.Context
import android.view.MenuItem

import app.ui.base.MenuConfig
import org.greenrobot.eventbus.EventBus
import events.AccountExpiredEvent
import app.errors.DateFormatter
import app.section.Section
import app.support.DrawableIds
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.server.BkServerGuestAccount
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate

class GuestAccountDetailsSection(
    private val guestAccount: BkServerGuestAccount,
    private val copyCredentialAction: () -> Unit,
    private val helpshiftAction: () -> Unit
) : Section() {

    private fun onHelpshiftClicked() {
        helpshiftAction()
    }

    private fun onMenuItemClicked(item: MenuItem): Boolean {
        // Returns true only for the copy-credentials item, marking the click as consumed; any
        // other item returns false and is left unhandled here.
        return if (item.itemId == MenuIds.action_copy_credentials) {
            copyCredentialAction()
            true
        } else {
            false
        }
    }

    /**
     * Fixed count that must match the three positions handled in getItem and bindCell.
     */
    override fun itemCount2() = 3

    override fun cellClass(position: Int) = MainCell::class.java

    override fun getItem(position: Int): Any? {
        return when (position) {
            0 -> guestAccount.login
            1 -> guestAccount.password
            2 -> guestAccount.expirationDate
            else -> DumbDeveloperException("No item view type for $position")
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        when (position) {
            0 -> {
                // A null login skips setTitle, leaving the cell's title untouched.
                guestAccount.login?.let { mainCell.setTitle(it) }
                mainCell.setImageRes(DrawableIds.guest_login)
                mainCell.setSubtitleRes(context, StringIds.guest_account_login)
            }
            1 -> {
                mainCell.setContentVisible(true, false)
                guestAccount.password?.let { mainCell.setTitle(it) }
                mainCell.setImageRes(DrawableIds.guest_password)
                mainCell.setSubtitleRes(context, StringIds.guest_account_password)
            }
            2 -> {
                mainCell.setContentVisible(false, false)
                guestAccount.expirationDate?.let {
                    // Compared with the current device date each time this row binds, so an
                    // expired account posts the event on every bind, not just once.
                    if (it.before(BkDeviceDate.now())) {
                        mainCell.setTitleRes(context, StringIds.guest_account_expired)
                        EventBus.getDefault().post(AccountExpiredEvent())
                    } else {
                        // The expiry row is selected only while the account is still valid, and
                        // the date text is set only when a context is available for formatting.
                        selectItem(position)
                        if (context != null) {
                            mainCell.setTitle(DateFormatter.formatDate(context, it))
                        }
                    }
                }
                mainCell.setImageRes(DrawableIds.guest_expiry)
                mainCell.setSubtitleRes(context, StringIds.guest_account_expiry)
                mainCell.setDefaultButton { onHelpshiftClicked() }
            }
        }
    }

    override fun sectionName() = "GuestAccountDetailsSection"

    override fun headerResId() = StringIds.guest_account_details_header

    override fun headerCell() =
        MenuConfig(MenuResources.guest_account_details) { item -> onMenuItemClicked(item) }

    companion object
}
