/*
 * Builds a section whose row shows how many rewards can be claimed together and runs a supplied
 * action when the row is selected. Instances come from create, which checks a default-values
 * feature flag and the count. bindCell formats the title from count and marks it invalid when
 * hasWarnings is set.
 */
package app.events.presenter

import android.content.Context
import app.callback2.Action
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils

class ClaimAllRewardsSection(
    private val count: Int,
    private val hasWarnings: Boolean,
    private val claimAllAction: Action
) : SimpleSection() {

    private val gameSession = ResourceManager.getInstance()

    init {
        // The listener forwards every selection to claimAllAction, and onClaimAll does not use the
        // position.
        setSelectionListener { onClaimAll(it) }
    }

    private fun onClaimAll(position: Int) {
        claimAllAction.call()
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        cell as MainCell
        cell.setImageRes(DrawableIds.claimAllIcon)
        val title = gameSession.getFormattedStringFromContext(context, StringIds.claimAllRewards, count)
        // With warnings, the formatted title gets a warning-sign prefix and the INVALID text type.
        // For example, count 3 gives the claim-all string formatted with 3, shown after the sign.
        if (hasWarnings) {
            cell.setTitle("⚠ $title", ICell.TextType.INVALID)
        } else {
            cell.setTitle(title)
        }
    }

    override fun item(): String = StringUtils.getJoinedString(StringIds.claimAllRewards, count)
    override fun cellClassOf(): Class<out ICell> = MainCell::class.java
    override fun headerResId(): Int = StringIds.claimAllRewardsHeader
    override fun sectionName(): String = "ClaimAllRewardsSection"

    companion object {
        @JvmStatic
        fun create(count: Int, hasWarnings: Boolean, claimAllAction: Action): ClaimAllRewardsSection? {
            // Returns null unless the feature flag is on and the count is above one, so a count of
            // 1 or 0 yields no section at all.
            if (GameSession2.getInstance().getDefaultValues().featureCollectAllRewardsButton && count > 1) {
                return ClaimAllRewardsSection(count, hasWarnings, claimAllAction)
            }
            return null
        }
    }
}
