/*
 * Serves as the abstract base for region sections whose rows are RegionItem objects that
 * subclasses add to items. Each per-position call (bind, getItem, cellClass and isItemSelectable)
 * delegates to the item at that index. So the list order is the display order, and each item picks
 * its own cell type. Items reach the region pair, the value builders and the help action through
 * the section passed to them in bind.
 */
package app.sections3

import android.content.Context
import app.section.Section
import com.dorrefen.bk.model.server.BkRegion
import com.dorrefen.bk.model.server.BkRegionControlItem
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.view.BkValuesView
import com.dorrefen.bk.ext.ResourceManager
import game.text.StringUtils
import ui.cells.ResourceCell
import app.support.DrawableIds
import app.support.StringIds

abstract class RegionSection(private val regionData: Pair<BkRegion, BkRegionControlItem?>,
                             private val createValuesBuilder: List<*>,
                             private val helpshiftAction: () -> (Unit)): Section() {

    /**
     * Subclasses fill this list; positions index it directly, so a position outside it throws.
     */
    protected val items = ArrayList<RegionItem>()

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        items[position].bind(cell, position, context, this)
    }

    /**
     * Defaults to a MainCell that is not selectable and does nothing on recycle.
     */
    abstract class RegionItem {

        abstract fun bind(cell: ICell, position: Int, context: Context?, parameters: RegionSection)

        abstract fun getItem(parameters: RegionSection): Any?

        open fun getCellClass(): Class<out ICell> {
            return MainCell::class.java
        }

        open fun isSelectable(): Boolean {
            return false
        }

        open fun onRecycle() {}
    }

    /**
     * Shows its string resource as the subtitle; getItem returns the same resource id.
     */
    protected class ValueItem(private val value: Int): RegionItem() {

        override fun bind(cell: ICell, position: Int, context: Context?, parameters: RegionSection) {
            (cell as MainCell).setSubtitleRes(context, value)
        }

        override fun getItem(parameters: RegionSection): Any? {
            return value
        }

    }

    /**
     * Shows an action icon and the resource as title; the cell's default button runs the section's
     * helpshiftAction.
     */
    protected class ClickableValueItem(private val value: Int): RegionItem() {

        override fun bind(cell: ICell, position: Int, context: Context?, parameters: RegionSection) {
            val cellMain = cell as MainCell
            cellMain.setImageRes(DrawableIds.ACTION_ICON)
            cellMain.setTitleRes(context, value)

            cellMain.setDefaultButton { parameters.helpshiftAction.invoke() }
        }

        override fun getItem(parameters: RegionSection): Any? {
            return value
        }
    }

    /**
     * Adds one inflated view per createValuesBuilder entry. A button is added only when
     * buttonAction is non-null, and showButton sets only whether it is enabled. Nothing is added
     * without a context.
     */
    protected class ActionValuesItem(private val showButton: Boolean, private val buttonAction: (() -> Unit)?): RegionItem() {

        override fun bind(cell: ICell, position: Int, context: Context?, parameters: RegionSection) {
            val cellResource = cell as ResourceCell
            if (context != null) {
                for (values in parameters.createValuesBuilder) {
                    // Every entry is cast to BkValuesView.ValueItem; any other element type throws
                    // ClassCastException.
                    cellResource.addValue((values as BkValuesView.ValueItem).inflateView(context))
                }
                if (buttonAction != null) {
                    cellResource.setButton(BkValuesView.ValueItem()
                        .setIcon2(DrawableIds.VALUES_BUTTON)
                        .setAction { buttonAction.invoke() }
                        .setEnabled2(showButton)
                        .inflateView(context))
                }
            }
        }

        override fun getItem(parameters: RegionSection): Any? {
            return null
        }

        override fun getCellClass(): Class<out ICell> {
            return ResourceCell::class.java
        }
    }

    /**
     * Selectable by default in this class, unlike the other item types here.
     */
    protected class RegionDetailItem(private val openRegionDetail: () -> Unit): RegionItem() {

        override fun bind(cell: ICell, position: Int, context: Context?, parameters: RegionSection) {
            val cellMain: MainCell = cell as MainCell
            cellMain.setImageRes(DrawableIds.REGION)
            if (context != null) cellMain.setTitle(parameters.regionData.first.getDisplayName(context))
            val item: BkRegionControlItem? = parameters.regionData.second
            // The control percentage subtitle is set only when the pair's second element is
            // present.
            if (item != null) {
                cellMain.setSubtitle(ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.REGION_CONTROL, item.percentage))
            }
        }

        override fun getItem(parameters: RegionSection): Any? {
            // Combines the REGION_CONTROL resource with the control item, which may be null.
            return StringUtils.formatPath2(StringIds.REGION_CONTROL, parameters.regionData.second)
        }

        override fun isSelectable(): Boolean {
            return true
        }

        /**
         * This item's onRecycle runs openRegionDetail; the other item types do nothing there.
         */
        override fun onRecycle() {
            openRegionDetail()
        }

    }

    /**
     * The JVM name avoids a clash with the getItems() getter that Kotlin generates for the items
     * property.
     */
    @JvmName("getItemList")
    protected fun getItems(): ArrayList<RegionItem> {
        return items
    }

    override fun getItem(position: Int): Any? {
        return items[position].getItem(this)
    }

    override fun itemCount2(): Int {
        return items.size
    }

    override fun cellClass(position: Int): Class<out ICell> {
        return items[position].getCellClass()
    }

    override fun isItemSelectable(position: Int): Boolean {
        return items[position].isSelectable()
    }
}
