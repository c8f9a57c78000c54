/*
 * Provides a list section holding one editable multi-line comment capped at maxLength characters.
 * The text property is the single store: bindCell seeds the input field from it and a text watcher
 * writes edits back, so owners read the latest typed value from text. The header menu passes the
 * current text to the copy or paste callback, and clearText empties it and requests a rebind.
 */
package app.comment

import app.callback2.ResultCallback
import android.content.Context
import android.text.InputFilter
import android.text.TextUtils
import android.view.MenuItem
import app.section.SimpleSection
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.TextInputBuilder
import app.ui.base.MenuConfig
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.view.TextWatcherAdapter

/**
 * Comment entry section with copy and paste actions.
 */
class EditCommentSection(text: String, private val maxLength: Int,
    private val copyCommentAction: ResultCallback<String>, private val pasteCommentAction: ResultCallback<String>
) : SimpleSection() {

    var text: String = text

    override fun cellClassOf(): Class<*> = MainCell::class.java

    override fun item(): String = text

    override fun headerResId(): Int = StringIds.comment

    override fun sectionName(): String = "EditCommentSection"

    override fun headerCell(): MenuConfig = MenuConfig(MenuResources.copyPasteMenu) { onMenuItemSelected(it) }

    override fun bindCell(cell: ICell, position: Int, context: Context) {
        // The LengthFilter blocks input past maxLength, and the watcher's check keeps text within
        // it too: with maxLength 200, a 201-character change is not stored. The editor action
        // listener returns false so the default keyboard action still runs.
        val editText = TextInputBuilder().multiLine().addFilter(InputFilter.LengthFilter(maxLength))
            .setEditorActionListener { _, _, _ -> false }.setMaxLength(maxLength).setTextWatcher(object : TextWatcherAdapter() {
                override fun onTextChanged(textContent: CharSequence, start: Int, before: Int, count: Int) {
                    if (textContent.length <= maxLength) {
                        text = textContent.toString()
                    }
                }
            })
        // Empty text leaves the field unset, showing its default state.
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text)
        }
        (cell as MainCell).setEditText(editText)
        cell.setContentVisible(false, false)
    }

    private fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Copy and paste both pass the current text; true marks the item as handled, and other ids
        // return false.
        return when (menuItem.itemId) {
            MenuIds.copy -> {
                copyCommentAction.onResult(text)
                true
            }
            MenuIds.paste -> {
                pasteCommentAction.onResult(text)
                true
            }
            else -> false
        }
    }

    fun clearText() {
        // Text is cleared before notifying position 0 so the rebind shows an empty field, since
        // bindCell only writes non-empty text.
        text = ""
        notifyItemClicked(0)
    }
}
