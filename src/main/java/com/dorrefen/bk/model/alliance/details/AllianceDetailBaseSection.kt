/*
 * Shows one alliance detail entry as a single main cell. The held DetailHolder supplies the
 * header, icon, title and subtitle, and the holder's id is reported to the caller's callback when
 * the row is selected. Instances are built only through the companion factory, which yields null
 * when no holder is given.
 */
package com.dorrefen.bk.model.alliance.details

import android.content.Context
import app.callback2.ResultCallback
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.section.SimpleSection

class AllianceDetailBaseSection private constructor(
    private val detailHolder: DetailHolder,
    clickAction: ResultCallback<Any?>
) : SimpleSection() {

    init {
        // The tapped position is passed along but never read, so every selection reports the same
        // holder id.
        setSelectionListener { position ->
            handleClick(clickAction, this, position)
        }
    }

    private fun handleClick(callback: ResultCallback<Any?>, detailSection: AllianceDetailBaseSection, position: Int) {
        callback.onResult(detailSection.detailHolder.id)
    }

    override fun item(): DetailHolder = detailHolder

    override fun cellClassOf(): Class<out ICell> = MainCell::class.java

    override fun headerResId(): Int = detailHolder.headerRes

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell
        mainCell.setImageRes(detailHolder.imageResId)
        mainCell.setTitle(detailHolder.title)
        mainCell.setSubtitle(detailHolder.subtitle)
    }

    override fun sectionName(): String = "AllianceDetailBaseSection"

    data class DetailHolder @JvmOverloads constructor(val id: Int, val headerRes: Int, val imageResId: Int, val title: String, val subtitle: String? = null)

    companion object AllianceDetailBaseSectionFactory {
        @JvmStatic
        fun newInstance(detailHolder: DetailHolder?, clickAction: ResultCallback<Any?>): AllianceDetailBaseSection? = detailHolder?.let { AllianceDetailBaseSection(it, clickAction) }
    }
}
