/*
 * Builds a three-row form for founding an alliance: a name field, a create button and a
 * description text. The rows live in a fixed list whose index is the row position used by every
 * Section override. The name field and the button share the mutable allianceName. Typing stores
 * the raw text, while a keyboard submit stores a whitespace-normalized copy, hides the soft
 * keyboard and then fires the callback. The button fires the same callback with whatever
 * allianceName holds at that moment, which is null if nothing was typed and nothing was submitted.
 */
package app.sections3

import android.content.Context
import android.text.InputFilter
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import app.callback2.ResultCallback
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import app.ui.base.TextInputBuilder
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.view.TextWatcherAdapter
import game.text.StringUtils
import java.util.LinkedList

/**
 * Section that shows the alliance name input as well as a
 * button to send the relevant callback
 */
class AllianceCreateSection(
    private val maxNameLength: Int,
    private val createNewAllianceCallback: ResultCallback<String?>
) : Section() {

    /**
     * Row order is fixed by the add calls in init: position 0 is the name field, 1 the create
     * button and 2 the description. Reordering those calls reorders the rows and what getItem
     * returns.
     */
    private val cells: MutableList<SectionCell> = LinkedList()
    private var allianceName: String? = null

    init {
        cells.add(AllianceNameCell())
        cells.add(CreateButtonCell())
        cells.add(DescriptionCell())
    }

    override fun headerResId(): Int {
        return StringIds.Kb
    }

    override fun itemCount2(): Int {
        return cells.size
    }

    override fun cellClass(position: Int): Class<out ICell> {
        return cells[position].cellClass
    }

    override fun bindCell(
        cell: ICell,
        position: Int,
        context: Context?
    ) {
        cells[position].bindCell(cell, context)
    }

    override fun getItem(position: Int): Any? {
        return cells[position].value
    }

    override fun sectionName(): String {
        return "AllianceCreateSection"
    }

    /**
     * Each row supplies its cell type, its item value and its own binding, so the section methods
     * only delegate by position.
     */
    private abstract class SectionCell {
        abstract val cellClass: Class<out ICell>
        abstract val value: Any?
        abstract fun bindCell(
            cell: ICell,
            context: Context?
        )
    }

    private inner class AllianceNameCell : SectionCell() {

        public override val cellClass: Class<out ICell> = MainCell::class.java
        public override val value: Any?
            get() = Section.NO_HEADER

        override fun bindCell(
            iCell: ICell,
            context: Context?
        ) {
            val cell = iCell as MainCell
            // The length filter caps typed input at maxNameLength characters, and the field starts
            // empty on every bind.
            val inputDialogBuilder = TextInputBuilder()
                .addFilter(InputFilter.LengthFilter(maxNameLength))
                .setMaxLength(maxNameLength)
                .setHint(context, StringIds.Vj, true)
                .setText("")
            inputDialogBuilder.setTextWatcher(AllianceNameWatcher())
            // setEditorActionListener returns the field that is then handed to the cell, so the
            // listener is attached before the cell shows it.
            val editText =
                inputDialogBuilder.setEditorActionListener { textView, actionId, keyEvent ->
                    onEditorAction(
                        context,
                        textView,
                        actionId,
                        keyEvent
                    )
                }
            cell.setEditText(editText)
            cell.setImageRes(DrawableIds.z0)
            cell.setContentVisible(false, false)
        }

        private fun onEditorAction(
            context: Context?,
            textView: TextView,
            actionId: Int,
            keyEvent: KeyEvent?
        ): Boolean {
            val handled: Boolean
            // Submits on the IME "done" action, or on a key-down event whose key code is the
            // Enter key code; key-up and other actions are left unhandled (false) so the system
            // processes them.
            if (actionId == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                // Normalizes the text actually in the field rather than reusing the watcher's
                // value. The button, by contrast, sends whatever was last stored, which stays
                // unnormalized unless a submit came after the last edit.
                allianceName = StringUtils.normalizeWhitespace(textView.text.toString())
                // Without a context there is no InputMethodManager to ask, so no keyboard hiding
                // is attempted, but the callback still runs.
                if (context != null) {
                    val inputMethodManager =
                        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(textView.windowToken, 0)
                }
                createNewAllianceCallback.onResult(allianceName)
                handled = true
            } else {
                handled = false
            }
            return handled
        }

        private inner class AllianceNameWatcher : TextWatcherAdapter() {
            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Keeps allianceName in step with every edit, so the create button can read it
                // without touching the view.
                allianceName = charSequence.toString()
            }
        }
    }

    private inner class CreateButtonCell : SectionCell() {

        public override val cellClass: Class<out ICell> = ButtonsCell::class.java
        public override val value: Any = StringIds.Jb

        override fun bindCell(
            iCell: ICell,
            context: Context?
        ) {
            val cell = iCell as ButtonsCell
            val builder = ButtonsCell.ButtonItem(context, StringIds.Jb)
            cell.addButton(builder.setAction {
                onCreateClicked()
            })
            cell.setContentVisible(true, false)
        }

        private fun onCreateClicked() {
            // Sends allianceName without normalizing or checking it, so empty or null names reach
            // the callback as they are.
            createNewAllianceCallback.onResult(allianceName)
        }
    }

    private inner class DescriptionCell : SectionCell() {

        public override val cellClass: Class<out ICell> = MainCell::class.java
        public override val value: Any = StringIds.Lb

        override fun bindCell(
            iCell: ICell,
            context: Context?
        ) {
            val cell = iCell as MainCell
            cell.setSubtitleRes(context, StringIds.Lb)
        }
    }

    companion object
}
