/*
 * Lists habitat types as checkbox rows, followed by one info row. The constructor splits the given
 * map into two parallel lists of types and flags, in the map's iteration order, so index i in both
 * lists refers to the same type. Binding reads those lists by row position. A checkbox toggle
 * writes the new flag back into the list for that row, then passes the type and flag to the
 * listener.
 */
package com.dorrefen.bk.ui.main.habitatselect;

import android.content.Context;

import app.section.Section;

import com.dorrefen.bk.model.habitat.HabitatResources;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.callback2.FormattedText;
import app.support.StringIds;

class HabitatTypeSelectionSection extends Section {


    private final List habitatTypes;
    private final List selectionStates;
    private final FormattedText selectionListener4;
    private final int itemCount;
    private final int habitatTypeCount;

    HabitatTypeSelectionSection(Map<PublicHabitat.Type.PublicType, Boolean> habitatTypes, FormattedText selectionListener) {
        super();
        // keySet and values of the same map iterate in matching order, which keeps these lists
        // aligned; an empty map leaves only the info row.
        this.habitatTypes = new LinkedList(habitatTypes.keySet());
        this.selectionStates = new LinkedList(habitatTypes.values());
        this.selectionListener4 = selectionListener;
        // One row per habitat type plus a trailing info row.
        this.itemCount = habitatTypes.size() + 1;
        // Positions below this count are type rows; the one position equal to it is the info row.
        this.habitatTypeCount = habitatTypes.size();
    }

    @Override
    public int itemCount2() {
        return itemCount;
    }

    @Override
    public void bindCell(ICell cell, int i, Context context) {
        MainCell mainCell = (MainCell) cell;
        if (i < habitatTypeCount) {
            PublicHabitat.Type.PublicType habitatType = (PublicHabitat.Type.PublicType) habitatTypes.get(i);
            HabitatResources resources = habitatType.res;
            mainCell.setImageRes(resources.getImageRes());
            mainCell.setTitleRes(context, resources.getTitleRes());
            // The toggle lambda captures this row's index and type, so a later click updates the
            // matching slot even though the cell is reused.
            mainCell.setCheckBox((Boolean) selectionStates.get(i), s -> setSelection(i, habitatType, (Boolean) s));
        } else {
            mainCell.setSubtitleRes(context, StringIds.habitat_type_selection_info);
        }
        // With 3 types itemCount is 4: rows 0 and 1 get (true, true), row 2 gets (true, false) and
        // the info row 3 gets (false, false).
        mainCell.setContentVisible(i < itemCount - 1, i < habitatTypeCount - 1);
    }

    @Override
    public Object getItem(int position) {
        // Follows the same split as bindCell: a type row yields that type's resources and the
        // trailing row yields the info string id.
        return position < habitatTypeCount ? ((PublicHabitat.Type.PublicType)habitatTypes.get(position)).res : StringIds.habitat_type_selection_info;
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "HabitatTypeSelectionSection";
    }

    /**
     * Local state is stored before the listener runs, so a rebind of this row shows the toggled
     * value.
     */
    private void setSelection(int index, PublicHabitat.Type.PublicType type, Boolean selected) {
        selectionStates.set(index, selected);
        selectionListener4.accept(type, selected);
    }
}
