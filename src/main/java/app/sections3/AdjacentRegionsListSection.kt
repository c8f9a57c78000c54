/*
 * Shows a non-empty list of regions as MainCell rows, with an optional sort menu in the header.
 * The only way to build it is Factory.create, which returns null for an empty RegionsList. Row
 * taps go through the selection listener set in init. That listener fetches the region at the
 * tapped position and hands it to the click callback. Sort-menu choices forward the menu item id
 * to the sorting listener. Per row, currentSortId decides which subtitle format is used and
 * whether the right-hand diplomacy image appears.
 */
package app.sections3

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import app.callback2.ResultCallback
import app.section.Section
import app.section.SelectionCallback
import app.support.DrawableIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.RegionsList
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.DiplomacyUtils
import regions.RegionViewModel

class AdjacentRegionsListSection private constructor(
    private val regions: RegionsList,
    private val showSorting: Boolean,
    private val sorting: RegionsList.Sorting?,
    private val currentSortId: Int,
    private val sortingListener: SelectionCallback,
    regionCellClicked: ResultCallback<Any>
) : Section() {

    private val resources = ResourceManager.getInstance()

    init {
        // The tapped position is used to read the region again from the list, so it has to be the
        // same index that getItem and bindCell use.
        setSelectionListener { notifyRegionClicked(regionCellClicked, it) }
    }

    override fun getItem(position: Int): Any? {
        return regions.getAt(position)
    }

    override fun headerCell(): MenuConfig? {
        // The menu needs both showSorting and a non-null sorting. checkSortItem is only passed in
        // this branch, where sorting is known to be non-null, so its !! holds.
        return if (showSorting && (sorting != null)) {
            MenuConfig(
                MenuResources.e0,
                ::onMenuItemSelected,
                ::checkSortItem
            )
        } else {
            null
        }
    }

    override fun headerResId(): Int {
        return StringIds.A0
    }

    override fun itemCount2(): Int {
        return regions.size()
    }

    override fun sectionName(): String {
        return "AdjacentRegionsListSection"
    }

    override fun cellClass(position: Int): Class<out ICell> {
        return MainCell::class.java
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        cell as MainCell

        // Each list entry is cast to RegionViewModel; an element of any other type throws
        // ClassCastException here.
        val region = regions.getAt(position) as RegionViewModel

        region.regionName?.let {
            cell.setTitle(it)
        }

        // -1 means no current region to compare against
        val subtitle = if (currentSortId != -1) {
            // A region whose id equals currentSortId gets the vu format with only the slot. A
            // different id, or a null regionInfo or regionId, falls back to wu with slot and
            // display name. Example: with currentSortId 7, regionId 7 gives vu, while regionId 3
            // or null gives wu.
            region.regionInfo?.regionId?.let {
                if (it == currentSortId) resources.getFormattedStringFromContext(
                    context,
                    StringIds.vu,
                    region.slot
                ) else resources.getFormattedStringFromContext(
                    context,
                    StringIds.wu,
                    region.slot,
                    region.displayName
                )
            } ?: resources.getFormattedStringFromContext(
                context,
                StringIds.wu,
                region.slot,
                region.displayName
            )
        } else {
            // With -1 there is nothing to compare against, so every row uses the wu format.
            resources.getFormattedStringFromContext(
                context,
                StringIds.wu,
                region.slot,
                region.displayName
            )
        }
        cell.setSubtitle(subtitle!!)

        cell.setImageRes(DrawableIds.G6)
        // The diplomacy image is skipped only for the row matching currentSortId. A null regionId
        // never equals an Int, so such a row still gets the image. With -1, every row gets it.
        if (currentSortId != -1) {
            val flag = region.regionInfo?.regionId == currentSortId
            if (!flag) {
                cell.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(region.count))
            }
        } else {
            cell.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(region.count))
        }
        // The first argument is true for every row but the last. With itemCount() at 4, it is true
        // for positions 0 to 2 and false for 3.
        cell.setContentVisible(position < itemCount().minus(1), true)
    }

    private fun notifyRegionClicked(regionCellClicked: ResultCallback<Any>, position: Int) {
        regionCellClicked.onResult(regions.getAt(position))
    }

    private fun onMenuItemSelected(item: MenuItem): Boolean {
        // The selected item's id is forwarded unchanged, and the selection is always reported as
        // handled by returning true.
        sortingListener.onSelected(item.itemId)
        return true
    }

    private fun checkSortItem(menu: Menu) {
        // Marks the menu entry whose id is the current sorting's menuResource as checked.
        menu.findItem(sorting!!.menuResource).isChecked = true
    }

    companion object Factory {
        fun create(
            regions: RegionsList,
            showSorting: Boolean,
            sorting: RegionsList.Sorting?,
            currentSortId: Int,
            sortingListener: SelectionCallback,
            regionCellClicked: ResultCallback<Any>
        ): Section? {
            // An empty list yields no section at all, so callers get null instead of an empty
            // header.
            return if (!regions.isEmpty()) {
                AdjacentRegionsListSection(
                    regions,
                    showSorting,
                    sorting,
                    currentSortId,
                    sortingListener,
                    regionCellClicked
                )
            } else null
        }
    }
}
