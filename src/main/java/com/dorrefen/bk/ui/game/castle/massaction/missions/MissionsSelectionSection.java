/*
 * List section with one checkable row per mission, followed by a footer row. The cell type list is
 * built once in the constructor: one MISSION per mission plus a trailing FOOTER. Positions below
 * the mission count map straight to the mission at that index. Checkbox changes add or remove ids
 * in the shared selected set and then call the listener. Tapping a row passes the mission's id to
 * the selection callback.
 */
package com.dorrefen.bk.ui.game.castle.massaction.missions;

import android.content.Context;

import androidx.annotation.NonNull;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.section.Section;
import app.support.StringIds;
import time.DurationFormatter;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Displays list of missions that can be selected. Cells support a checkbox to enable/disable each
 * list entry.
 */
class MissionsSelectionSection extends Section {

    /**
     * Called after each checkbox change; the fragment uses it to refresh the select-all row.
     */
    private final Action                    listener;
    private final List<Mission> missions;
    private final Set<Integer>      selectedIds;
    /**
     * Built once, so it does not follow later changes to the missions list. For example, three
     * missions give MISSION at positions 0 to 2 and FOOTER at 3.
     */
    private final List<CellType>            cellTypes = new LinkedList<>();

    MissionsSelectionSection(@NonNull List<Mission> missions, @NonNull Set<Integer> selectedIds,
                             @NonNull ResultCallback selectionCallback, @NonNull Action listener) {
        this.missions = missions;
        this.selectedIds = selectedIds;
        this.listener = listener;
        rebuildCells();
        // Row taps map the index to the mission's id before calling the callback, so the fragment
        // receives ids, not positions.
        setSelectionListener(index -> selectMission(selectionCallback, missions, index));
    }

    private void rebuildCells() {
        this.cellTypes.clear();
        for (Mission mission : this.missions) {
            this.cellTypes.add(CellType.MISSION);
        }
        this.cellTypes.add(CellType.FOOTER);
    }

    @Override
    public void bindCell(@NonNull ICell cell, int position, @NonNull Context context) {
        CellType cellType = this.cellTypes.get(position);
        // Content is visible only at itemCount2() - 2, the last mission row just before the footer;
        // with no missions that index is -1 and nothing matches.
        if (cell instanceof BaseCell) {
            ((BaseCell) cell).setContentVisible(position == itemCount2() - 2, false);
        }
        cellType.bindCell(cell, position, context, this);
    }

    @Override
    public Object getItem(int position) {
        // Mission rows return their Mission and the footer returns its string id. Java needs the
        // throw below because this enum switch has no default; it is reached only for a cell type
        // that has no case.
        switch (this.cellTypes.get(position)) {
            case MISSION:
                return position < this.missions.size() ? this.missions.get(position) : Section.NO_HEADER;
            case FOOTER:
                return StringIds.missionsFooter;
        }
        throw new DumbDeveloperException("You have to add comparable item for cell position " + position);
    }

    /**
     * Static, so the tap lambda uses the list given to the constructor.
     */
    private static void selectMission(@NonNull ResultCallback selectionCallback,
                                      @NonNull List<Mission> missions, int position) {
        selectionCallback.onResult(missions.get(position).getId());
    }

    @Override
    public int itemCount2() {
        return this.cellTypes.size();
    }

    @Override
    public Class cellClass(int position) {
        return this.cellTypes.get(position).getCellClass();
    }

    @Override
    public String sectionName() {
        return "MissionsSelectionSection";
    }

    @Override
    protected boolean isItemSelectable(int index) {
        // Only mission rows can be tapped. With three missions, index 3 is the footer and is not
        // selectable.
        return index < this.missions.size();
    }

    private enum CellType {
        MISSION {
            @Override
            protected void bindCell(@NonNull ICell cell, int position, @NonNull Context context,
                                    MissionsSelectionSection section) {
                // The position indexes missions directly because mission rows come first in
                // cellTypes.
                Mission mission = section.missions.get(position);
                Set<Integer> selectedIds = section.selectedIds;
                int missionId = mission.getId();
                MainCell missionCell = (MainCell) cell;
                missionCell.setImageRes(mission.getGroupId());
                missionCell.setTitle(mission.getName(context));
                // buildDuration is in seconds; for example, 90 becomes 90000 ms before formatting.
                missionCell.setSubtitle(DurationFormatter.format(TimeUnit.SECONDS
                        .toMillis(mission.buildDuration)));

                // The checkbox shows the shared set as it is at bind time, and its result is read
                // as a Boolean.
                missionCell.setCheckBox(selectedIds.contains(missionId),
                                        cb -> updateSelection(selectedIds, missionId, section, (Boolean) cb));
            }

            @Override
            protected Class getCellClass() {
                return MainCell.class;
            }

            // Adding an id already present, or removing one already absent, leaves the set
            // unchanged.
            private static void updateSelection(Set<Integer> selectedIds, int missionId,
                                                MissionsSelectionSection section, final Boolean selected) {
                if (selected) {
                    selectedIds.add(missionId);
                } else {
                    selectedIds.remove(missionId);
                }
                // Runs after the set is updated, so the select-all row sees the new count.
                section.listener.call();
            }
        },
        /**
         * The footer row shows only a subtitle text.
         */
        FOOTER {
            @Override
            protected void bindCell(@NonNull ICell cell, int position, @NonNull Context context,
                                    MissionsSelectionSection section) {
                ((MainCell) cell).setSubtitleRes(context, StringIds.missionsFooter);
            }

            @Override
            protected Class getCellClass() {
                return MainCell.class;
            }
        };

        /**
         * Each cell type binds its own row and names its cell class, which cellClass returns for
         * each position.
         */
        protected abstract void bindCell(@NonNull ICell cell, int position,
                                         @NonNull Context context, MissionsSelectionSection section);

        protected abstract Class getCellClass();
    }
}
