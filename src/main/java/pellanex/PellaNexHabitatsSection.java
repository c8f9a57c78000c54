/*
 * Habitat section for the restock mass action screen that draws every row with
 * PellaNexHabitatsCell. It can only be created through createIfNotEmpty, which returns null for an
 * empty habitat list, so callers must handle a missing section.
 */
package pellanex;

import app.callback2.FormattedText;

import android.util.SparseArray;

import java.util.List;
import java.util.Set;

import massaction2.HabitatSection;

/** Habitats section with {@link PellaNexHabitatsCell} cells for fill res stock mass action screen */
final class PellaNexHabitatsSection extends HabitatSection {
    
    private PellaNexHabitatsSection(List habitats, Set flaggedHabitats,
            SparseArray habitatMassActionInfoMap,
            FormattedText habitatListener) {
        // The base receives null as its fourth argument.
        super(habitats, flaggedHabitats, habitatMassActionInfoMap, null, habitatListener);
    }
    
    public static PellaNexHabitatsSection createIfNotEmpty(List habitats,
            Set flaggedHabitats,
            SparseArray habitatMassActionInfoMap,
            FormattedText habitatListener) {
        // Example: an empty list yields null rather than a section with no rows.
        if (habitats.isEmpty()) {
            return null;
        }
        return new PellaNexHabitatsSection(habitats, flaggedHabitats, habitatMassActionInfoMap,
                habitatListener);
    }
    
    @Override
    public Class cellClass(int position) {
        return PellaNexHabitatsCell.class;
    }
    
    @Override
    public String sectionName() {
        return "PellaNexHabitatsSection";
    }
    
}
