package com.dorrefen.bk.ui.main.gemstone

import android.content.Context
import app.callback2.Action
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import com.dorrefen.common.model.BkDeviceDate

/**
 * One row of the gemstone hall: the number of exchanges (transactions) and the date they refer
 * to. Selecting the row opens the exchange; the refresh button reloads the building.
 */
class GemstoneTransactionsSection(
    private val date: BkDeviceDate,
    private val count: Int,
    private val refreshAction: () -> Unit,
    exchangeAction: () -> Unit
) : SimpleSection() {
    init {
        setSelectionListener { exchangeAction() }
    }

    override fun cellClassOf(): Class<out ICell> = MainCell::class.java

    override fun bindCell(iCell: ICell, position: Int, context: Context?) {
        (iCell as MainCell).apply {
            setTitleRes(context, StringIds.gemstone_exchange_title)
            setSubtitle(count.toString() + " - " + date.formatRemaining())
            setImageRes(DrawableIds.ic_gemstone_exchange)
            setImageButton(DrawableIds.ic_refresh, "", Action { refreshAction() })
        }
    }

    override fun item(): String = "$count/${date.time}"

    override fun headerResId(): Int = StringIds.gemstoneHeader

    override fun sectionName(): String = "GemstoneTransactionsSection"
}
