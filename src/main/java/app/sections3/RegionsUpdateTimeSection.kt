/*
 * Builds its rows once, at construction: a date-range row, plus a note row when the
 * capture-progression feature is off. Display values and binding are delegated to each row object
 * through RegionsUpdateTimeItem, so adding a row type only means implementing that interface.
 * Positions index straight into the row list.
 */
package app.sections3

import android.content.Context
import app.errors.DateFormatter
import app.section.Section
import app.support.StringKeys
import app.callback2.Action
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate
import game.text.StringUtils

/**
 * Displays the next region update time window.
 */
class RegionsUpdateTimeSection(
    nextCycleCalculationWindowStartTime: BkDeviceDate,
    nextCycleCalculationWindowEndTime: BkDeviceDate,
    hasFeatureCaptureProgression: Boolean,
    whatIsThisAction: Action
) : Section() {
    /**
     * Holds the rows in display order; bindCell and getItem both index it by position.
     */
    private val items: MutableList<RegionsUpdateTimeItem> = ArrayList()

    /**
     * This constructor passes true for the feature flag, so sections built through it have only
     * the date-range row.
     */
    constructor(
        nextCycleCalculationWindowStartTime: BkDeviceDate,
        nextCycleCalculationWindowEndTime: BkDeviceDate,
        whatIsThisAction: Action
    ) : this(nextCycleCalculationWindowStartTime, nextCycleCalculationWindowEndTime, true, whatIsThisAction)

    init {
        items.add(DateRangeItem(nextCycleCalculationWindowStartTime, nextCycleCalculationWindowEndTime, whatIsThisAction))
        // With the flag false there are 2 rows, with the date range at 0 and the note at 1; with
        // it true there is 1 row.
        if (!hasFeatureCaptureProgression) {
            items.add(StringResItem(StringKeys.regionsUpdateNote))
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context) {
        items[position].bindCell(cell, context)
    }

    override fun getItem(position: Int): Any? = items[position].getDisplayValue()

    override fun itemCount2(): Int = items.size

    override fun cellClass(position: Int): Class<*> = MainCell::class.java

    override fun sectionName(): String =
            "RegionsUpdateTimeSection"

    /**
     * Each row type supplies both its list value for getItem and its own way of filling the cell.
     */
    interface RegionsUpdateTimeItem {
        fun getDisplayValue(): Any?
        fun bindCell(cell: ICell, context: Context?)
    }

    class StringResItem(private val textResId: Int) : RegionsUpdateTimeItem {
        override fun getDisplayValue(): Any = textResId

        override fun bindCell(cell: ICell, context: Context?) {
            val mainCell = cell as MainCell
            mainCell.setSubtitleRes(context, textResId)
        }
    }

    class DateRangeItem(
        private val nextCycleCalculationWindowStartTime: BkDeviceDate,
        private val nextCycleCalculationWindowEndTime: BkDeviceDate,
        private val mWhatIsThisAction: Action
    ) : RegionsUpdateTimeItem {
        /**
         * The display value is built from the raw start and end times, not from the
         * locale-formatted strings that bindCell shows.
         */
        override fun getDisplayValue(): Any? = StringUtils.formatPath2(nextCycleCalculationWindowStartTime.getTime(), nextCycleCalculationWindowEndTime.getTime())

        override fun bindCell(cell: ICell, context: Context?) {
            val mainCell = cell as MainCell
            // A null context yields empty strings, so the format below still receives both of its
            // arguments.
            val startTime = context?.let { DateFormatter.formatDate(it, nextCycleCalculationWindowStartTime) } ?: ""
            val endTime = context?.let { DateFormatter.formatDate(it, nextCycleCalculationWindowEndTime) } ?: ""

            val resourceManager = ResourceManager.getInstance()
            val subtitle = resourceManager.getFormattedStringFromContext(context, StringKeys.regionsUpdateTimeFormat, startTime, endTime)
            mainCell.setSubtitleMultiText(subtitle)
            // The what-is-this action is attached to the cell's default button.
            mainCell.setDefaultButton(mWhatIsThisAction)
        }
    }
}
