/*
 * Shows a non-empty list of pending regions as MainCell rows, with an optional sort menu. The
 * section is built only through Factory.create, which returns null for an empty list. Taps pass
 * the region at the tapped position to the click callback, and sort-menu choices forward the menu
 * item id to the sorting listener. Each row's subtitle format depends on whether its region id
 * equals currentSortId. Every row shows a diplomacy image derived from its count.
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

class PendingRegionsListSection private constructor(
    private val regions: RegionsList,
    private val showSorting: Boolean,
    private val sorting: RegionsList.Sorting,
    private val currentSortId: Int,
    private val sortingListener: SelectionCallback,
    regionCellClicked: ResultCallback<Any>
) : Section() {

    private val resources = ResourceManager.getInstance()

    init {
        setSelectionListener { notifyRegionClicked(regionCellClicked, it) }
    }

    override fun getItem(position: Int): Any? {
        return regions.getAt(position)
    }

    override fun headerCell(): MenuConfig? {
        // sorting is non-null by type, so showSorting alone decides whether the menu appears.
        return if (showSorting) {
            MenuConfig(
                MenuResources.e0,
                ::onMenuItemSelected,
                ::checkSortItem
            )
        } else null
    }

    override fun headerResId(): Int {
        return StringIds.xj
    }

    override fun itemCount2(): Int {
        return regions.size()
    }

    override fun sectionName(): String {
        return "PendingRegionsListSection"
    }

    override fun cellClass(position: Int): Class<out ICell> {
        return MainCell::class.java
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        cell as MainCell

        // Each list entry is cast to RegionViewModel; an element of any other type throws
        // ClassCastException.
        val region = regions.getAt(position) as RegionViewModel

        region.regionName?.let {
            cell.setTitle(it)
        }

        // A matching id gets vu with only the slot. A different id, or a null regionInfo or
        // regionId, gets wu with slot and display name. Example: with currentSortId 5, id 5 gives
        // vu and id 9 gives wu. A value of -1 gets no special treatment here.
        val subtitle = region.regionInfo?.regionId?.let {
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
        cell.setSubtitle(subtitle!!)
        cell.setImageRes(DrawableIds.G6)
        // Set for every row, including the one matching currentSortId.
        cell.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(region.count))
        // True for every row except the last; with itemCount() at 3, positions 0 and 1 get true
        // and position 2 gets false.
        cell.setContentVisible(position < itemCount().minus(1), true)
    }

    private fun notifyRegionClicked(regionCellClicked: ResultCallback<Any>, position: Int) {
        regionCellClicked.onResult(regions.getAt(position))
    }

    private fun onMenuItemSelected(item: MenuItem): Boolean {
        sortingListener.onSelected(item.itemId)
        // Always reports the selection as handled after forwarding the item id.
        return true
    }

    private fun checkSortItem(menu: Menu) {
        menu.findItem(sorting.menuResource).isChecked = true
    }

    companion object Factory {
        fun create(
            regions: RegionsList,
            showSorting: Boolean,
            sorting: RegionsList.Sorting,
            currentSortId: Int,
            sortingListener: SelectionCallback,
            regionCellClicked: ResultCallback<Any>
        ): Section? {
            // An empty list produces null, so no section is added.
            return if (!regions.isEmpty()) {
                PendingRegionsListSection(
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
