/*
 * Builds a list section for choosing missions to send as a group: one row per mission, then a row
 * that selects or clears all of them, then a row that executes the selection. Each row type
 * implements SectionRow, and the Section overrides forward the position to the matching entry in
 * rows. All rows share the caller-owned selectedMissions list: ticking a mission, the select-all
 * button and the execute button each read or change it, and the owner's callbacks run after each
 * change. Rows are built once in the constructor, so the row count is fixed at missions.size()
 * plus two.
 */
package ui.sections;

import android.content.Context;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.compare.ComparableItems;
import time.DurationFormatter;
import app.model.collections.MissionList;
import app.section.Section;

import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.support.StringIds;

public class GroupMissionSection extends Section {
    /**
     * Rows in display order. Its size is what itemCount2 reports, and every position-based call
     * indexes into it directly.
     */
    private final List<SectionRow> rows;

    private final OwnedHabitat habitatModel;

    /**
     * Binds mission rows that already have a running record, using the cancel and speed-up
     * callbacks passed to the constructor.
     */
    private final MissionCellBinder actionRow;
    private final app.model.collections.MissionList selectedMissions;
    private final Action onDone;

    /**
     * Taken from the habitat once at construction. MissionRow looks up running records in it by
     * the mission's primary key.
     */
    private final com.dorrefen.bk.model.habitat.MissionList taskQueue;
    private final ResultCallback onFleetSelected;
    private final ResultCallback onSend;

    public GroupMissionSection(OwnedHabitat habitat,
                               MissionList missions,
                               app.model.collections.MissionList selectedMissions,
                               ResultCallback onCancel,
                               ResultCallback onSpeedUp,
                               ResultCallback onFleetSelected,
                               Action onDone,
                               ResultCallback onSend) {
        rows = new ArrayList<>();

        actionRow = new MissionCellBinder(onCancel, onSpeedUp);
        this.habitatModel = habitat;
        this.onFleetSelected = onFleetSelected;
        this.onSend = onSend;
        this.selectedMissions = selectedMissions;
        this.onDone = onDone;

        taskQueue = habitat.getMissions();

        // Each mission becomes a row, and only the row for the final mission is flagged as last.
        // Example: with three missions, rows 0 and 1 get false and row 2 gets true.
        for (int i = 0; i < missions.size(); i++) {
            final Mission m =  (Mission) missions.getAt(i);
            rows.add(new MissionRow(m, i == missions.size() - 1));
        }
        // The toggle result arrives as an Object and is cast to Boolean before updateSelection
        // runs. The missions list becomes the row's first list and the shared selection its
        // second.
        rows.add(new SelectAllRow(habitat, missions, selectedMissions, selected -> updateSelection(missions, onDone, (Boolean) selected)));
        // Added last, so with n missions the execute row sits at position n + 1.
        rows.add(new ActionRow());
    }

    /**
     * Add the list of missions to the currently selected missions.
     * <p>
     * This method is called whenever the user toggles the "Select all" button. On selection, the given missions
     * are added to the current selection. On deselection, the entire collection of selected ones
     * are cleared.
     *
     * @param missions missions to select
     * @param onDone post-selection callback
     * @param selected if true, we select all missions; if false, we deselect all current selections.
     */
    private void updateSelection(MissionList missions, Action onDone, Boolean selected) {
        if (selected) {
            selectedMissions.addAllFrom(missions);
        } else {
            selectedMissions.clear();
        }

        // Runs in both branches, after the selection has already changed.
        onDone.call();
    }

    @Override
    public void bindCell(ICell cell, int index, Context context) {
        // A position outside 0 to rows.size() - 1 makes ArrayList.get throw
        // IndexOutOfBoundsException.
        SectionRow row = rows.get(index);
        row.bindCell(cell, index, context);
    }

    @Override
    public Object getItem(int index) {
        SectionRow row = rows.get(index);
        return row.getItem();
    }

    @Override
    public int itemCount2() {
        return rows.size();
    }

    @Override
    public Class cellClass(int index) {
        SectionRow row = rows.get(index);
        return row.getCellClass();
    }

    @Override
    public String sectionName() {
        return "GroupMissionSection";
    }

    /**
     * Per-row counterpart of the Section callbacks, so each row decides its own item, cell class
     * and binding.
     */
    private interface SectionRow {
        Object getItem();

        void bindCell(ICell cell, int index, Context context);

        Class getCellClass();
    }

    /**
     * A row with a selectable button to (de)select all missions.
     */
    private static final class SelectAllRow implements SectionRow {
        private final OwnedHabitat habitat;
        private final app.model.collections.MissionList readyMissions;
        private final app.model.collections.MissionList allMissions;
        private final ResultCallback onToggle;

        private SelectAllRow(final OwnedHabitat habitat,
                             final app.model.collections.MissionList readyMissions,
                             final app.model.collections.MissionList allMissions,
                             final ResultCallback onToggle) {
            this.habitat = habitat;
            this.readyMissions = readyMissions;
            this.allMissions = allMissions;
            this.onToggle = onToggle;
        }

        /**
         * A mission counts as ready when nothing in the habitat blocks it, that is, when
         * getBlockingCondition returns null.
         */
        private Boolean isReady(final Mission mission) {
            return mission.getBlockingCondition(this.habitat) == null;
        }

        private Boolean isTargetReady(final Mission mission) {
            return mission.getBlockingCondition(this.habitat) == null;
        }

        private void notifyToggle(boolean selected) {
            this.onToggle.accept(selected);
        }

        @Override
        public Object getItem() {
            // The comparable item depends on the size of the second list, so a change in the
            // number of selected missions yields a different item.
            return ComparableItems.formatPath2(allMissions.size(), StringIds.deselect_all);
        }

        @Override
        public Class getCellClass() {
            return ButtonsCell.class;
        }

        @Override
        public void bindCell(ICell cell, int index, Context context) {
            ButtonsCell missionCell = (ButtonsCell)cell;
            // readyCount counts unblocked missions in the first list, and targetCount counts
            // unblocked ones in the second. Example: three missions, two unblocked, one of those
            // selected gives readyCount 2 and targetCount 1. The button is then enabled, selected
            // is true, the select_all label shows and a tap adds every mission. With both
            // unblocked ones selected, targetCount is 2, selected is false, the label is
            // deselect_all and a tap clears the selection. With no unblocked mission the button is
            // disabled.
            int readyCount = kotlin.collections.CollectionsKt.count(readyMissions, this::isReady);
            int targetCount = kotlin.collections.CollectionsKt.count(allMissions, this::isTargetReady);
            final boolean active = readyCount > 0;
            final boolean selected = readyCount > targetCount;
            final int textId = (!selected || !active) ? StringIds.deselect_all : StringIds.select_all;
            // The lambda captures selected as computed during this bind, so a tap sends the state
            // from the last time the cell was bound.
            missionCell.addButton(new ButtonsCell.ButtonItem(context, textId).setAction(() -> notifyToggle(selected)).setEnabled(active));
        }
    }

    /**
     * List row with the final action
     */
    private class ActionRow implements SectionRow {
        @Override
        public Object getItem() {
            return NO_HEADER;
        }

        private void sendAction() {
            // Only the selected missions that the habitat reports as executable are handed to
            // onFleetSelected.
            app.model.collections.MissionList allMissions = habitatModel.selectExecutableMissions(selectedMissions);
            onFleetSelected.accept(allMissions);
        }

        @Override
        public void bindCell(ICell cell, int index, Context context) {
            ButtonsCell missionCell = (ButtonsCell)cell;
            missionCell.addButton(new ButtonsCell.ButtonItem(context, StringIds.execute_missions).setAction(this::sendAction));
        }

        @Override
        public Class getCellClass() {
            return ButtonsCell.class;
        }
    }


    /**
     * Row with action to select a mission for later send.
     */
    private class MissionRow implements SectionRow {
        private final boolean last;
        private final Mission mission;

        MissionRow(Mission mission, final boolean last) {
            this.mission = mission;
            this.last = last;
        }

        /**
         * The mission is added when the checkbox is ticked and removed when it is unticked, the
         * whole selection goes to onSend, and then onDone runs.
         */
        private void recall(Boolean recall) {
            if (recall) {
                selectedMissions.add(mission);
            } else {
                // Deselection rebuilds the list from every entry not equal to this mission.
                // Duplicate entries of the mission are all removed, and the other entries keep
                // their order.
                List<Mission> kept = new ArrayList<>();
                for (Object o : selectedMissions) {
                    if (!mission.equals(o)) {
                        kept.add((Mission) o);
                    }
                }
                selectedMissions.clear();
                for (Mission m : kept) {
                    selectedMissions.add(m);
                }
            }
            // onSend receives the whole shared selection, not just this mission, and onDone runs
            // only after onSend returns.
            onSend.accept(selectedMissions);
            onDone.call();
        }

        @Override
        public void bindCell(ICell cell, int index, Context context) {
            // A record with a completion date means the mission is already running. Without a
            // record or a date, the row shows the mission as selectable instead.
            MissionRecord record = (MissionRecord) taskQueue.findByKey(mission.primaryKey);
            BkDeviceDate ending = record == null ? null : record.getCompleteDate();

            MainCell missionCell = (MainCell)cell;
            missionCell.setContentVisible(!last, true);

            if (ending != null) {
                // Running missions are drawn by the shared binder and marked as selected in the
                // section.
                actionRow.bind(missionCell, record, context);
                selectItem(index);
            } else {
                missionCell.setImageRes(mission.getImageRes());
                missionCell.setTitle(mission.getDisplayName(context));

                Mission.RequiredCondition condition = mission.getBlockingCondition(habitatModel);
                boolean enabled = condition == null;
                // A blocked mission is always shown unchecked with a disabled checkbox, even if it
                // is still in the selection.
                boolean checked = enabled && selectedMissions.containsObject(mission);
                missionCell.setCheckBox(checked, enabled, state -> recall((Boolean) state));

                if (enabled) {
                    // getDuration is treated as seconds and converted to milliseconds for the
                    // formatter. For example, 90 becomes 90000.
                    missionCell.setSubtitle(DurationFormatter.format(TimeUnit.SECONDS.toMillis(mission.getDuration())));
                } else {
                    // Only missing resources and missing troops set a subtitle. Any other
                    // condition gets no subtitle from this method.
                    switch (condition) {
                        case MISSING_RESOURCES:
                            missionCell.setSubtitleRes(context, StringIds.missing_resources, ICell.TextType.INVALID);
                            break;
                        case MISSING_TROOPS:
                            missionCell.setSubtitleRes(context, StringIds.missing_troops, ICell.TextType.INVALID);
                            break;
                    }
                }
            }
        }

        @Override
        public Object getItem() {
            return mission;
        }

        @Override
        public Class getCellClass() {
            return MainCell.class;
        }
    }
}
