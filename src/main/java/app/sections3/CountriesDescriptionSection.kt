/*
 * Builds the rows of the countries description: a help row with a button, then up to two text
 * rows, depending on the two hide flags. The init block fills the item list once. Each Item
 * supplies both the value returned by getItem and its own cell binding, so the section only
 * forwards a position to the list. Every row uses MainCell.
 */
package app.sections3

import android.content.Context
import app.callback2.Action
import app.section.Section
import app.support.StringKeys
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

/**
 * Description rows of the countries screen: a help button row first, then the texts that are not hidden.
 */
class CountriesDescriptionSection(
    hideFirstDescription: Boolean,
    hideSecondDescription: Boolean,
    onHelpShiftAction: Action
) : Section() {

    private val items = mutableListOf<Item>()

    init {
        // The help row is added unconditionally and first, so position 0 is always the help row.
        // The row count ranges from 1 (both texts hidden) to 3 (neither hidden).
        items += HelpShiftItem(onHelpShiftAction)

        if (!hideFirstDescription) {
            items += TextItem(StringKeys.countries_description_first)
        }

        if (!hideSecondDescription) {
            items += TextItem(StringKeys.countries_description_second)
        }
    }

    /**
     * The value is the row's string resource key, not the resolved text.
     */
    override fun getItem(position: Int) = items[position].value

    override fun itemCount2() = items.size

    override fun cellClass(position: Int) = MainCell::class.java

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        items[position].bindCell(cell, context)
    }

    override fun sectionName() = "CountriesDescriptionSection"

    class TextItem(private val resId: Int) : Item {
        override val value: Any
            get() = resId

        /**
         * This cast holds because cellClass returns MainCell for every position.
         */
        override fun bindCell(cell: ICell, context: Context?) {
            (cell as MainCell).setSubtitleRes(context, resId)
        }
    }

    class HelpShiftItem(private val onHelpShiftAction: Action) : Item {
        override val value: Any
            get() {
                return StringKeys.countries_help_shift
            }

        override fun bindCell(cell: ICell, context: Context?) {
            (cell as MainCell).run {
                setSubtitleRes(context, StringKeys.countries_help_shift)
                // The button on the help row invokes the action passed to the constructor.
                setDefaultButton(onHelpShiftAction)
            }
        }
    }

    interface Item {
        val value: Any
        fun bindCell(cell: ICell, context: Context?)
    }

    companion object

}
