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

        if (!ArrayUtils.isEmpty(timIfo) && timIfo != null) {
            // Only indices 0 and 1 are read; a non-empty array of length 1 would throw here.
            val sCost = numberStylizer.getStylizedNumber(timIfo[0], numberStyle)
            val aCost = numberStylizer.getStylizedNumber(timIfo[1], numberStyle)
            addValueView(BkValuesView.ValueItem().setIcon(firstIconRes).setText(sCost).build(context))
            addValueView(BkValuesView.ValueItem().setIcon(secondIconRes).setText(aCost).build(context))
        }
        // The total row is always added, after the two cost rows when they are present.
        addValueView(BkValuesView.ValueItem()
                .setIcon(DrawableIds.totalValueIcon)
                .setText(ResourceManager.getInstance().getFormattedStringFromContext(context, StringIds.totalValueFormat, numberStylizer.getStylizedNumber(total,  numberStyle)))
                .setTextColor(ColorRes.totalValueText)
                .build(context))
    }
}
