/*
 * Lists the habitats of the buff mass action, with one BuffHabitatsCell per position. Binding runs
 * the base bind, fills the cell, and selects the position when the habitat's first buff has a
 * positive expiration time, which matches the date the cell shows. The constructor is private, so
 * instances come only from create, and it passes null as the base section's fourth argument.
 */
package buff;

import app.callback2.FormattedText;

import android.content.Context;
import android.util.SparseArray;

import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.List;
import java.util.Set;

import massaction2.HabitatSection;

final class BuffHabitatsSection extends HabitatSection {

	@Override
	public void bindCell(ICell cell, int position, Context context) {
		super.bindCell(cell, position, context);
		BuffHabitatsCell buffHabitatCell = (BuffHabitatsCell) cell;

		// prepare needs a Context to inflate its value views, so a null context leaves the cell
		// unfilled, but the selection check below still runs.
		if (context != null) {
			buffHabitatCell.prepare(context);
		}
		// mark the cell when the first buff has an expiration time
		List<HabitatBuff> buffs = habitat.getBuffs();

		if (!ArrayUtils.isEmpty(buffs)) {
			BkDeviceDate expDate = buffs.get(0).getExpirationDate();
			if (expDate != null && expDate.getTime() > 0) {
				selectItem(position);
			}
		}
	}
	
	private BuffHabitatsSection(List<OwnedHabitat> habitats, Set<Integer> selectedIds,
								SparseArray resourceRows, FormattedText selectionCallback) {
		super(habitats, selectedIds, resourceRows, null, selectionCallback);
	}
	
    public static BuffHabitatsSection create(List<OwnedHabitat> habitats, Set<Integer> selectedIds,
                                             SparseArray resourceRows, FormattedText selectionCallback) {
		// habitats must not be null; an empty list gives null instead of a section.
		return habitats.isEmpty() ? null : new BuffHabitatsSection(habitats, selectedIds, resourceRows, selectionCallback);
	}


	@Override
	public Class<? extends ICell> cellClass(int position) {
		return BuffHabitatsCell.class;
	}

	@Override
	public String sectionName() {
		return "BuffHabitatsSection";
	}
}
