/*
 * Turns one player into a list section of one or two MainCell rows: a rankings row always, and a
 * statistics row when the server defaults enable the statistics web view. Binding, getItem and the
 * selection listener all split on position 0. Row 0 opens rankings with the whole player, and any
 * other row opens statistics with the player's id.
 */
package app.network2

import android.content.Context
import app.callback2.ResultCallback
import app.section.Section
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Player
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class PlayerRankingsStatisticsSection(publicPlayer: Player, openRankingsAction: ResultCallback<Player>, openStatisticsAction: ResultCallback<Int>) : Section() {
    private val player: Player = publicPlayer
    private val numberFormatter: ResourceManager = ResourceManager.getInstance()
    private val defaultValues: DefaultValues = GameSession2.getInstance().defaultValues
    override fun sectionName(): String = "PlayerRankingsStatisticsSection"
    override fun itemCount2(): Int = sectionCount
    override fun headerResId(): Int = StringKeys.Uk
    override fun cellClass(position: Int): Class<*> = MainCell::class.java
    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        // Row 0 is rankings; every other row is statistics, matching the selection listener and
        // getItem.
        if (position == 0) {
            (cell as MainCell).apply {
                setTitleRes(context, StringKeys.Jj)
                setImageRes(DrawableIds.u6)
            }
            // The rank subtitle, formatted with digit separators, is set only for a positive rank
            // and a non-null context.
            if (player.rank > 0 && context != null) {
                cell.setSubtitleFormatted(context, StringKeys.fk, numberFormatter.formatNumberWithSeparator(player.rank.toLong()))
            }
        } else {
            (cell as MainCell).apply {
                setTitleRes(context, StringKeys.Nj)
                setImageRes(DrawableIds.Q0)
            }
        }
    }

    override fun getItem(position: Int): Int? = if (position == 0) StringKeys.Jj else StringKeys.Nj

    // The statistics row is only shown when the statistics web view is enabled
    private val sectionCount: Int = if (defaultValues.isStatisticsWebViewEnabled) 2 else 1

    companion object {}

    init {
        // Registered once at construction, capturing the two callbacks from the constructor.
        setSelectionListener { position: Int ->
            if (position == 0) {
                openRankingsAction.accept(player)
            } else {
                openStatisticsAction.accept(player.id)
            }
        }
    }
}
