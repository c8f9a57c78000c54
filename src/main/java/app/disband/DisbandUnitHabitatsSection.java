/*
 * Builds the habitat list section of the disband screen. The base section draws each habitat row,
 * and this subclass adds that habitat's amount, looked up by habitat id in a count table, beside
 * an icon. Instances come only from create, which returns null when there are no habitats. Every
 * row uses DisbandUnitHabitatsCell, which is what makes the cast in bindCell hold.
 */
package app.disband;

import app.callback2.FormattedText;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ICell;

import java.util.List;
import java.util.Set;

import massaction2.HabitatSection;

final class DisbandUnitHabitatsSection extends HabitatSection {
    /**
     * Passed straight to the cell as its icon, and the fragment fills it with the selected unit's
     * icon resource.
     */
    private final int unitIndex;
    private final SparseIntArray unitHabitatCounts;

    private DisbandUnitHabitatsSection(List<OwnedHabitat> existingHabitats,
                                       Set<Integer> flaggedIds,
                                       int unitIndex,
                                       SparseIntArray unitHabitatCounts,
                                       SparseArray resourceRows,
                                       SparseArray unitRows,
                                       FormattedText selectionHandler) {
        super(existingHabitats, flaggedIds, resourceRows, unitRows, selectionHandler);
        this.unitIndex = unitIndex;
        this.unitHabitatCounts = unitHabitatCounts;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        super.bindCell(cell, position, context);

        // The inherited habitat is read only after super.bindCell has run for this position.
        int habitatId = habitat.getId2();
        DisbandUnitHabitatsCell unitCell = (DisbandUnitHabitatsCell) cell;
        // Without a context the amount is not drawn, but the base binding above has still
        // happened.
        if (context != null) {
            // Habitats missing from the table get 0, because SparseIntArray.get returns 0 for
            // absent keys.
            int selectedCount = unitHabitatCounts.get(habitatId);
            unitCell.bindCell(context, unitIndex, selectedCount);
        }
    }

    public static DisbandUnitHabitatsSection create(List<OwnedHabitat> existingHabitats,
                                                    Set<Integer> flaggedIds,
                                                    int unitIndex,
                                                    SparseIntArray unitHabitatCounts,
                                                    SparseArray resourceRows,
                                                    SparseArray unitRows,
                                                    FormattedText selectionHandler) {
        if (existingHabitats.isEmpty()) {
            return null;
        } else {
            return new DisbandUnitHabitatsSection(existingHabitats, flaggedIds, unitIndex, unitHabitatCounts, resourceRows, unitRows, selectionHandler);
        }
    }

    @Override
    public Class cellClass(int section) {
        return DisbandUnitHabitatsCell.class;
    }

    @Override
    public String sectionName() {
        return "DisbandUnitHabitatsSection";
    }
}
