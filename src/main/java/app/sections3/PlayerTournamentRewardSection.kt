/*
 * Shows tournament rewards in exactly two rows. Row 0 is a resource cell with one icon and amount
 * view per cost entry when rewards exist, or a no-reward title when rewards is null. Row 1 is
 * always the reward note. cellClass and bindCell pick the cell type by the same test, so they have
 * to stay in step or the casts in bindCell fail.
 */
package app.sections3

import android.content.Context
import app.section.Section
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.view.BkValuesView
import tournament2.TournamentYieldEntry
import ui.cells.ResourceCell

internal class PlayerTournamentRewardSection(
    private val rewards: TournamentYieldEntry?
) : Section() {

    private val strings = ResourceManager.getInstance()
    /**
     * The separator setting is read once, at construction, and passed to every amount formatted in
     * bindCell.
     */
    private val thousandSeparator = GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews

    override fun bindCell(cell: ICell, position: Int, context: Context) {
        if (position == 0 && rewards != null && context != null) {
            val resourceCell = cell as ResourceCell
            // If costs is null, no value views are added, but the row is still made visible.
            rewards.costs?.forEach {
                // The amount is widened to Long before formatting, and the separator flag decides
                // the grouping.
                val amount = strings.formatNumberWithOptions(it.amount.toLong(), thousandSeparator)
                resourceCell.addValuesView(
                    BkValuesView.ValueItem()
                        .setIcon2(it.volume)
                        .setText2(amount)
                        .inflateView(context)
                )
            }
            resourceCell.setContentVisible(true, false)
        } else if (position == 0 && rewards == null) {
            with(cell as MainCell) {
                setTitleRes(context, StringKeys.tournamentNoRewardText)
                setContentVisible(true, false)
            }
        } else {
            (cell as MainCell?)!!.setSubtitleRes(context, StringKeys.tournamentRewardNote)
        }
    }

    override fun getItem(position: Int): Any? {
        return if (position == 0) NO_HEADER else StringKeys.tournamentRewardNote
    }

    protected override fun headerResId(): Int = StringKeys.tournamentRewardHeader
    override fun itemCount2(): Int = 2
    /**
     * Must mirror the first branch of bindCell: ResourceCell only for row 0 with rewards, MainCell
     * for everything else.
     */
    override fun cellClass(position: Int): Class<*> = if (position == 0 && rewards != null) ResourceCell::class.java else MainCell::class.java
    override fun sectionName(): String = "PlayerTournamentRewardSection"
}
