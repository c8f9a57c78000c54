/*
 * Habitat list section that adds mission counts to each habitat row. The base section binds the
 * habitat first. bindCell then reads that habitat's count from the count map and its total mission
 * count, and hands both to a MissionsHabitatValuesCell, the only cell class this section reports.
 */
package missions.ui;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

import java.util.List;
import java.util.Set;

import app.callback2.FormattedText;

import massaction2.HabitatSection;

final class MissionsHabitatsSection extends HabitatSection {

    /**
     * Counts are keyed by habitat id, and an id missing from the map reads as 0 through
     * SparseIntArray.get.
     */
    private final SparseIntArray missionCounts;

    private MissionsHabitatsSection(List list, Set set, SparseIntArray sparseIntArray,
                                    SparseArray sparseArray,
                                    SparseArray sparseArray2, FormattedText formattedText) {
        super(list, set, sparseArray, sparseArray2, formattedText);
        this.missionCounts = sparseIntArray;
    }


    @Override
    public void bindCell(ICell cell, int position, Context context) {
        super.bindCell(cell, position, context);
        int visibleCount = missionCounts.get(habitat.getId2());
        int totalCount = habitat.getMissions().size();
        MissionsHabitatValuesCell valuesCell = (MissionsHabitatValuesCell) cell;
        // Without a context the value items are not added, and the cell keeps only what the base
        // section bound.
        if (context != null) {
            valuesCell.bindValues(context, visibleCount, totalCount);
        }
    }

    public static MissionsHabitatsSection create(
            List list,
            Set set,
            SparseIntArray sparseIntArray,
            SparseArray sparseArray,
            SparseArray sparseArray2,
            FormattedText formattedText) {
        // Returns null for an empty habitat list, so callers must cope with a missing section.
        return !list.isEmpty()
                ? new MissionsHabitatsSection(list, set, sparseIntArray, sparseArray, sparseArray2, formattedText)
                : null;
    }

    @Override
    public Class cellClass(int position) {
        return MissionsHabitatValuesCell.class;
    }

    @Override
    public String sectionName() {
        return "MissionsHabitatsSection";
    }
}
