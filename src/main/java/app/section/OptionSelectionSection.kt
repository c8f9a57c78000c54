/*
 * Shows one radio row per option string and tracks which index is selected. Row clicks from the
 * selection listener and clicks on the radio both go through select(). select() stores the new
 * index, notifies the old and new rows so both rebind, then reports the index to
 * onOptionClickAction. getItem pairs each option with its selected state.
 */
package app.section

import android.content.Context
import app.callback2.ResultCallback
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils

/**
 * Section used to select an option, from a list given in the constructor.
 */
class OptionSelectionSection(optionsArray: Array<String>, selectedIndex: Int,  private val onOptionClickAction: ResultCallback<Any?>) :
        Section() {
    private val options: Array<String> = optionsArray
    /**
     * Not range-checked. An index like -1 leaves every radio unchecked in bindCell.
     */
    private var selectedIndex: Int = selectedIndex


    init {
        setSelectionListener{position: Int ->
            this.onOptionRowClick(position) }
    }

    // ---------------------------------------------------------------------
    // Other
    // ---------------------------------------------------------------------
    private fun onOptionCellClick(index: Int) {
        select(index)
    }

    private fun onOptionRowClick(index: Int) {
        select(index)
    }

    // ---------------------------------------------------------------------
    // Selection
    // ---------------------------------------------------------------------
    private fun select(index: Int) {
        // Clicking the option that is already selected does nothing and fires no callback.
        if (selectedIndex != index) {
            val old = this.selectedIndex
            this.selectedIndex = index
            // Both rows are notified so that the old radio clears and the new one checks.
            notifyItemClicked(old)
            notifyItemClicked(selectedIndex)
            onOptionClickAction.onResult(index)
        }
    }

    // ---------------------------------------------------------------------
    // Section implementation details
    // ---------------------------------------------------------------------
    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        (cell as MainCell).run{
            setTitle(options[position])
            setRadio(selectedIndex == position)
            { onOptionCellClick(position) }
            // Content is hidden only on the last option. With three options, rows 0 and 1 show it
            // and row 2 does not.
            setContentVisible(position != options.size - 1, true)
        }
    }

    override fun sectionName(): String {
        return "OptionSelectionSection"
    }

    override fun getItem(position: Int): Any {
        return StringUtils.formatPath2(options[position], selectedIndex == position)
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    /**
     * An empty options array gives no rows.
     */
    override fun itemCount2(): Int = options.size
}
