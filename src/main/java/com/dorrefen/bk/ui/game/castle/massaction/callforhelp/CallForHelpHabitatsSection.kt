/*
 * Binds each row of the habitat list to a CallForHelpCell. After the base binding, a habitat that
 * WelveRaRules reports as clashing with the player's alliance gets its whole cell disabled and its
 * values shown in disabled form. The fragment's check-change callback goes straight to the base
 * section.
 */
package com.dorrefen.bk.ui.game.castle.massaction.callforhelp

import android.content.Context
import android.util.SparseArray
import app.callback2.FormattedText
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.ui.viewholder.cells.ICell
import massaction2.HabitatSection
import app.welvera.WelveRaRules

internal class CallForHelpHabitatsSection(
	habitats: MutableList<OwnedHabitat>,
	private val alliance: OwnAlliance?,
	selectedHabitatIds: MutableSet<Int>,
	resourceBuilders: SparseArray<*>,
	unitRows: SparseArray<*>?,
	habitatCheckChangeAction: FormattedText<OwnedHabitat, Boolean>
) : HabitatSection(
	habitats,
	selectedHabitatIds,
	resourceBuilders,
	unitRows,
	habitatCheckChangeAction
) {

	override fun sectionName(): String = "CallForHelpHabitatsSection"

	override fun cellClass(sectionRow: Int): Class<*> {
		// Every row uses the same cell class whatever sectionRow is, which is what lets bindCell
		// cast any cell to CallForHelpCell.
		return CallForHelpCell::class.java
	}

	override fun bindCell(cell: ICell, row: Int, context: Context?) {
		// The base binding runs first, so the enabled state and values set below are the last
		// calls made on the cell.
		super.bindCell(cell, row, context)
		val habitatCell = cell as CallForHelpCell
		val bridgeHabitat = habitats[row] as OwnedHabitat
		// Without an alliance no habitat can clash
		val isDisabled = alliance?.let { WelveRaRules.isHabitatClashing(it, bridgeHabitat) } ?: false
		// The enabled flag and the disabled flag passed to showValues are always opposites,
		// computed once per row.
		habitatCell.setAllEnabled(!isDisabled)
		habitatCell.showValues(context, habitats[row] as OwnedHabitat, isDisabled)
	}
}
