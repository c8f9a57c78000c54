/*
 * Builds a list section with one exchange cell per habitat, on top of the base habitat section
 * that handles habitat rows, unit figures and toggles. Resource figures are held in sparse arrays
 * keyed by habitat id. bindCell lets the base class bind first, then looks up the base class's
 * current habitat and passes its entries, together with the two icon ids, to the cell.
 */
package app.exchange;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.callback2.FormattedText;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

import java.util.List;
import java.util.Set;

import massaction2.HabitatSection;

final class ExchangeResourceHabitatsSection extends HabitatSection {
    /**
     * Maps each habitat id to an int array of two figures; resourceCounts maps each habitat id to
     * one amount.
     */
    private final SparseArray resourceAmounts;
    private final SparseIntArray resourceCounts;
    private final int firstLabelId;
    private final int secondLabelId;


    private ExchangeResourceHabitatsSection(List habitatList, Set editedHabitats,
                                           int firstLabelId, int secondLabelId,
                                           SparseArray resourceAmounts, SparseIntArray resourceCounts, SparseArray unitAmounts, SparseArray unitCounts, FormattedText formattedText) {
        super(habitatList, editedHabitats, unitAmounts, unitCounts, formattedText);

        this.firstLabelId = firstLabelId;
        this.secondLabelId = secondLabelId;
        this.resourceAmounts = resourceAmounts;
        this.resourceCounts = resourceCounts;
    }

    public static ExchangeResourceHabitatsSection create(List habitatList, Set editedHabitats,
                                                          int firstLabelId, int secondLabelId,
                                                          SparseArray resourceAmounts, SparseIntArray resourceCounts,
                                                          SparseArray unitAmounts, SparseArray unitCounts, FormattedText formattedText) {
        // An empty habitat list yields null instead of a section.
        if (habitatList.isEmpty()) {
            return null;
        }

        return new ExchangeResourceHabitatsSection(habitatList, editedHabitats, firstLabelId, secondLabelId,
                resourceAmounts, resourceCounts, unitAmounts, unitCounts, formattedText);
    }

    @Override
    public String sectionName() {
        return "ExchangeResourceHabitatsSection";
    }

    @Override
    public Class cellClass(int viewType) {
        return ExchangeResourceCell.class;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        super.bindCell(cell, position, context);
        ExchangeResourceCell resourceCell = (ExchangeResourceCell) cell;
        // Null when the habitat has no entry.
        int[] amounts = (int[]) resourceAmounts.get(habitat.getId2());
        // SparseIntArray returns 0 for a missing id, and since the cell shows its first row only
        // for amount > 0, a habitat without a count shows no first row.
        int amount = resourceCounts.get(habitat.getId2());
        resourceCell.bindValues(context, firstLabelId, secondLabelId, amounts, amount);
    }
}
