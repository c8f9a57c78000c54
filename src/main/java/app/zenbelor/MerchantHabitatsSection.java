/*
 * Lists the habitats the user can pick for trading, built on HabitatSection with the selected ids
 * and resource values. createIfNotEmpty is the only way in: it returns null for an empty list
 * instead of a section. Every row uses the MerchantHeaderSection cell, and the fourth superclass
 * argument is always null.
 */
package app.zenbelor;

import android.util.SparseArray;

import app.callback2.FormattedText;

import java.util.List;
import java.util.Set;

import massaction2.HabitatSection;

final class MerchantHabitatsSection extends HabitatSection {

    private MerchantHabitatsSection(List habitats, Set selectedIds, SparseArray resources,
                                   FormattedText clickCallback) {
        super(habitats, selectedIds, resources, null, clickCallback);
    }

    public static MerchantHabitatsSection createIfNotEmpty(List habitats, Set selectedIds, SparseArray resources,
                                                           FormattedText formatted) {
        // An empty habitats list yields null, which the fragment adds to its section list as it
        // is.
        return habitats.isEmpty() ? null : new MerchantHabitatsSection(habitats, selectedIds, resources, formatted);
    }

    @Override
    public Class cellClass(int position) {
        // The position is ignored, so every row gets the same cell class.
        return MerchantHeaderSection.class;
    }

    @Override
    public String sectionName() {
        return "ZenbeLorHabitatsSection";
    }
}
