/*
 * One row per detail holder, showing its poster image, optional title and subtitle. Selecting a
 * row passes that holder's building id to the click callback.
 */
package app.sections3

import app.callback2.ResultCallback
import android.content.Context
import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsPresenter.DetailHolder
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class RegionImprovementOverviewSection(
        private val detailHolderList: List<DetailHolder>,
        cellClickAction: ResultCallback<Int?>
) : Section() {
    init {
        setSelectionListener { position ->
            val buildingId = detailHolderList[position].buildingId
            // A building id of -1 marks a row with no building; tapping it does nothing.
            if (buildingId != -1) {
                cellClickAction.onResult(buildingId)
            }
        }
    }

    override fun itemCount2(): Int {
        return detailHolderList.size
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    override fun getItem(position: Int): Any {
        return detailHolderList[position]
    }

    override fun bindCell(iCell: ICell, position: Int, context: Context?) {
        val cell = iCell as MainCell
        val detailHolder = detailHolderList[position]
        cell.setImageRes(detailHolder.posterResId)
        val title = detailHolder.title
        // A null title skips setTitle, while the subtitle is always set, even when null.
        if (title != null) {
            cell.setTitle(title)
        }
        cell.setSubtitle(detailHolder.subtitle)
    }

    override fun headerResId(): Int {
        return StringIds.ie
    }

    override fun sectionName(): String {
        return "RegionImprovementOverviewSection"
    }

}
