/*
 * Lists the controls of one region. The section can only be built through create, which gives no
 * section for a missing or empty list. Each row shows the control label, a subtitle comparing the
 * control's value with the region's total points, and a diplomacy image chosen from the control's
 * power. The header always offers a sorting menu wired like the other region list. A tap reads the
 * RegionControl at the position and reports its rank and alliance id to the callback.
 */
package app.sections3

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import app.callback2.FormattedText
import app.section.Section
import app.section.SelectionCallback
import app.support.MenuResources
import app.support.StringKeys
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.RegionControlsList
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.util.game.DiplomacyUtils
import regions.RegionControl
import regions.RegionViewModel

/**
 * Lists the controls of a region; tapping a row reports the control to the alliance click callback.
 */
class RegionControlsListSection private constructor(
    private val region: RegionViewModel, private val regions: RegionControlsList,
    private val sorting: RegionControlsList.Sorting, private val sortingViewListener: SelectionCallback, allianceCellClicked: FormattedText<Any?, Any?>) : Section() {

    override fun sectionName() = "RegionControlsListSection"

    private val numberFormatter = ResourceManager.getInstance()
    /**
     * The thousand-separator flag is read once at construction from the session defaults and
     * reused for every row.
     */
    private val thousandSeparators = GameSession2.getInstance().defaultValues.featureThousandSeparatorDetailViews

    init {
        setSelectionListener { position -> onAllianceClicked(this@RegionControlsListSection, allianceCellClicked, position)
        }
    }

    companion object {
        // Returns null when there is no list or it has no items.
        fun create(
           region: RegionViewModel, regions: RegionControlsList?, currentSorting: RegionControlsList.Sorting, sortingViewListener: SelectionCallback, regionCellClicked: FormattedText<Any?, Any?>
        ): RegionControlsListSection? {
            // A null list or one without items yields null, so callers can omit the section.
            return if (regions != null && regions.hasItems()) {
                RegionControlsListSection(region, regions, currentSorting, sortingViewListener, regionCellClicked)
            } else
                null
        }

        /**
         * Passes the rank first and the alliance id second as the two arguments of accept; a row
         * that is not a RegionControl fails the cast.
         */
        private fun onAllianceClicked(section: RegionControlsListSection, allianceCellClicked: FormattedText<Any?, Any?>, position: Int) {
            (section.regions.getAt(position) as RegionControl).let { regionControl ->
                allianceCellClicked.accept(regionControl.rank, regionControl.allianceId)
            }
        }

        private fun onMenuItemSelected(section: RegionControlsListSection, item: MenuItem): Boolean {
            section.sortingViewListener.onSelected(item.itemId)
            return true
        }

        private fun onMenuPrepared(section: RegionControlsListSection, menu: Menu) {
            menu.findItem(section.sorting.menuResource).setChecked(true)
        }
    }

    override fun headerResId() = StringKeys.region_controls

    override fun getItem(position: Int) = regions.getAt(position)

    /**
     * The count comes from region.controls while rows are read from regions, so both must hold the
     * same number of entries for every position to resolve.
     */
    override fun itemCount2() = region.controls.size()

    override fun cellClass(position: Int) = MainCell::class.java

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        (cell as MainCell).apply {
            (regions.getAt(position) as RegionControl).let { regionControls ->
                setTitle(regionControls.getLabel())
                // Both numbers use the session separator flag; for example, value 1500 against
                // region points 12000. A region without regionInfo shows 0 points.
                setSubtitle(numberFormatter.getStringWithArgs(
                        StringKeys.region_control_points,
                        numberFormatter.formatNumberWithOptions(regionControls.value.toLong(), thousandSeparators),
                        numberFormatter.formatNumberWithOptions((region.regionInfo?.points ?: 0).toLong(), thousandSeparators),
                        regionControls.ownerId)
                )
                setImageRes(DiplomacyUtils.getDiplomacyTitleRes(regionControls.power))
                // Only the last row hides its separator: with 4 rows, positions 0 to 2 pass true
                // and position 3 passes false.
                setContentVisible(position < itemCount2() - 1, true)
            }
        }
    }

    /**
     * Unlike the other regions list, this menu is always present.
     */
    override fun headerCell(): MenuConfig? {
        return MenuConfig(MenuResources.region_controls_sorting,
                { item -> onMenuItemSelected(this, item) },
                { menu -> onMenuPrepared(this, menu) })
    }

}
