/*
 * Builds a filter section of five MainCell rows in a fixed order: bottom-bound time, limit check
 * box, upper-bound time, a bounds info text and a reset button. Each row is a CellItem that binds
 * its own cell and may carry a click action; the section's selection listener and isItemSelectable
 * look the row up by position and defer to it. Taps are passed to the host's callbacks:
 * timePickerAction gets type 1 for the bottom bound and 0 for the upper bound,
 * changeLimitStatusAction gets type 0. Bound values and enableResetButton are fixed at
 * construction, so showing new values takes a new section.
 */
package com.dorrefen.bk.ui.game.alliance.efforts.filter

import android.content.Context
import androidx.annotation.StringRes
import app.ui.base.TimePickerDialog.Values
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate
import time.DurationFormatter
import app.callback2.ResultCallback
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import game.text.TextFormats

class BridgesTimeBoundsSection(
        private val upperBound: Values,
        private val bottomBound: Values,
        private var enableResetButton: Boolean,
        private val timePickerAction: ((type: Int, initialValues: Values) -> Unit),
        private val resetFilterAction: (() -> Unit),
        private val changeLimitStatusAction: ((type: Int, status: Boolean) -> Unit)
) : Section() {

    companion object

    /**
     * The add order defines the row positions that the selection listener, isItemSelectable and
     * bindCell all index directly, so inserting a row shifts every later position.
     */
    private val cells = mutableListOf<CellItem>().apply {
        add(TimeCell(bottomBound, StringIds.bottom_bound_title, true) {
            timePickerAction(1, bottomBound)
        })
        // enableResetButton serves three rows: it is the check box state, it gates whether the
        // upper-bound row can be tapped, and it decides whether the info row shows the upper bound
        // at all.
        add(SetLimitCell(StringIds.set_limit_title, enableResetButton) {
            // The Boolean comes either from the check box callback or from a row tap, which sends
            // the negation of the state captured at construction.
            changeLimitStatusAction(0, it)
        })
        add(TimeCell(upperBound, StringIds.upper_bound_title, enableResetButton) {
            timePickerAction(0, upperBound)
        })
        add(BoundsInfoCell(bottomBound, upperBound, enableResetButton))
        add(ResetCell(resetFilterAction))
    }

    init {
        // Rows without a click action, such as the info row, simply do nothing when selected.
        setSelectionListener { position ->
            val model = cells[position]
            model.clickAction?.let { action ->
                action()
            }
        }
    }

    override fun sectionName() = "BridgesTimeBoundsSection"

    override fun isItemSelectable(position: Int): Boolean {
        return cells[position].isClickable()
    }

    override fun getItem(position: Int): Any? = NO_HEADER

    override fun cellClass(position: Int): Class<*> = MainCell::class.java

    override fun itemCount2() = cells.size

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        // The cast holds because cellClass reports MainCell for every position.
        cells[position].bindCell(cell as MainCell, position, context)
    }

    /**
     * By default a row counts as clickable exactly when it has a click action; subclasses may
     * narrow this further.
     */
    abstract class CellItem(val clickAction: (() -> Unit)? = null) {

        abstract fun bindCell(cell: MainCell, position: Int, context: Context?)

        open fun isClickable(): Boolean {
            return clickAction != null
        }

    }

    private class TimeCell(private val time: Values,
                           @StringRes private val titleResId: Int,
                           private val isClickable: Boolean,
                           clickAction: () -> Unit
    ) : CellItem(clickAction) {

        override fun bindCell(cell: MainCell, position: Int, context: Context?) {
            cell.setImageRes(DrawableIds.time_bound_icon)
            cell.setTitle(ResourceManager.getInstance().getStringFromContext(context, titleResId))
            val duration = DurationFormatter.format(time.toMillis())
            // If the formatter returns null for the bound, the text falls back to the formatting
            // of zero milliseconds, so the right-hand text is always set.
            cell.setRightText(duration ?: DurationFormatter.format(0))
            // The enabled look follows the same flag that isClickable checks, so a greyed row also
            // ignores selection.
            cell.setEnabled(isClickable)
        }

        override fun isClickable(): Boolean {
            return super.isClickable() && isClickable
        }

    }

    /**
     * Passes no click action, so this row is never selectable.
     */
    private class BoundsInfoCell(
            private val bottomBound: Values,
            private val upperBound: Values,
            private var includeUpper: Boolean
    ) : CellItem() {

        override fun bindCell(cell: MainCell, position: Int, context: Context?) {
            ResourceManager.getInstance().let { manager ->
                val in12Hours = manager.getStringFromContext(context, StringIds.bounds_info_header)
                val notFilteredByFaction = manager.getStringFromContext(context, StringIds.bounds_info_note)
                // Values.ZERO means no bottom bound is set; any other value is shown as a device
                // date and time, which stays null when no context is given.
                val bottomBoundStr = if (bottomBound != Values.ZERO) {
                    val date = BkDeviceDate.fromMillis(bottomBound.toMillis())
                    context?.let { date.formatDateTime(it) }
                } else {
                    manager.getStringFromContext(context, StringIds.no_bottom_bound)
                }
                // The upper bound appears only when includeUpper is true and the value is not
                // ZERO; both other cases show the same no-upper-bound text.
                val upperBoundTimeStr = if (includeUpper) {
                    if (upperBound != Values.ZERO) {
                        val date = BkDeviceDate.fromMillis(upperBound.toMillis())
                        context?.let { date.formatDateTime(it) }
                    } else {
                        manager.getStringFromContext(context, StringIds.no_upper_bound)
                    }
                } else {
                    manager.getStringFromContext(context, StringIds.no_upper_bound)
                }
                val filtersInfo = manager.getFormattedStringFromContext(context, StringIds.bounds_info_format,
                        bottomBoundStr, upperBoundTimeStr)

                // The header, the note and the formatted bounds line become three lines of one
                // multi-line subtitle.
                cell.setSubtitleMultiText(TextFormats.joinLines(in12Hours, notFilteredByFaction, filtersInfo))
            }
        }

    }

    /**
     * The action runs only through the text button; isClickable returns false, so a tap on the row
     * itself does not trigger the reset.
     */
    private class ResetCell(clickAction: () -> Unit
    ) : CellItem(clickAction = clickAction) {

        override fun bindCell(cell: MainCell, position: Int, context: Context?) {
            cell.setTextButton(ResourceManager.getInstance().getStringFromContext(context, StringIds.reset_filter)) {
                clickAction?.invoke()
            }
        }

        override fun isClickable(): Boolean {
            return false
        }
    }

    /**
     * The row-tap action always sends !isChecked, with isChecked fixed at construction, so
     * repeated row taps send the same value until the section is rebuilt.
     */
    private class SetLimitCell(
            @StringRes private val titleResId: Int,
            private val isChecked: Boolean,
            private val checkBoxClickLister: ResultCallback<Boolean>
    ) : CellItem(clickAction = {
        checkBoxClickLister.onResult(!isChecked)
    }) {

        override fun bindCell(cell: MainCell, position: Int, context: Context?) {
            cell.setTitle(ResourceManager.getInstance().getStringFromContext(context, titleResId))
            cell.setCheckBox(isChecked, checkBoxClickLister)
        }
    }

}
