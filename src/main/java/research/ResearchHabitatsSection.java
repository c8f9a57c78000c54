/*
 * Wraps a non-empty habitat list as a section in which every row is a ResearchHabitatCell. The
 * research icon given at creation is handed to each row when the row is bound. create returns null
 * for an empty list instead of building a section, so an empty list yields no section object.
 */
package research;

import android.content.Context;
import android.util.SparseArray;

import app.callback2.FormattedText;

import com.dorrefen.bk.ui.viewholder.cells.ICell;

import java.util.List;
import java.util.Set;

import massaction2.HabitatSection;

final class ResearchHabitatsSection extends HabitatSection {

    private final int research;

    private ResearchHabitatsSection(List habitatList, Set habitatIdSet, int research, SparseArray latestPublicHabitatSortTypes, FormattedText capslockSelect) {
        super(habitatList, habitatIdSet, latestPublicHabitatSortTypes, null, capslockSelect);
        this.research = research;
    }

    @Override
    public void bindCell(ICell baseCell, int position, Context context) {
        // The base binding runs first, and the research values are added after it.
        super.bindCell(baseCell, position, context);
        // This cast holds because cellClass returns ResearchHabitatCell for every position.
        ResearchHabitatCell cell = (ResearchHabitatCell) baseCell;
        // Without a context the row keeps only the base binding.
        if (context != null) {
            cell.bindValues(context, research);
        }
    }

    public static ResearchHabitatsSection create(List habitatList, Set habitatIdSet, int research, SparseArray latestPublicHabitatSortTypes, FormattedText capslockSelect) {
        if (habitatList.isEmpty()) {
            return null;
        }
        return new ResearchHabitatsSection(habitatList, habitatIdSet, research, latestPublicHabitatSortTypes, capslockSelect);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Class<? extends ICell> cellClass(int position) {
        return ResearchHabitatCell.class;
    }

    @Override
    public String sectionName() {
        return "ResearchHabitatsSection";
    }
}
