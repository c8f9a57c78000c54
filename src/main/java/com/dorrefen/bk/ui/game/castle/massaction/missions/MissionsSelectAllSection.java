/*
 * Single-row section with a "Select all" checkbox for the given missions. It reads the same list
 * and selected set as the mission list section and reports checkbox changes to the listener.
 */
package com.dorrefen.bk.ui.game.castle.massaction.missions;

import android.content.Context;

import androidx.annotation.NonNull;

import app.callback2.ResultCallback;

import app.section.SimpleSection;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.List;
import java.util.Set;

import game.text.StringUtils;

class MissionsSelectAllSection extends SimpleSection {

    private final ResultCallback listener;
    private final List<Mission> missions;
    private final Set<Integer> selectedIds;

    MissionsSelectAllSection(@NonNull List<Mission> missions, @NonNull Set<Integer> selectedIds, ResultCallback listener) {
        this.missions = missions;
        this.selectedIds = selectedIds;
        this.listener = listener;
    }

    @Override
    public void bindCell(@NonNull ICell cell, int position, @NonNull Context context) {
        MainCell selectAllCell = (MainCell) cell;
        selectAllCell.setContentVisible(false, false);
        selectAllCell.setImageRes(DrawableIds.selectAllIcon);
        selectAllCell.setTitleRes(context, StringIds.selectAll);
        // Checked only when the counts match: 5 of 5 selected checks it, 4 of 5 leaves it
        // unchecked. The fragment reads the listener's result as a Boolean.
        selectAllCell.setCheckBox(this.selectedIds.size() == this.missions.size(), listener);
    }

    @Override
    public Object item() {
        // The item is built from the selected and total counts, so it differs whenever either
        // count changes.
        return StringUtils.formatPath2(selectedIds.size(), missions.size());
    }

    @Override
    public Class cellClassOf() {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "MissionsSelectAllSection";
    }
}
