package massaction2;

import android.content.Context;
import android.util.SparseArray;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ICell;

import java.util.List;
import java.util.Set;

import app.callback2.FormattedText;
import app.section.Section;

/**
 * The habitat list of a mass-action screen: one row per habitat, checked when its id is in
 * selectedIds, with the value rows that the presenter built for that habitat id.
 */
public abstract class HabitatSection extends Section {

    protected final List habitats;
    protected final Set selectedIds;
    protected final SparseArray resourceRows;
    protected final SparseArray unitRows;
    protected final FormattedText selectionCallback;
    /**
     * The habitat of the row being bound.
     */
    protected OwnedHabitat habitat;

    protected HabitatSection(List habitats, Set selectedIds, SparseArray resourceRows,
                             SparseArray unitRows, FormattedText selectionCallback) {
        this.habitats = habitats;
        this.selectedIds = selectedIds;
        this.resourceRows = resourceRows;
        this.unitRows = unitRows;
        this.selectionCallback = selectionCallback;
    }

    @Override
    public int itemCount2() {
        return habitats.size();
    }

    @Override
    public Object getItem(int position) {
        return habitats.get(position);
    }

    /**
     * The rows show the presenter's values for the habitat, which change while the habitat object stays the same,
     * so each list update binds them anew.
     */
    @Override
    public boolean canMove(Section target, int myPosition, int targetPosition) {
        return false;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        habitat = (OwnedHabitat) habitats.get(position);
        int id = habitat.getId2();
        ((ValueCellBase) cell).bind(context, habitat, selectedIds.contains(id), rowsOf(resourceRows, id),
                rowsOf(unitRows, id), selectionCallback);
    }

    private static List rowsOf(SparseArray rows, int id) {
        return rows != null ? (List) rows.get(id) : null;
    }
}
