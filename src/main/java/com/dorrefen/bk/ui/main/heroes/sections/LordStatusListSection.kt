/*
 * Base for lord list sections. It holds the model list, turns a row tap into the lord at that
 * index, and shows one placeholder row when the list is empty. bindCell binds the placeholder
 * itself and hands every other row to the subclass's bindLordStatus.
 */
package com.dorrefen.bk.ui.main.heroes.sections

import android.content.Context
import app.section.Section
import app.section.SelectionCallback
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModel
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModelList
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

abstract class LordStatusListSection(
    protected val lordStatusModels: LordStatusModelList,
    openLordDetailViewAction: (Hero) -> Unit
) : Section() {

    init {
        // A tap at index i opens the detail view for the lord at index i of the model list.
        setSelectionListener(
            { i -> openLordDetailViewAction(lordStatusModels[i].lord()) })
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        // This cast relies on cellClass returning MainCell for every position.
        val mainCell = cell as MainCell

        if (lordStatusModels.isEmpty()) {
            bindEmptyCell(mainCell, context)
            return
        }

        bindLordStatus(lordStatusModels[position], mainCell, position, context)
    }

    abstract fun bindLordStatus(
        lordStatusModel: LordStatusModel, cell: MainCell,
        position: Int, context: Context?
    )

    private fun bindEmptyCell(cell: MainCell, context: Context?) {
        cell.setSubtitleMulti(
            ResourceManager.getInstance().getStringFromContext(context, StringIds.empty_list)
        )
    }

    override fun cellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    override fun itemCount2(): Int =
            Math.max(lordStatusModels.size(), 1)

    override fun isItemSelectable(position: Int): Boolean {
        // The placeholder row cannot be selected, so the selection listener never indexes into an
        // empty list.
        return lordStatusModels.isNotEmpty()
    }
}
