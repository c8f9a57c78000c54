/*
 * Lists a regions list as main cells, one per region, with an optional sort menu in the header and
 * a diplomacy image on rows that don't match a reference id. The factory returns null for an empty
 * list, so a built section has at least one row. Selecting a row hands the region at that position
 * to the click callback, and choosing a menu item passes the item id to the sorting listener. The
 * sorting is fixed at construction, so the checked menu item reflects only the value passed in.
 */
package app.sections3

import android.content.Context
import app.section.Section
import app.section.SelectionCallback
import app.ui.base.MenuConfig
import app.support.DrawableIds
import app.support.MenuResources
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.RegionsList
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.DiplomacyUtils
import app.callback2.ResultCallback
import regions.RegionViewModel

class CapturedRegionsSection private constructor(
    private val regions: RegionsList,
    private val showSortMenu: Boolean,
    private val sorting: RegionsList.Sorting,
    private val selectedId: Int,
    private val sortingListener: SelectionCallback,
    regionCellClicked: ResultCallback<Any?>,
) : Section() {

    private val strings = ResourceManager.getInstance()

    init {
        setSelectionListener { position ->
            regionCellClicked.onResult(regions.getAt(position))
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        // Each element is cast to RegionViewModel, so any other element type throws
        // ClassCastException here.
        val region = regions.getAt(position) as RegionViewModel

        val title = region.regionName
        if (title != null) {
            mainCell.setTitle(title)
        }

        // displayName is the default subtitle; any slot other than -1 replaces it with the slot
        // filled into the region subtitle format, e.g. slot 3 fills the format with 3.
        var subtitle = region.displayName
        if (region.slot != -1) {
            // The !! throws if the formatted string comes back null.
            subtitle = strings.getFormattedStringFromContext(context, StringIds.regionSubtitleFormat, region.slot)!!
        }

        mainCell.setSubtitle(subtitle)
        mainCell.setImageRes(DrawableIds.regionIcon)

        // The diplomacy image is only shown when a reference id is set and the region's info doesn't match it
        if (selectedId != -1 && region.regionInfo?.regionId != selectedId) {
            // A null regionInfo also counts as not matching, so such rows get the image too; the
            // image is picked from region.count.
            mainCell.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(region.count))
        }

        // The first argument is true on every row but the last: with 4 regions, positions 0 to 2
        // pass true and position 3 passes false.
        mainCell.setContentVisible(position < itemCount() - 1, true)
    }

    override fun getItem(position: Int): Any {
        return regions.getAt(position)
    }

    override fun headerResId() = StringIds.capturedRegionsHeader

    override fun itemCount2() = regions.size()

    override fun cellClass(position: Int) = MainCell::class.java

    override fun sectionName() = "CapturedRegionsListSection"

    override fun headerCell(): MenuConfig? {
        // Without the flag the header carries no menu at all.
        if (!showSortMenu) {
            return null
        }
        // The second lambda checks the menu item whose id is the current sorting's menuResource;
        // if findItem finds no such item it returns null and this throws.
        return MenuConfig(
            MenuResources.regionSortingMenu,
            { item ->
                sortingListener.onSelected(item.itemId)
                true
            },
            { menu ->
                menu.findItem(sorting.menuResource).isChecked = true
            }
        )
    }

    companion object {
        fun create(
            regions: RegionsList,
            showSortMenu: Boolean,
            currentSorting: RegionsList.Sorting,
            selectedId: Int,
            sortingViewListener: SelectionCallback,
            regionCellClicked: ResultCallback<Any?>,
        ): Section? {
            // An empty list gives null rather than a section with no rows.
            return if (regions.isEmpty()) {
                null
            } else CapturedRegionsSection(
                regions, showSortMenu, currentSorting, selectedId, sortingViewListener, regionCellClicked
            )
        }
    }
}
