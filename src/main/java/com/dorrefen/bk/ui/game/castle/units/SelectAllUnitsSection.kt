/*
 * Builds one list row that selects or deselects all units. The selected flag picks between select
 * and deselect wording for both the title and the count subtitle. A tap does not change the
 * section itself; it reports the opposite of the flag to the callback, leaving the caller to store
 * the new state and rebuild the section.
 */
package com.dorrefen.bk.ui.game.castle.units

import android.content.Context
import app.section.SimpleSection
import app.support.DrawableIds
import app.support.StringKeys
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils

class SelectAllUnitsSection(private val count: Int, private val selected: Boolean, private val selectionListener: ResultCallback<Any?>) : SimpleSection() {
    private val resourceManager: ResourceManager = ResourceManager.getInstance()
    private val useThousandSeparator: Boolean = GameSession2.getInstance().defaultValues.featureThousandSeparatorDetailViews

    init {
        // Reports the requested new state, e.g. a section built with selected = true passes false.
        setSelectionListener { selectionListener.onResult(!selected) }
    }

    override fun sectionName() = "SelectAllUnitsSection"

    /**
     * The item is built from both the count and the selected flag.
     */
    override fun item(): String = StringUtils.getJoinedString(count, selected)

    override fun cellClassOf(): Class<*> = MainCell::class.java

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell

        mainCell.setImageRes(DrawableIds.selectAllUnitsIcon)
        val titleKey = if (selected) StringKeys.deselectAllUnits else StringKeys.selectAllUnits
        mainCell.setTitle(resourceManager.getStringFromContext(context, titleKey))
        val subtitleKey = if (selected) StringKeys.deselectAllUnitsCount else StringKeys.selectAllUnitsCount
        // The thousand-separator setting was read from the session defaults once, at construction.
        val formattedCount = resourceManager.formatNumberWithOptions(count.toLong(), useThousandSeparator)
        mainCell.setSubtitle(resourceManager.getFormattedStringFromContext(context, subtitleKey, formattedCount))
    }

    companion object
}
