/*
 * Shows a fixed two-row section about alliance ranking. Row 0 has an icon and a title and is the
 * only row that reacts to taps; row 1 shows subtitle text only.
 */
package app.sections3

import android.content.Context
import app.callback2.Action
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

/**
 * General info about the ranking, with a first row that triggers the click callback
 */
class AllianceRankingSection(cellClickCallback: Action) : Section() {

    init {
        // Every row tap is routed here, but onItemClicked ignores every position except
        // RANKING_DESCRIPTION, so tapping row 1 does nothing.
        setSelectionListener { row: Int -> this.onItemClicked(cellClickCallback, row) }
    }

    private fun onItemClicked(cellClickCallback: Action, position: Int) {
        if (position == RANKING_DESCRIPTION) {
            cellClickCallback.call()
        }
    }

    override fun headerResId(): Int {
        return StringIds.P1
    }

    override fun itemCount2(): Int {
        return ROW_COUNT
    }

    override fun cellClass(position: Int): Class<out ICell> {
        return MainCell::class.java
    }

    override fun bindCell(iCell: ICell, position: Int, context: Context?) {
        val cell = iCell as MainCell
        if (position == RANKING_DESCRIPTION) {
            cell.setImageRes(DrawableIds.Q4)
            cell.setTitleRes(context, StringIds.pn)
        } else {
            cell.setSubtitleRes(context, StringIds.Q1)
        }
    }

    override fun getItem(position: Int): Any {
        // Mirrors bindCell: row 0 yields the title string id and any other position yields the
        // subtitle id.
        return if (position == RANKING_DESCRIPTION) StringIds.pn else StringIds.Q1
    }

    override fun sectionName(): String {
        return "AllianceRankingSection"
    }

    companion object {
        private const val RANKING_DESCRIPTION = 0
        /**
         * Must stay in step with the two branches in bindCell and getItem; raising it adds rows
         * that reuse the subtitle branch.
         */
        private const val ROW_COUNT = 2
    }
}
