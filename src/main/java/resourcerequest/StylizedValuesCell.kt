/*
 * Fills a value cell with cost entries and a total. prepare on the base class runs first. When
 * timIfo has content, one entry is added for each of its first two numbers, each with its own
 * icon. The total entry is always added last.
 */
package resourcerequest

import android.content.Context
import app.support.ColorRes
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.util.collections.ArrayUtils
import com.dorrefen.bk.view.BkValuesView
import massaction2.ValueCellBase

class StylizedValuesCell : ValueCellBase() {
    fun addValueCells(context: Context, total: Int, firstIconRes: Int, secondIconRes: Int, timIfo: IntArray?) {
        super.prepare(context)

        // Elements 0 and 1 are formatted with digit separators and paired with the first and
        // second icon, in that order.
        if (!ArrayUtils.isEmpty(timIfo) && timIfo != null) {
            val sCost = resourceManager.formatNumberWithSeparator(timIfo[0].toLong())
            val aCost = resourceManager.formatNumberWithSeparator(timIfo[1].toLong())
            addFirstValue(BkValuesView.ValueItem().setIcon2(firstIconRes).setText2(sCost).inflateView(context))
            addFirstValue(BkValuesView.ValueItem().setIcon2(secondIconRes).setText2(aCost).inflateView(context))
        }
        // The total goes into a format string through the shared ResourceManager, and this entry
        // has its own text color.
        addFirstValue(BkValuesView.ValueItem()
                .setIcon2(DrawableIds.totalValueIcon)
                .setText2(ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.totalValueFormat, resourceManager.formatNumberWithSeparator(total.toLong())))
                .setTextColor2(ColorRes.totalValueText)
                .inflateView(context))
    }
}
