/*
 * Shows the friends reward info text in an expandable link cell and puts a menu in the header
 * whose claim item runs the claim action. claimAction may be null, and then choosing the claim
 * item does nothing.
 */
package app.sections3

import android.content.Context
import app.callback2.Action
import app.section.SimpleSection
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.MenuConfig
import com.dorrefen.bk.ui.viewholder.cells.ICell
import ui.cells.LinkTextCell

class FriendsRewardInfoSection(
    private var claimAction: Action?,
) : SimpleSection() {

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val linkCell = cell as LinkTextCell
        // The text is loaded through Context.getString, so nothing is bound without a context.
        context?.apply {
            val jsonResultsString = getString(StringIds.friendsRewardInfoText)
            linkCell.bindExpandable(jsonResultsString, false)
        }
    }

    override fun cellClassOf() = LinkTextCell::class.java

    override fun item() = StringIds.friendsRewardInfoText

    override fun headerResId() = StringIds.friendsRewardInfoHeader

    override fun sectionName() = "FriendsRewardInfoSection"

    override fun headerCell(): MenuConfig = MenuConfig(MenuResources.friendsRewardMenu, { item ->
        when (item.itemId) {
            MenuIds.claimReward -> {
                claimAction?.call()
            }
        }
        true
    })
}
