/*
 * Adds a value row to each habitat row of the mass recruitment list: the base HabitatSection binds
 * the habitat, then this section passes the cell the unit icon and that habitat's count. The
 * fragment adds the section only when create returns one.
 */
package recruit;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ICell;

import java.util.List;
import java.util.Set;

import app.callback2.FormattedText;
import massaction2.HabitatSection;

/**
 * Lists habitats, each with the selected unit's icon and the count of that unit it can recruit.
 */
final class RecruitUnitHabitatsSection extends HabitatSection {
    private final int unitIconRes;
    /**
     * Keyed by habitat id and read at bind time; a habitat without an entry shows 0,
     * SparseIntArray's default.
     */
    private final SparseIntArray recruitableByHabitatId;

    /**
     * Private, so instances come only from create.
     */
    private RecruitUnitHabitatsSection(List<OwnedHabitat> habitats, Set<Integer> selectedIds, int unitIconRes,
                                       SparseIntArray recruitableByHabitatId, SparseArray resourceRows,
                                       SparseArray unitRows, FormattedText selectionHandler) {
        super(habitats, selectedIds, resourceRows, unitRows, selectionHandler);
        this.unitIconRes = unitIconRes;
        this.recruitableByHabitatId = recruitableByHabitatId;
    }

    static RecruitUnitHabitatsSection create(List<OwnedHabitat> habitats, Set<Integer> selectedIds, int unitIconRes,
                                             SparseIntArray recruitableByHabitatId, SparseArray resourceRows,
                                             SparseArray unitRows, FormattedText selectionHandler) {
        // An empty habitat list yields no section.
        return habitats.isEmpty() ? null : new RecruitUnitHabitatsSection(habitats, selectedIds, unitIconRes,
                recruitableByHabitatId, resourceRows, unitRows, selectionHandler);
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        // Base binding comes first; the count below is looked up by the id of the inherited
        // habitat field.
        super.bindCell(cell, position, context);
        // The cast holds because cellClass gives RecruitUnitHabitatsCell for every position.
        if (context != null) {
            ((RecruitUnitHabitatsCell) cell).bindCell(context, unitIconRes, recruitableByHabitatId.get(habitat.getId2()));
        }
    }

    @Override
    public Class cellClass(int section) {
        return RecruitUnitHabitatsCell.class;
    }

    @Override
    public String sectionName() {
        return "RecruitUnitHabitatsSection";
    }
}
