/*
 * Lists regions given as triples, each holding a region, an optional control item and a third
 * value that this code never reads. Each cell shows the region name, the control percentage when a
 * control item is present, and optionally a capital button. A row tap sends the region's id to the
 * detail callback. A button tap sends the same region id to the capital-view callback.
 */
package app.sections3

import android.content.Context
import app.section.ItemProvider
import app.sections.base.ListSection
import app.support.DrawableIds
import app.support.StringKeys
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.model.server.BkRegionControlItem
import com.dorrefen.bk.ui.viewholder.cells.MainCell

class CapturedRegionsForCountriesSection(
    private val regions: List<Triple<BkRegion, BkRegionControlItem?, *>>,
    private val showCaptureButton: Boolean,
    private val openCountryCapitalViewAction: (id: Int) -> Unit,
    private val openRegionDetailAction: (regionId: Int) -> Unit
) : ListSection<Triple<BkRegion, BkRegionControlItem?, *>?>(
    object : ItemProvider<Triple<BkRegion, BkRegionControlItem?, *>?> {
        /**
         * The provider reads the constructor list directly, so that list's size and order define
         * the rows.
         */
        override fun size(): Int = regions.size
        override fun get(idx: Int): Triple<BkRegion, BkRegionControlItem?, *> = regions[idx]
    }
) {
    private val strings = ResourceManager.getInstance()

    init {
        setSelectionListener { notifyRegionClicked(it) }
    }

    private fun notifyRegionClicked(index: Int) {
        // The index is the tapped row, and the stored data item is cast back to the triple so its
        // region id can be read.
        openRegionDetailAction.invoke((getDataItem(index) as Triple<BkRegion, BkRegionControlItem?, *>).first.id)
    }

    private fun notifyCapitalClicked(item: Triple<BkRegion, BkRegionControlItem?, *>?) {
        // The item is never null here, because the button that calls this is only set up inside
        // bindRegion's non-null branch.
        openCountryCapitalViewAction.invoke(item!!.first.id)
    }

    protected fun bindRegion(mainCell: MainCell, item: Triple<BkRegion, BkRegionControlItem?, *>?, context: Context, index: Int) {
        item?.let {
            mainCell.setImageRes(DrawableIds.regionIcon)
            mainCell.setTitle(it.first.getName(context))
            val region: BkRegionControlItem? = it.second
            // The percentage subtitle is set only when the region has a control item.
            region?.let {
                mainCell.setSubtitle(strings.getFormattedStringFromContext(context, StringKeys.regionControlPercentageFormat, it.percentage))
            }
            // The button appears only when showCaptureButton is true, and its lambda captures this
            // row's item so that a tap reports the right region.
            if (showCaptureButton) {
                val captureTitle = strings.getStringFromContext(context, StringKeys.countryCapitalButtonTitle)
                mainCell.setImageButton(DrawableIds.countryCapitalButtonIcon, captureTitle) { notifyCapitalClicked(item) }
            }
        }
    }

    override fun bindMainCell(cell: MainCell?, item: Triple<BkRegion, BkRegionControlItem?, *>?, context: Context, index: Int) {
        bindRegion(cell!!, item, context, index)
    }

    override fun sectionName(): String =
            "CapturedRegionsForCountries"

    override fun headerResId(): Int = StringKeys.capturedRegionsHeader
}
