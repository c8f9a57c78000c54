/*
 * Lists the given regions as main cells, each with a subtitle built from slot and display name, a
 * region icon and, depending on a reference id, a diplomacy image. Selecting a row passes the list
 * element to the callback. The factory returns null for an empty list, and bindCell and getItem
 * both require the elements to be RegionViewModel.
 */
package app.sections3

import android.content.Context
import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.DiplomacyUtils
import app.callback2.ResultCallback
import app.support.DrawableIds
import regions.RegionViewModel

class Last3RegionsSection private constructor(
    private val regions: List<*>,
    private val selectedId: Int,
    regionCellClicked: ResultCallback<Any?>,
) : Section() {

    private val strings = ResourceManager.getInstance()

    init {
        setSelectionListener { position ->
            regionCellClicked.onResult(regions[position])
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        val region = regions[position] as RegionViewModel
        val title = region.regionName
        if (title != null) {
            mainCell.setTitle(title)
        }
        // The format receives slot and displayName in that order, e.g. slot 2 and a display name
        // of North fill its first and second arguments.
        mainCell.setSubtitle(
            strings.getFormattedStringFromContext(
                context,
                StringIds.lastRegionSubtitleFormat,
                region.slot,
                region.displayName
            )
        )
        mainCell.setImageRes(DrawableIds.regionIcon)

        // Without a reference id the diplomacy image is always shown, otherwise only when the region's info doesn't match it
        if (selectedId != -1 && (region.regionInfo == null || region.regionInfo?.regionId != selectedId)) {
            // Both branches set the same image from region.count, so only a row whose
            // regionInfo.regionId equals a set selectedId goes without it.
            mainCell.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(region.count))
        } else if (selectedId == -1) {
            mainCell.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(region.count))
        }
        // True on every row but the last.
        mainCell.setContentVisible(position < itemCount() - 1, true)
    }

    override fun getItem(position: Int): RegionViewModel {
        return regions[position] as RegionViewModel
    }

    override fun headerResId() = StringIds.lastRegionsHeader

    override fun itemCount2() = regions.size

    override fun cellClass(position: Int) = MainCell::class.java

    override fun sectionName() = "Last3RegionsListSection"

    companion object {
        fun create(
            regions: List<*>,
            selectedId: Int,
            regionCellClicked: ResultCallback<Any?>,
        ): Section? {
            // An empty list gives null rather than a section with no rows.
            return if (regions.isEmpty()) {
                null
            } else Last3RegionsSection(regions, selectedId, regionCellClicked)
        }
    }
}
