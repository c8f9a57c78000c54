/*
 * Wraps a list of habitats as rows of the recall screen, one RecallHabitatCell per habitat. Rows
 * are bound with the base section's selected ids and per-habitat rows, and habitat toggles go to
 * the listener kept here.
 */
package com.dorrefen.bk.ui.game.castle.massaction.recall;

import android.content.Context;
import android.util.SparseArray;

import app.callback2.FormattedText;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ICell;

import java.util.List;
import java.util.Set;

import massaction2.HabitatSection;

final class RecallHabitatsSection extends HabitatSection {
	private final List habitats;
    private final FormattedText selectionListener;

	private RecallHabitatsSection(List habitatList, Set selectedHabitats, SparseArray unitsByHabitat,
                                  SparseArray transitsByHabitat,
                                  FormattedText habitatSelectionListener) {
		// The base section gets the habitats too (its getItem, which the list's diff asks) and a
		// null listener.
		super(habitatList, selectedHabitats, unitsByHabitat, transitsByHabitat, null);
		this.habitats = habitatList;
		this.selectionListener = habitatSelectionListener;
	}

	@Override
	public void bindCell(ICell cell, int position, Context context) {
		PublicHabitat habitat = (PublicHabitat) habitats.get(position);
        int habitatId = habitat.getId2();
		// resourceRows is read from the base section by habitat id, and the cell gets null when
		// that sparse array is null; the checked state is whether the id is in selectedIds.
		RecallHabitatCell habitatCell = (RecallHabitatCell) cell;
		habitatCell.bind(context, habitat, this.resourceRows != null ? (List) this.resourceRows
				.get(habitatId) : null, selectedIds.contains(habitatId), selectionListener);
		// The last row draws no separator: with three habitats, positions 0 and 1 show one and
		// position 2 does not.
		habitatCell.setSeparatorVisible(position != itemCount2() - 1);
	}

	static public RecallHabitatsSection create(List habitatList, Set selectedHabitats, SparseArray unitsByHabitat,
											   SparseArray transitsByHabitat,
											   FormattedText<PublicHabitat, Boolean> habitatSelectionListener) {
		// An empty list yields null instead of a section, so callers must check the result before
		// adding it.
		return habitatList.isEmpty() ? null : new RecallHabitatsSection(habitatList, selectedHabitats,
				unitsByHabitat, transitsByHabitat, habitatSelectionListener);
	}

	@Override
	public int itemCount2() {
		return habitats.size();
	}

	@Override
	public Class cellClass(int position) {
		return RecallHabitatCell.class;
	}

	@Override
	public String sectionName() {
		return "RecallUnitsHabitatsSection";
	}
}
