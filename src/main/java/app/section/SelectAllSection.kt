/*
 * Shows a single select or deselect all row. Its image comes from the LimitModel, and its title
 * resource is chosen by selected. A click reports !selected to the listener. The section never
 * changes its own selected value, so it shows the new state only when it is built again with the
 * new flag.
 */
package app.section

import android.content.Context
import app.callback2.ResultCallback
import com.dorrefen.bk.model.LimitModel
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

/**
 * Special section created in order to provide select / deselect all option. Can be used by every
 * section which supports select and deselect all options.
 */
class SelectAllSection  (private val selectDeselectContainer: LimitModel, private val selected: Boolean, private val selectionListener: ResultCallback<Boolean>) : SimpleSection() {

    init {
        setSelectionListener { position:Int ->
            onSelectAllClicked(this,position)
        }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        (cell as MainCell).run{
            setImageRes(selectDeselectContainer.imageRes())
            setTitle(ResourceManager.getInstance().getStringFromContext(context,
                    selectDeselectContainer.titleRes(selected)))
        }
    }

    override fun cellClassOf(): Class<*> {
        return MainCell::class.java
    }

    /**
     * The item is the title resource id, so it differs between the selected and deselected
     * versions of the row.
     */
    override fun item() = selectDeselectContainer.titleRes(selected)
    override fun sectionName(): String {
        return "SelectAllSection"
    }


    // ---------------------------------------------------------------------
    // Other
    // ---------------------------------------------------------------------
    private fun onSelectAllClicked(section: SelectAllSection, row:Int) {
        section.selectionListener.onResult(!section.selected)
    }
}
