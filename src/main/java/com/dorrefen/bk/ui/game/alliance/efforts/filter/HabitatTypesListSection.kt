/*
 * Shows one check-box row per habitat type key of the given map, followed by one footer row of
 * text. Each row's check state is read from the map, and toggling it reports the type and the new
 * state to onCheckChanged.
 */
package com.dorrefen.bk.ui.game.alliance.efforts.filter

import android.content.Context
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import app.section.Section
import app.support.StringIds

/**
 * Section showing a list of habitat types, each with a check box telling whether the filter is set. The last cell always shows a footer text.
 */
class HabitatTypesListSection(
        private val habitats: Map<PublicHabitat.Type.PublicType, Boolean>,
        private val onCheckChanged: ((PublicHabitat.Type.PublicType, Boolean) -> Unit)) : Section() {

    companion object

    /**
     * Keys are copied once, on first use, in the map's iteration order; that list fixes which type
     * sits at each position.
     */
    private val habitatTypes by lazy { ArrayList(habitats.keys) }

    override fun sectionName() = "HabitatTypesListSection"

    override fun getItem(position: Int): Any? = Section.NO_HEADER

    override fun cellClass(position: Int): Class<*> = MainCell::class.java

    /**
     * One extra row for the footer: with three types there are four rows, and position 3 shows the
     * footer.
     */
    override fun itemCount2() = habitats.size + 1

    override fun bindCell(cell: ICell, position: Int, context: Context?) {
        val mainCell = cell as MainCell

        if (position == itemCount2() - 1) {
            mainCell.setSubtitleRes(context, StringIds.habitat_types_footer)
        } else {
            habitatTypes[position].let { habitatType ->
                mainCell.setImageRes(habitatType.res.iconRes())
                mainCell.setTitle(ResourceManager.getInstance().getStringFromContext(context, habitatType.res.nameRes()))
                // A type whose value is missing is shown unchecked; the cast expects the check box
                // callback to deliver a Boolean.
                mainCell.setCheckBox(habitats[habitatType] ?: false) { isChecked ->
                    onCheckChanged(habitatType, isChecked as Boolean)
                }
            }
        }
    }


}
