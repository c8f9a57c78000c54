/*
 * Shows tournament rewards in two rows. Row 0 is a ResourceCell with one value view per reward and
 * an optional bonus button, or, when there are no rewards, a MainCell with the no-rewards title.
 * Row 1 is a MainCell whose info text depends first on premium status and then on whether rewards
 * exist. cellClass, bindCell and getItem each repeat these same conditions, so they must be
 * changed together.
 */
package app.sections3

import android.content.Context
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import app.callback2.Action
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.view.BkValuesView
import ui.cells.ResourceCell
import tournament2.TournamentYieldEntry

internal class TournamentRewardSection(
    private val rewards: TournamentYieldEntry?,
    private val isPremium: Boolean,
    private val bonus: Action?
) : Section() {

    private val formatter: ResourceManager
    private val useThousandSeparator: Boolean

    init {
        formatter = ResourceManager.getInstance()
        val s = GameSession2.getInstance()
        val diploSettings = s.getDefaultValues()
        useThousandSeparator = diploSettings.featureThousandSeparatorDetailViews
    }

    override fun headerResId(): Int {
        return StringIds.tournament_reward_header
    }

    override fun itemCount2(): Int {
        // The section always has two rows, however many rewards there are.
        return 2
    }

    override fun getItem(position: Int): Any? {
        // For row 1 this returns the same string id that bindCell uses as the subtitle.
        return if (position == 0) {
            Section.NO_HEADER
        } else if (isPremium) {
            StringIds.tournament_reward_premium_info
        } else {
            if (rewards != null) StringIds.tournament_reward_info else StringIds.tournament_no_reward_info
        }
    }

    override fun cellClass(position: Int): Class<*> {
        // This check must match the cast in bindCell, or row 0 would be cast to the wrong cell
        // class.
        return if (position == 0 && rewards != null) {
            ResourceCell::class.java
        } else {
            MainCell::class.java
        }
    }

    override fun bindCell(cell: ICell, position: Int, ctx: Context?) {
        if (position == 0 && rewards != null) {
            val cell = cell as ResourceCell
            val bk = rewards.rewards
            // Nothing is added when the reward list is null or when there is no context to inflate
            // views with.
            if (bk != null && ctx != null) {
                for (reward in bk) {
                    val stylizedAmount =
                        formatter.formatNumberWithOptions(reward.amount.toLong(), useThousandSeparator)
                    cell.addValueView(
                        BkValuesView.ValueItem()
                            .setIcon2(reward.volume)
                            .setText2(stylizedAmount)
                            .inflateView(ctx)
                    )
                }
            }
            // The bonus button is added only when a bonus action was given and a context exists.
            if (bonus != null && ctx != null) {
                cell.setActionView(
                    BkValuesView.ValueItem()
                        .setIcon2(DrawableIds.icon_bonus)
                        .setAction(bonus)
                        .inflateView(ctx)
                )
            }
            cell.setContentVisible(true, false)
        } else if (position == 0 && rewards == null) {
            val cell = cell as MainCell
            cell.setTitleRes(ctx, StringIds.tournament_no_rewards_title)
            cell.setContentVisible(true, false)
        } else {
            val cell = cell as MainCell
            // Premium takes priority, so a premium player without rewards still sees the premium
            // info.
            val subtitleRes = if (isPremium) {
                StringIds.tournament_reward_premium_info
            } else if (rewards != null) {
                StringIds.tournament_reward_info
            } else {
                StringIds.tournament_no_reward_info
            }
            cell.setSubtitleRes(ctx, subtitleRes)
        }
    }

    override fun sectionName(): String {
        return "TournamentRewardSection"
    }
}
