/*
 * A summary section for the recall screen that shows every row as a MainCell and puts a "what is
 * this" entry in its header. The checkable habitats, the selections, the available types and the
 * mass-selection listener all go to BaseCellSection. Rows are built once, from init. A header menu
 * click goes through the companion helper to the stored onWhatIsThisAction.
 */
package com.dorrefen.bk.ui.game.castle.massaction.recall

import android.view.MenuItem
import app.callback2.FormattedText
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import massaction2.BaseCellSection
import app.ui.base.MenuConfig
import app.support.MenuResources

class RecallLordsSummarySection(
    habitats: List<*>,
    checkableHabitats: List<*>,
    selections: Set<*>,
    availableHabitatTypes: Set<*>,
    massSelectionListener: FormattedText<PublicHabitat.Type.PublicType, Boolean>,
    private val onWhatIsThisAction: () -> Unit
) : BaseCellSection(
    checkableHabitats,
    selections,
    availableHabitatTypes,
    massSelectionListener
) {

    /**
     * Constructor properties, including onWhatIsThisAction, are assigned before this block runs,
     * so initRows() can already rely on them.
     */
    init {
        initRows()
    }

    /**
     * Same cell class for every position, whatever the row.
     */
    override fun getCellClass(position: Int): Class<*> {
        return MainCell::class.java
    }

    override fun sectionName(): String {
        return "RecallLordsSummarySection"
    }

    override fun headerCell(): MenuConfig {
        // The lambda passes this section along, so the helper can call the section's private
        // action.
        return MenuConfig(MenuResources.whatIsThis) { menuItem ->
            onWhatIsThisClicked(this, menuItem)
        }
    }

    companion object {
        /**
         * Runs the stored action and returns true, which marks the menu click as handled.
         */
        private fun onWhatIsThisClicked(section: RecallLordsSummarySection, menuItem: MenuItem): Boolean {
            section.onWhatIsThisAction()
            return true
        }
    }
}
