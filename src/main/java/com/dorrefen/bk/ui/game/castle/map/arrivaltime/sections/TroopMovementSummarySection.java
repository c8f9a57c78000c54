/*
 * Builds a list section that summarizes a planned habitat action: one row names the action, then
 * optional rows list resource amounts and unit counts. The constructor takes the unit and resource
 * catalogs from the game state and fixes the row list once. Counts are read at bind time, but rows
 * are never added or removed afterwards. Each row is a CellType whose own bindTo fills the cell.
 * cellClass and getItem read the same row list, so row index, view class and content stay in step.
 */
package com.dorrefen.bk.ui.game.castle.map.arrivaltime.sections;

import android.content.Context;
import android.util.SparseIntArray;

import app.model.collections.GameModel;
import app.model.collections.GameResourceList;
import app.model.collections.UnitList;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.castle.map.arrivaltime.base.BaseArrivalTimePresenter;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.view.BkValuesView;

import ui.cells.ResourceCell;

import java.util.LinkedList;
import java.util.List;

public class TroopMovementSummarySection extends Section {

    /**
     * Each constant fills its own cell. INFO uses a MainCell and the other two use a ResourceCell,
     * so the casts in bindTo match cellClass.
     */
    private enum CellType {
        INFO {
            @Override
            protected void bindTo(ICell cell, Context context, TroopMovementSummarySection obj) {
                MainCell mainCell = (MainCell) cell;
                mainCell.setImageRes(obj.getActionType().getDrawableResId());
                mainCell.setTitle(context.getString(obj.getActionType().getTitleResId()));
                mainCell.setContentVisible(false, false);
            }
        },
        RESOURCES {
            @Override
            protected void bindTo(ICell cell, Context context, TroopMovementSummarySection obj) {
                ResourceCell resCell = (ResourceCell) cell;

                if (obj.getResourceCounts() != null) {
                    // Only positive counts whose id is found in the resource catalog become value
                    // items. For {1: 500, 2: 0}, only resource 1 is shown, with 500.
                    for (int i = 0; i < obj.getResourceCounts().size(); i++) {
                        int resourceCount = obj.getResourceCounts().valueAt(i);
                        if (resourceCount > 0) {
                            int resourceId = obj.getResourceCounts().keyAt(i);
                            GameResource gameResource = (GameResource) obj.getResourceCatalog().findById(resourceId);
                            if (gameResource != null) {
                                resCell.addValue(new BkValuesView.ValueItem().setIcon2(gameResource.getIconId()).setTextRes(resourceCount).inflateView(context));
                            }
                        }
                    }
                }

                resCell.setContentVisible(false, false);
                resCell.setSelectedPadding(true);
            }
        },
        UNITS {
            @Override
            protected void bindTo(ICell cell, Context context, TroopMovementSummarySection obj) {
                ResourceCell resCell = (ResourceCell) cell;

                // Applies the same filtering as RESOURCES, over unit ids and the unit catalog.
                if (obj.getUnitCounts() != null) {
                    for (int i = 0; i < obj.getUnitCounts().size(); i++) {
                        int count = obj.getUnitCounts().valueAt(i);
                        if (count > 0) {
                            int unitId = obj.getUnitCounts().keyAt(i);
                            Unit unit = (Unit) obj.getUnitCatalog().findById(unitId);
                            if (unit != null) {
                                resCell.addValue(new BkValuesView.ValueItem().setIcon2(unit.getIconRes()).setTextRes(count).inflateView(context));
                            }
                        }
                    }
                }

                resCell.setContentVisible(false, false);
                resCell.setSelectedPadding(true);
            }
        };

        private Class getViewClass() {
            return this == INFO ? MainCell.class : ResourceCell.class;
        }

        static Class cellClassOf(CellType type) {
            return type.getViewClass();
        }

        /**
         * Data binding helper method
         */
        protected abstract void bindTo(ICell cell, Context context, TroopMovementSummarySection obj);
    }

    /**
     * Holds the row type for each index; it is filled only in buildCells.
     */
    private final List<CellType> cells = new LinkedList<>();

    private final UnitList unitCatalog;
    private final GameResourceList resourceCatalog;
    private final BaseArrivalTimePresenter.CyvoTix.Type actionType;
    private final SparseIntArray unitCounts;
    private final SparseIntArray resourceCounts;

    public TroopMovementSummarySection(BaseArrivalTimePresenter.CyvoTix.Type actionType, SparseIntArray unitCounts, SparseIntArray resourceCounts) {
        this.actionType = actionType;
        this.unitCounts = unitCounts;
        this.resourceCounts = resourceCounts;

        // The catalogs are taken from the game state at construction time and kept for later
        // binds.
        GameModel gameModel = GameSession2.getInstance().getGameState();
        unitCatalog = gameModel.units;
        resourceCatalog = gameModel.resources;
        // Runs last, so the count fields are already set when buildCells checks them.
        buildCells();
    }

    @Override
    public void bindCell(ICell cell, int index, Context context) {
        // A null context skips binding and leaves the cell unchanged.
        if (context != null) {
            cells.get(index).bindTo(cell, context, this);
        }
    }

    @Override
    public String sectionName() {
        return "TroopMovementSummarySection";
    }

    @Override
    protected int headerResId() {
        return StringIds.troop_movement_summary;
    }

    @Override
    public int itemCount2() {
        return cells.size();
    }

    @Override
    public Object getItem(int index) {
        /* return content object of the row */
        switch (cells.get(index)) {
            case INFO:
                return actionType;
            case RESOURCES:
                return resourceCounts;
            case UNITS:
                return unitCounts;
            default:
                // Reached only by a constant without a case here; every current constant has one.
                String message = "You have to add comparable item for cell position " + index;
                throw new DumbDeveloperException(message);
        }
    }

    @Override
    public Class cellClass(int row) {
        return CellType.cellClassOf(cells.get(row));
    }

    private void buildCells() {
        // main info
        cells.add(CellType.INFO);

        // A row is added whenever the array is non-empty, even if all its counts are zero. In that
        // case the bound cell shows no values.
        if (resourceCounts != null && resourceCounts.size() > 0) {
            cells.add(CellType.RESOURCES);
        }

        if (unitCounts != null && unitCounts.size() > 0) {
            cells.add(CellType.UNITS);
        }
    }

    private GameResourceList getResourceCatalog() {
        return resourceCatalog;
    }

    private UnitList getUnitCatalog() {
        return unitCatalog;
    }

    private SparseIntArray getResourceCounts() {
        return resourceCounts;
    }

    private BaseArrivalTimePresenter.CyvoTix.Type getActionType() {
        return actionType;
    }

    private SparseIntArray getUnitCounts() {
        return unitCounts;
    }

}
