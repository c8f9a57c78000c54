/*
 * Shows the base section's rows followed by two extra rows. The first is a call-for-help row
 * showing how many habitats are selected. The last is a text row comparing the habitats under
 * attack with all own habitats. The selection set is shared with the presenter, so the count
 * reflects it when the row is bound. The header offers a "what is this" menu that runs the
 * supplied action.
 */
package com.dorrefen.bk.ui.game.castle.massaction.callforhelp

import android.content.Context
import android.view.MenuItem
import app.callback2.FormattedText
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.ui.viewholder.cells.ICell
import com.dorrefen.bk.ui.viewholder.cells.MainCell
import massaction2.BaseCellSection
import app.support.DrawableIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.MenuConfig

internal class CallForHelpSummarySection(
	private val habitatsUnderAttack: MutableList<OwnedHabitat>,
	checkableHabitats: MutableList<OwnedHabitat>,
	private val selections: MutableSet<Int>,
	availableHabitatTypes: MutableSet<PublicHabitat.Type.PublicType>,
	private val habitatCount: Int,
	massSelectionListener: FormattedText<PublicHabitat.Type.PublicType, Boolean>,
	private val onWhatIsThisAction: () -> Unit
) : BaseCellSection(
	checkableHabitats,
	selections,
	availableHabitatTypes,
	massSelectionListener
) {

	/**
	 * Rows are built once per instance, and the presenter creates a new instance on every
	 * updateView.
	 */
	init {
		initRows()
	}

	/**
	 * The two extra rows come after the base rows: with 3 base rows, the count is 5.
	 */
	override fun itemCount2(): Int = super.itemCount2() + 2

	override fun sectionName(): String? = "CallForHelpSummarySection"

	override fun bindCell(cell: ICell, row: Int, context: Context?) {
		// With a count of 5, the summary text is row 4 and the call-for-help row is row 3. Rows 0
		// to 2 go to the base.
		val contextCellIndex = itemCount2() - 1
		val hitsCellIndex = contextCellIndex - 1
		val resourceManager = ResourceManager.getInstance()
		if (row == contextCellIndex) {
			// Habitats under attack out of all own habitats
			(cell as MainCell).run {
				// For example, 3 listed habitats out of 12 owned are formatted with separators
				// into the summary string.
				val statusText = resourceManager.getFormattedStringFromContext(
					context,
					StringIds.habitatsUnderAttackSummary,
					resourceManager.formatNumberWithSeparator(habitatsUnderAttack.size.toLong()),
					resourceManager.formatNumberWithSeparator(habitatCount.toLong())
				)
				setSubtitleMulti(statusText)
				setContentVisible(false, false)
			}

		} else if (row == hitsCellIndex) {
			(cell as MainCell).run {
				setImageRes(DrawableIds.callForHelpIcon)
				setTitle(
					ResourceManager.getInstance().getStringFromContext(
						context,
						StringIds.callForHelp
					)
				)
				// Reads the shared selection set at bind time.
				setRightText(selections.size.toString())
				setContentVisible(true, true)
			}
		} else {
			super.bindCell(cell, row, context)
		}
	}

	/**
	 * Every row, base rows included, uses MainCell, which is what makes the casts in bindCell
	 * hold.
	 */
	override fun getCellClass(sectionRow: Int): Class<*>? = MainCell::class.java

	private fun onWhatIsThisClicked(item: MenuItem?): Boolean {
		onWhatIsThisAction()
		// Returning true marks the menu click as handled.
		return true
	}

	override fun headerCell(): MenuConfig? {
		return MenuConfig(MenuResources.whatIsThis, ::onWhatIsThisClicked)
	}
}
