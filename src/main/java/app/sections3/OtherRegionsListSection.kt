/*
 * Shows the regions of a RegionsList, one row each. The section can only be built through the
 * Factory, which gives no section for an empty list. Each row shows the region name, a subtitle, a
 * region icon and, except on the selected region, a diplomacy image; the subtitle is either the
 * slot and name or a current-region text. The last row hides its separator. Tapping a row hands
 * its region object to the click callback. When sortable, the header offers a sorting menu: a
 * picked item id goes to the sorting listener, and the checked entry follows the current sorting.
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
import app.support.StringKeys
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.RegionsList
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.DiplomacyUtils
import regions.RegionViewModel

/**
 * Lists other regions; tapping a row passes its region to the click callback.
 */
class OtherRegionsListSection private constructor(
        private val regions: RegionsList,
        private val sortable: Boolean,
        private val sorting: RegionsList.Sorting,
        private val selectedRegionId: Int,
        private val sortingViewListener: SelectionCallback,
        private val ignoreCurrent: Boolean,
        regionCellClicked: ResultCallback<Any?>) : Section() {

    /**
     * A single ResourceManager instance used for the subtitle formats.
     */
    private val numberFormatter = ResourceManager.getInstance()

    init {
        // Registered at construction, so each tap goes to onRegionClicked with this section and
        // the tapped position.
        setSelectionListener { position -> onRegionClicked(regionCellClicked, this@OtherRegionsListSection, position) }
    }

    companion object Factory {
        // Returns null when there are no regions to show.
        fun create(
           regions: RegionsList, sortable: Boolean, currentSorting: RegionsList.Sorting, selectedRegionId: Int, sortingViewListener: SelectionCallback, ignoreCurrent: Boolean, regionCellClicked: ResultCallback<Any?>
        ): Section? {
            // Returning null for an empty list lets callers leave the section out entirely.
            return if (!regions.isEmpty()) {
                OtherRegionsListSection(
                    regions,
                    sortable,
                    currentSorting,
                    selectedRegionId,
                    sortingViewListener,
                    ignoreCurrent,
                    regionCellClicked
                )
            } else {
                null
            }
        }

        private fun onRegionClicked(
            regionCellClicked: ResultCallback<Any?>,
            section: OtherRegionsListSection,
            position: Int
        ) {
            // Passes the raw list item at the tapped position; the callback receives it untyped.
            regionCellClicked.accept(section.regions.getAt(position))
        }

        private fun onMenuItemSelected(section: OtherRegionsListSection, item: MenuItem): Boolean {
            // Forwards the menu item id as the chosen sorting and returns true to mark the click
            // as handled.
            section.sortingViewListener.onSelected(item.itemId)
            return true
        }

        private fun onMenuPrepared(section: OtherRegionsListSection, menu: Menu) {
            // Runs each time the menu is prepared and checks the entry whose id matches the
            // current sorting's menu resource.
            menu.findItem(section.sorting.menuResource).setChecked(true)
        }
    }

    override fun headerResId() = StringKeys.other_regions

    override fun getItem(position: Int) = regions.getAt(position)

    override fun itemCount2() = regions.size()

    override fun cellClass(position: Int) = MainCell::class.java

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        (cell as MainCell).apply {
            // FIXME super - weak typing ... nullabilty ...
            (regions.getAt(position) as RegionViewModel).also {
                // Title
                it.regionName?.let(cell::setTitle)
                // A row whose regionInfo is null compares null with an Int, so it never counts as
                // the current region.
                val isCurrentRegion = it.regionInfo?.regionId == selectedRegionId
                // Subtitle
                cell.setSubtitle(
                    if (ignoreCurrent || selectedRegionId == -1 || !isCurrentRegion) {
                        // Slot and name are shown when current-region marking is ignored, when
                        // nothing is selected (-1), or when this row is not the selected region.
                        // For example, with selectedRegionId 5 and ignoreCurrent false, the row
                        // with id 5 gets only the current_region_slot text.
                        numberFormatter.getFormattedStringFromContext(
                            context,
                            StringKeys.region_slot_and_name,
                            it.slot,
                            it.displayName
                        )
                    } else {
                        numberFormatter.getFormattedStringFromContext(
                            context,
                            StringKeys.current_region_slot,
                            it.slot
                        )
                    }
                )
                // Image
                cell.setImageRes(DrawableIds.region)
                // Right Image
                if (selectedRegionId == -1 || !isCurrentRegion) {
                    // The diplomacy image depends only on the selection, not on ignoreCurrent. So
                    // the selected row lacks it even when its subtitle shows slot and name.
                    cell.setRightImage(DiplomacyUtils.getDiplomacyTitleRes(it.count))
                }
                // Separator
                cell.setContentVisible(position < itemCount2() - 1, true)
            }
        }
    }

    /**
     * A non-sortable list gets no header menu.
     */
    override fun headerCell(): MenuConfig? = if (!sortable) null else MenuConfig(MenuResources.regions_sorting,
            { item -> onMenuItemSelected(this, item) },
            { menu -> onMenuPrepared(this, menu) })

    override fun sectionName() = "OtherRegionsListSection"

}
