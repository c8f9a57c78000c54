/*
 * A single-row list section that shows the player's gemstone amount in a MainCell with a fixed
 * title and icon, and runs the given exchange action when the row is selected.
 */
package com.dorrefen.bk.ui.main.playerbuilding

import android.content.Context
import app.section.SimpleSection
import app.support.StringIds
import app.support.DrawableIds
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils

class GemstoneExchangeSection(private val gemstoneAmount: Int, exchangeGemsAction: () -> Unit) : SimpleSection() {
    init {
        setSelectionListener { exchangeGemsAction() }
    }

    override fun cellClassOf(): Class<out ICell> = MainCell::class.java

    override fun bindCell(iCell: ICell, position: Int, context: Context?) {
        (iCell as MainCell).apply {
            setTitleRes(context, StringIds.gemstone_exchange_title)
            setSubtitle(gemstoneAmount.toString())
            setImageRes(DrawableIds.ic_gemstone_exchange)
        }
    }

    /**
     * Both the title id and the raw amount go into the formatted item string.
     */
    override fun item(): String = StringUtils.formatPath2(StringIds.gemstone_exchange_title, gemstoneAmount)

    override fun headerResId(): Int = StringIds.gemstone_exchange_header

    override fun sectionName(): String = "GemstoneExchangeSection"
}
