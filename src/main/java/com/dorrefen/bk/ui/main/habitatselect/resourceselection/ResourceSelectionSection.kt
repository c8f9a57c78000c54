/*
 * Lists one checkbox row per offered resource, followed by a single hint row, for the resource
 * picker. Tapping a checkbox calls back with that resource. The section only reads its map, and a
 * new section is built on each refresh.
 */
package com.dorrefen.bk.ui.main.habitatselect.resourceselection

import android.content.Context
import app.section.Section
import app.support.StringIds
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import game.text.StringUtils

class ResourceSelectionSection(
        private val availableResources: Map<GameResource, Boolean>,
        private val onItemClickedListener: (GameResource) -> Unit
) : Section() {

    override fun sectionName(): String {
        return "ResourceSelectionSection"
    }

    /**
     * Fixes the map's iteration order once, so a given position refers to the same resource in
     * both getItem and bindCell.
     */
    private val keys by lazy {
        availableResources.keys.toList()
    }

    override fun getItem(position: Int): Any {
        if (position < availableResources.size) {
            val key = keys[position]
            return StringUtils.formatPath2(key.id, availableResources[key])
        }
        return StringIds.resourceSelectionHint
    }

    /**
     * One row per resource plus the trailing hint: three resources give four rows, and position 3
     * is the hint.
     */
    override fun itemCount2(): Int = availableResources.size + 1

    override fun cellClass(position: Int): Class<out ICell> {
        return MainCell::class.java
    }

    override fun bindCell(cell: ICell, position: Int, context: Context) {
        val cell = cell as MainCell

        if (position < availableResources.size) {

            val resource = keys[position]
            val isChecked = availableResources[resource] ?: false

            cell.setImageRes(resource.iconId)
            cell.setTitle(resource.getName(context))
            cell.setCheckBox(isChecked) {
                onItemClickedListener(resource)
            }

        } else {
            cell.setSubtitleRes(context, StringIds.resourceSelectionHint)
        }

        // Content is hidden only on the row at itemCount() - 1.
        val isLastCell = position == itemCount() - 1

        cell.setContentVisible(!isLastCell, true)
    }


}
