/*
 * Lists running missions under a header. The rows are a title, a resource total row when there are
 * resources, a unit total row, one row per mission, and a cancel button when more than one mission
 * is finished. The row layout is built once in the constructor into cellTypes, and each row's
 * CellType binds it. findMission maps a row position back to its mission, and bindCell, getItem
 * and selection all use it. Totals and the game model's resource and unit lists are captured at
 * construction, so a changed mission list needs a new section.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.content.Context;
import android.util.SparseIntArray;

import app.callback2.Action;
import app.callback2.ResultCallback;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.BaseCell;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.view.BkValuesView;

import app.model.collections.GameModel;
import app.model.collections.GameResourceList;
import app.model.collections.UnitList;
import ui.cells.ResourceCell;
import ui.sections.MissionCellBinder;

import java.util.LinkedList;
import java.util.List;

class RunningMissionListSection extends Section {
    private final MissionList missions;
    private final SparseIntArray resources;
    private final SparseIntArray units;
    private final Action retryCallback;
    private final ResultCallback missionCallback;
    private final GameResourceList resourceProvider;
    private final UnitList unitProvider;
    private final List cellTypes = new LinkedList<>();
    private final MissionCellBinder cellBinder;

    RunningMissionListSection(MissionList missions,  ResultCallback callback,
                              ResultCallback cancelCallback,
                              ResultCallback speedupCallback,
                              ResultCallback missionCallback,
                              Action retryCallback) {
        this.missions = missions;
        // Both totals are computed once here, keyed by resource or unit code.
        this.resources = missions.sumResourceConsumption();
        this.units = missions.sumUnitConsumption();
        this.retryCallback = retryCallback;
        this.missionCallback = missionCallback;
        this.cellBinder = new MissionCellBinder(cancelCallback, speedupCallback);

        // The resource and unit lists are taken from the session's game state now and used to find
        // icons while binding.
        GameModel gameState = GameSession2.getInstance().getGameState();
        this.resourceProvider = gameState.resources;
        this.unitProvider = gameState.units;
        // This must follow the assignments above, since the layout checks resources and missions.
        addCellTypes();

        setSelectionListener((int position) -> this.notifyMissionSelected(callback, position));
    }

    @Override
    protected int headerResId() {
        return StringIds.runningMissions;
    }

    /**
     * Mission rows form one run ending at the last MISSION index. With rows [title, resources,
     * units, M, M, M] the bottom is 5 and the size is 3, so positions 3 to 5 qualify and index =
     * position + 3 - 5 - 1 maps them to 0 to 2. Any other row, or a list with no missions, gives
     * null.
     */
    private MissionRecord findMission(int position) {
        int bottomPosition = cellTypes.lastIndexOf(CellType.MISSION);
        MissionRecord item = null;
        if (bottomPosition != -1 && position > (bottomPosition - missions.size())
                && position <= bottomPosition) {
            // cell type is mission
            int index = position + missions.size() - bottomPosition - 1;
            item = (MissionRecord) missions.get(index);
        }
        return item;
    }


    private enum CellType {
        SUMMARY_TITLE {
            @Override
            protected void bind(ICell cell, Context context, RunningMissionListSection section, MissionRecord record) {
                MainCell mainCell = (MainCell) cell;
                mainCell.setImageRes(DrawableIds.runningMissionsIcon);
                mainCell.setTitleRes(context, StringIds.runningMissions);
            }

            @Override
            protected Class getCellClass() {
                return MainCell.class;
            }
        },
        SUMMARY_RESOURCES {
            @Override
            protected void bind(ICell cell, Context context, RunningMissionListSection section, MissionRecord record) {
                // With null totals the cell is left unbound.
                if (section.resources == null) {
                    return;
                }
                ResourceCell resourceCell = (ResourceCell) cell;
                for (int i = 0; i < section.resources.size(); i++) {
                    int resourceCount = section.resources.valueAt(i);
                    // Only positive amounts are shown, and codes the resource list cannot find are
                    // skipped.
                    if (resourceCount > 0) {
                        int resourceCode = section.resources.keyAt(i);
                        GameResource resource = (GameResource) section.resourceProvider.findById(resourceCode);

                        if (resource != null) {
                            resourceCell.addItem(new BkValuesView.ValueItem().setIcon2(resource.getIconId())
                                    .setTextRes(resourceCount).inflateView(context));
                        }
                    }
                }
                resourceCell.setCompact(true);
            }

            @Override
            protected Class getCellClass() {
                return ResourceCell.class;
            }
        },
        SUMMARY_UNITS {
            @Override
            protected void bind(ICell cell, Context context, RunningMissionListSection section, MissionRecord record) {
                ResourceCell resourceCell = (ResourceCell) cell;
                resourceCell.setCompact(true);
                for (int i = 0; i < section.units.size(); i++) {
                    int unitCount = section.units.valueAt(i);
                    // Counts of -1 are shown as well as positive ones, and -1 is passed to the
                    // label unchanged.
                    if (unitCount > 0 || unitCount == -1) {
                        int unitCode = section.units.keyAt(i);
                        Unit unit = (Unit) section.unitProvider.findById(unitCode);
                        if (unit != null) {
                            resourceCell.addItem(new BkValuesView.ValueItem().setIcon2(unit.getIconRes())
                                    .setTextRes(unitCount).inflateView(context));
                        }
                    }
                }
            }

            @Override
            protected Class getCellClass() {
                return ResourceCell.class;
            }

            @Override
            protected boolean isDivided() {
                return true;
            }
        },
        /**
         * MISSION is the only type built as clickable; the others use the no-argument constructor,
         * which sets false.
         */
        MISSION(true) {
            @Override
            protected void bind(ICell cell, Context context, RunningMissionListSection section, MissionRecord record) {
                if (record == null) {
                    return;
                }
                MainCell mainCell = (MainCell) cell;
                // A mission unknown to the game model triggers retryCallback on every bind of its row,
                // and the cell stays unbound.
                if (record.getMissionOrNull() != null) {
                    section.cellBinder.bind(mainCell, record, context);
                }
                else {
                    section.retryCallback.call();
                }
            }

            @Override
            protected Class getCellClass() {
                return MainCell.class;
            }

            @Override
            protected boolean hasChevron() {
                return true;
            }

            @Override
            protected boolean isDivided() {
                return true;
            }
        },
        CANCEL_BUTTON {
            @Override
            protected void bind(ICell cell, Context context, final RunningMissionListSection section, MissionRecord record) {
                ButtonsCell buttonCell = (ButtonsCell) cell;
                ButtonsCell.ButtonItem button = new ButtonsCell.ButtonItem(context, StringIds.cancelMissions)
                    .setAction(() -> section.missionCallback.accept(section.missions));
                buttonCell.addButton(button);
            }

            @Override
            protected Class getCellClass() {
                return ButtonsCell.class;
            }
        };
        private final boolean mIsClickable;

        CellType() {
            this.mIsClickable = false;
        }

        CellType(boolean isClickable) {
            this.mIsClickable = isClickable;
        }

        /**
         * By default rows have no divider and no chevron; SUMMARY_UNITS and MISSION turn the
         * divider on, and only MISSION shows a chevron.
         */
        protected boolean isDivided() {
            return false;
        }

        protected boolean hasChevron() {
            return false;
        }

        protected abstract void bind(ICell cell, Context context, RunningMissionListSection section, MissionRecord record);

        protected abstract Class getCellClass();

        protected boolean isClickable() {
            return mIsClickable;
        }
    }

    private void addCellTypes() {
        cellTypes.add(CellType.SUMMARY_TITLE);

        // The resource row appears only when there are totals to show, while the unit row is
        // always added.
        if (resources != null && resources.size() > 0) {
            cellTypes.add(CellType.SUMMARY_RESOURCES);
        }

        cellTypes.add(CellType.SUMMARY_UNITS);

        for (int i = 0; i < missions.size(); i++) {
            cellTypes.add(CellType.MISSION);
        }

        // The cancel button needs at least two missions reported by countFinished, so one finished
        // mission gets no button.
        if (missions.countFinished() > 1) {
            cellTypes.add(CellType.CANCEL_BUTTON);
        }
    }

    @Override
    public Object getItem(int position) {
        CellType cellType = (CellType) cellTypes.get(position);
        switch (cellType) {
            case SUMMARY_TITLE:
                // The title and cancel rows both use NO_HEADER as their item, since they carry no
                // data of their own.
                return NO_HEADER;
            case SUMMARY_RESOURCES:
                return resources;
            case SUMMARY_UNITS:
                return units;
            case MISSION:
                return findMission(position);
            case CANCEL_BUTTON:
                return NO_HEADER;
            default:
                throw new DumbDeveloperException("You have to add comparable item for cell position " + position);
        }
    }

    private void notifyMissionSelected( ResultCallback callback, int position) {
        MissionRecord mission = findMission(position);
        if (mission != null) {
            // The callback can receive null when the record has no mission attached.
            callback.accept(mission.getMissionOrNull());
        }
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        CellType cellType = (CellType) cellTypes.get(position);
        MissionRecord record = findMission(position);
        cellType.bind(cell, context, this, record);

        if (cellType == CellType.MISSION) {
            selectItem(position);
        }

        // The last mission row has no divider. It is found by comparing this row's mission with
        // the list's last one using equals: with three missions, the row mapped to index 2 has its
        // divider turned off.
        boolean isLastCell = cellType == CellType.MISSION &&
                missions.get(missions.size() - 1).equals(findMission(position));

        ((BaseCell) cell).setContentVisible(!isLastCell && cellType.isDivided(), cellType.hasChevron());
    }

    @Override
    public int itemCount2() {
        return cellTypes.size();
    }

    @Override
    public Class cellClass(int position) {
        CellType cellType = (CellType) cellTypes.get(position);
        return cellType.getCellClass();
    }

    @Override
    public String sectionName() {
        return "RunningMissionListSection";
    }

    @Override
    protected boolean isItemSelectable(int position) {
        // Only mission rows are selectable, because only MISSION is clickable.
        return ((CellType) cellTypes.get(position)).isClickable();
    }
}
