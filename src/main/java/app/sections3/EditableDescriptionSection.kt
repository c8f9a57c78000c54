/*
 * Shows a description as a single section row in one of three modes: an editable multi-line input,
 * a placeholder subtitle when the description is empty and read-only, or expandable link text
 * otherwise. The editable flag and isEmpty pick both the cell class in cellClassOf and the branch
 * in bindCell, so those two must stay in step, since each branch casts the cell to the class
 * chosen there. Text typed in the editable mode is kept in currentText, which rebinding puts back
 * into the input and which the edit menu item hands to editAction. The header menu routes delete,
 * edit and two further menu ids to the optional callbacks, and create returns no section at all
 * for a null description.
 */
package app.sections3

import androidx.appcompat.widget.Toolbar
import android.content.Context
import android.text.InputFilter
import android.text.TextUtils
import android.view.MenuItem
import app.callback2.Action
import app.callback2.ResultAction
import app.callback2.ResultCallback
import app.section.SimpleSection
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.MenuConfig
import app.ui.base.TextInputBuilder
import ui.cells.LinkTextCell
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.bk.view.TextWatcherAdapter
import game.text.StringUtils

class EditableDescriptionSection(
        private val description: String,
        private val maxLength: Int,
        private val hasMenu: Boolean,
        private val editable: Boolean,
        private val deleteAction: Action?,
        private val editAction: ResultCallback<Any?>?,
        private val secondaryAction: Action?,
        private val tertiaryAction: Action?
) : SimpleSection() {

    /**
     * Computed once from the constructor's description, so edits stored in currentText never
     * change which cell class or binding branch is used.
     */
    private val isEmpty: Boolean = TextUtils.isEmpty(description);
    /**
     * Starts as the original description and is overwritten only by the text watcher, so it keeps
     * unsaved typing across rebinds of the row.
     */
    private var currentText: String = description;

    /**
     * The non-placeholder case is built from the original description, not from currentText, so
     * edits made since construction are not reflected here.
     */
    override fun item(): Any = if (isEmpty && !editable) StringIds.noDescription else StringUtils.formatPath2(editable, description);

    /**
     * Example: editable false with "" gives MainCell for the placeholder, editable false with
     * "abc" gives LinkTextCell, and editable true gives MainCell whatever the text.
     */
    override fun cellClassOf(): Class<*>? = if (!isEmpty && !editable) LinkTextCell::class.java else MainCell::class.java

    override fun bindCell(viewHelper: ICell, position: Int, context: Context?) {
        if (editable) {
            val cell = viewHelper as MainCell
            val builder = TextInputBuilder()
                    .multiLine()
                    .setInputFilters(InputFilter.LengthFilter(maxLength))
                    .setTextWatcher(object : TextWatcherAdapter() {
                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                            // Text longer than maxLength is not stored, leaving the last accepted
                            // value in currentText; the LengthFilter normally keeps input within
                            // the limit anyway.
                            if (s.length <= maxLength) {
                                currentText = s.toString()
                            }
                        }
                    })
                    .setMaxLength(maxLength)
            // Restoring currentText instead of description keeps what the user typed when the row
            // is rebound, for example after scrolling.
            builder.setText(currentText)

            cell.setEditText(builder)
            cell.setContentVisible(false, false)
        } else if (isEmpty) {
            val cell = viewHelper as MainCell
            cell.setSubtitleRes(context, StringIds.noDescription)
            cell.setContentVisible(false, false)
        } else {
            val cell = viewHelper as LinkTextCell
            // No text watcher is attached in this mode, so currentText still equals the original
            // description here.
            cell.bindExpandable(currentText, true)
        }
    }

    override fun headerResId(): Int = StringIds.descriptionHeader

    /**
     * 0 is used when hasMenu is false; otherwise the editable flag chooses between the editable
     * and the read-only menu.
     */
    private val menuResId: Int
        get() =
            if (hasMenu) {
                if (editable) {
                    MenuResources.descriptionEditable
                } else {
                    MenuResources.descriptionReadOnly
                }
            } else {
                0
            }

    override fun headerCell(): MenuConfig? = MenuConfig(
            menuResId,
            Toolbar.OnMenuItemClickListener { menuItem: MenuItem ->

                val whenHandled = when (menuItem.itemId) {
                    // Delete and edit report the click as handled only when their callback exists,
                    // while the secondary and tertiary items report it as handled even when their
                    // callback is null.
                    MenuIds.delete -> {
                        if (deleteAction != null) {
                            deleteAction.call()
                            true
                        } else
                            false
                    }
                    MenuIds.edit -> {
                        if (editAction != null) {
                            // The lambda reads currentText when it is invoked rather than when the
                            // menu item is clicked, so it returns whatever text is stored at that
                            // moment.
                            editAction.onResult(ResultAction { currentText })
                            true
                        } else {
                            false
                        }
                    }
                    MenuIds.secondaryAction -> {
                        secondaryAction?.call()
                        true
                    }
                    MenuIds.tertiaryAction -> {
                        tertiaryAction?.call()
                        true
                    }

                    else -> false
                }
                whenHandled
            }
    )


    override fun sectionName(): String = "EditableDescriptionSection"

    companion object {
        @JvmStatic
        fun create(
                description: String?,
                maxLength: Int,
                hasMenuResId: Boolean,
                editable: Boolean,
                deleteAction: Action?,
                editAction: ResultCallback<Any?>?,
                secondaryAction: Action?,
                tertiaryAction: Action?): EditableDescriptionSection? {
            // A null description gives no section; an empty one still gets its section.
            if (description != null) {
                return EditableDescriptionSection(
                        description,
                        maxLength,
                        hasMenuResId,
                        editable,
                        deleteAction,
                        editAction,
                        secondaryAction,
                        tertiaryAction)
            } else {
                return null;
            }
        }
    }
}
