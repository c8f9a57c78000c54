/*
 * A habitat list section whose rows also show value cells for each habitat's share of a resource
 * request. Construction goes through create, which returns null for an empty habitat list, so
 * callers must handle a missing section. HabitatSection binds each row first; the row then gets
 * value cells built from the int array stored in resourceValues under the row habitat's getId2,
 * with minAmount and maxAmount passed along.
 */
package resourcerequest;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import app.callback2.FormattedText;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ICell;

import java.util.List;
import java.util.Set;

import massaction2.HabitatSection;

final class ResourceHabitatsSection extends HabitatSection {

    private final OwnedHabitat habitat;
    private final int minAmount;
    private final int maxAmount;
    /**
     * Keyed by habitat getId2; may be null, which valuesOf treats as having no entries.
     */
    private final SparseArray<int[]> resourceValues;

    private ResourceHabitatsSection(OwnedHabitat habitat,
                                    List<OwnedHabitat> habitatList,
                                    Set<Integer> publicTypes, int minAmount, int maxAmount,
                                    SparseArray<int[]> resourceValues, SparseArray resourceSum,
                                    SparseArray resourcesTransportSum,
                                    FormattedText<OwnedHabitat, Boolean> listener) {
        super(habitatList, publicTypes, resourceSum, resourcesTransportSum, listener);
        this.habitat = habitat;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.resourceValues = resourceValues;
    }

    public static ResourceHabitatsSection create(OwnedHabitat habitat,
                                                 List<OwnedHabitat> habitatList,
                                                 Set<Integer> publicTypes,
                                                 int minAmount,
                                                 int maxAmount,
                                                 SparseArray<int[]> resourceValues,
                                                 SparseArray resourceSum,
                                                 SparseArray resourcesTransportSum,
                                                 FormattedText<OwnedHabitat, Boolean> listener) {
        // An empty list yields null, not an empty section.
        if (habitatList.isEmpty()) {
            return null;
        }
        return new ResourceHabitatsSection(habitat, habitatList, publicTypes, minAmount,
                maxAmount, resourceValues, resourceSum, resourcesTransportSum, listener);
    }

    @Override
    public void bindCell(ICell cell, int position, @Nullable Context context) {
        super.bindCell(cell, position, context);

        StylizedValuesCell resourceCell = (StylizedValuesCell) cell;
        // The row's habitat comes from the list by position, not from the habitat field.
        OwnedHabitat row = (OwnedHabitat) getItem(position);
        // Without a context no value cells are added, leaving only the base binding.
        if (context != null) {
            resourceCell.addValueCells(context, amountOf(row), minAmount, maxAmount,
                    valuesOf(row));
        }
    }


    /**
     * The habitat's share of the request, {amount, units} as the presenter distributes it; empty
     * when the habitat sends nothing.
     */
    private int[] valuesOf(OwnedHabitat habitat) {
        // A null map and a habitat with no entry both become an empty array, so callers never see
        // null.
        int[] values = resourceValues != null ? resourceValues.get(habitat.getId2()) : null;
        return values != null ? values : new int[0];
    }

    /** The amount of the resource this habitat sends (the row's total); 0 when it sends nothing. */
    private int amountOf(OwnedHabitat habitat) {
        int[] values = valuesOf(habitat);
        // Example: a stored {120, 3} gives 120; a missing entry gives {} and so 0.
        return values.length > 0 ? values[0] : 0;
    }

    @Override
    public Class cellClass(int position) {
        // Every position uses StylizedValuesCell, which matches the cast in bindCell.
        return StylizedValuesCell.class;
    }

    @Override
    public String sectionName() {
        return "RequestResourceHabitatsSection";
    }
}
