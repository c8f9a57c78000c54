/*
 * Wraps an email account in a single row. Binding shows the account name with a change-email
 * subtitle and a help image button. The row tap and the help button run separate actions.
 */
package sections

import android.content.Context
import app.callback2.Action
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.account.EmailAccount
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

/**
 * Account screen row of the linked email account: shows its address; tapping the row runs
 * onEmailAction, the help button opens support.
 */
class EmailAccountSection private constructor(
    private val account: EmailAccount,
    private val onEmailAction: Action,
    private val onSupport: Action
) : SimpleSection() {

    init {
        // The tap ignores the item and always runs onEmailAction; the help button has its own
        // listener, set in bindCell.
        setSelectionListener { onEmailAction.call() }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        mainCell.setTitle(account.name)
        mainCell.setSubtitleRes(context, StringIds.changeEmail)
        // The button label is read through ResourceManager with the nullable context, and the
        // button runs onSupport.
        mainCell.setImageButton(DrawableIds.helpIcon, ResourceManager.getInstance().getStringFromContext(context, StringIds.help), onSupport)
        mainCell.setContentVisible(false, false)
    }

    /**
     * The item is the account name, the same text shown as the title.
     */
    override fun item(): Any? = account.name

    override fun cellClassOf(): Class<*> = MainCell::class.java

    override fun sectionName(): String = "EmailAccountSection"

    companion object {
        /**
         * Exposes create as a static method, so Java callers can write EmailAccountSection.create
         * instead of going through Companion.
         */
        @JvmStatic
        fun create(account: EmailAccount, onEmailAction: Action, onSupport: Action): EmailAccountSection =
            EmailAccountSection(account, onEmailAction, onSupport)
    }
}
