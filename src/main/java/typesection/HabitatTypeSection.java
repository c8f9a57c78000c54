/*
 * Shows one row per public habitat type, each with the type's icon, plural name and the number of
 * highlighted habitats grouped under it. The constructor keeps the grouped entries and maps a
 * selected position back to its type id. Binding, item lookup and the row count all read the same
 * list by position, so its order is the row order.
 */
package typesection;

import android.content.Context;

import app.callback2.ResultCallback;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.main.highlightedhabitats.HighlightedHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;
import java.util.Map;

/**
 * One row per public habitat type, showing how many bookmarks are of that type; positions index
 * straight into entries. Selecting a row hands the type id to the listener.
 */
public class HabitatTypeSection extends Section {

    private final List<Map.Entry<Integer, List<HighlightedHabitat>>> entries;

    public HabitatTypeSection(List<Map.Entry<Integer, List<HighlightedHabitat>>> entries,
                              final ResultCallback<Integer> listener) {
        this.entries = entries;

        // The key is looked up at selection time, not when the listener is set.
        setSelectionListener(position -> listener.accept(entries.get(position).getKey()));
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell cellView = (MainCell) cell;

        Map.Entry<Integer, List<HighlightedHabitat>> group = entries.get(position);
        PublicHabitat.Type.PublicType type = PublicHabitat.Type.PublicType.fromId(group.getKey());

        // fromId may return null for an unknown id; the icon and title are then left unset, but
        // the count is still shown.
        if (type != null) {
            cellView.setImageRes(type.res.iconRes());
            cellView.setTitleRes(context, type.res.pluralNameRes());
        }
        if (context != null) {
            // The count is the group's list size, so a group of three habitats fills the format
            // with 3.
            cellView.setRightText(context.getString(StringIds.lu, group.getValue().size()));
        }
    }

    @Override
    public Object getItem(int arrayPosition) {
        return entries.get(arrayPosition);
    }

    @Override
    public int itemCount2() {
        return entries.size();
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "BookmarksGroupedByHabitatTypeSection";
    }
}
