package com.dorrefen.bk.ui.main.gameoptions

import android.content.Context
import androidx.annotation.StringRes
import app.callback2.Action
import app.section.SimpleSection
import com.dorrefen.bk.R
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell

/**
 * One row with the app's version; a click opens the about screen.
 */
class VersionSection(
    private val version: Int,
    private val onClickAction: Action
) : SimpleSection() {

    init {
        setSelectionListener { onClickAction.call() }
    }

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val cellItem = cell as MainCell
        cellItem.setTitle(context?.getString(R.string.game_options_version, version) ?: version.toString())
    }

    override fun cellClassOf() = MainCell::class.java

    override fun item() = version

    @StringRes
    override fun headerResId() = R.string.game_options_version_header

    override fun sectionName() = "GameOptionsVersionSection"
}
