/*
 * Builds the habitats summary section of a list: a grid of resource ratios, an optional cell of
 * unit totals, and a button cell bound to the given action. create returns null when there are no
 * resources, so every section it builds starts with the resource cell. The cells list fixes the
 * order, and getItem, cellClass and bindCell all dispatch through the CellType at a position,
 * which keeps the three consistent.
 */
package com.dorrefen.bk.ui.main.habitatselect;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.callback2.Action;
import app.errors.BooleanUtils;
import app.model.collections.AbstractModelList;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ButtonsCell;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.view.BkValuesView;

import java.util.LinkedList;
import java.util.List;

import ui.cells.ResourceCell;

final class HabitatsSummarySection extends Section {
    private final Action buttonListener;

    private final SparseArray resources;
    private final SparseIntArray units;
    private final int cellCount;
    private final List cells = new LinkedList<>();
    private final ResourceManager numberFormatter = ResourceManager.getInstance();
    private final boolean thousandSeparators;

    private HabitatsSummarySection(SparseArray resources,
                                   SparseIntArray units,
                                   Action buttonListener) {
        thousandSeparators = GameSession2.getInstance().getDefaultValues().featureThousandSeparatorDetailViews;
        this.resources = resources;
        this.units = units;
        this.buttonListener = buttonListener;
        // Either 2 or 3: the unit cell is counted only when units is non-empty.
        cellCount = 2 + BooleanUtils.toInt(this.units.size() != 0);
        this.buildCells();
    }

    /**
     * With units the order is RESOURCES, SUMMARY_UNITS, BUTTON; without them it is RESOURCES,
     * BUTTON.
     */
    private void buildCells() {
        if (resources.size() > 0) {
            cells.add(CellType.RESOURCES);
        }
        cells.add(units.size() != 0 ? CellType.SUMMARY_UNITS : CellType.BUTTON);
        if (cellCount == 3) {
            cells.add(CellType.BUTTON);
        }
    }

    @Override
    protected int headerResId() {
        return StringIds.habitatsSummaryHeader;
    }

    @Override
    public int itemCount2() {
        return cells.size();
    }

    /**
     * Returns the data that identifies each cell's content. The button cell, which falls out of
     * the switch, and an empty unit cell both return the button text id.
     */
    @Override
    public Object getItem(int position) {
        switch ((CellType) cells.get(position)) {
            default:
                throw new DumbDeveloperException("You have to add comparable item for cell position " + position);
            case RESOURCES:
                return resources;
            case SUMMARY_UNITS:
                return units.size() != 0 ? units : StringIds.summaryButtonText;
            case BUTTON:
        }

        return StringIds.summaryButtonText;
    }

    @Override
    public Class cellClass(int position) {
        return ((CellType) cells.get(position)).getCellClass();
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        ((CellType) cells.get(position)).bind(cell, context, this);
    }

    @Override
    public String sectionName() {
        return "HabitatsSummarySection";
    }

    /**
     * Returns null for empty resources, so callers must check the result before adding the
     * section.
     */
    public static HabitatsSummarySection create(SparseArray resources,
                                                SparseIntArray units,
                                                Action buttonListener) {
        if (resources.size() != 0) {
            return new HabitatsSummarySection(resources, units, buttonListener);
        }
        return null;
    }

    private enum CellType {
        RESOURCES {
            @Override
            protected void bind(ICell cell, Context context, HabitatsSummarySection section) {
                CellType.bindResources((ResourceAmountGridCell) cell, section.resources);
            }

            @Override
            protected Class getCellClass() {
                return ResourceAmountGridCell.class;
            }
        },
        SUMMARY_UNITS {
            @Override
            protected void bind(ICell cell, Context context, HabitatsSummarySection section) {
                int unitId;
                Unit unit;
                ResourceCell resourceCell = (ResourceCell) cell;

                SparseIntArray units = section.units;
                AbstractModelList fromGame = GameSession2.getInstance().getGameState().units;

                // Units missing from the game state are skipped, as is every unit when context is
                // null. Each remaining unit adds one value row, with its amount formatted with
                // thousand separators when that feature is on; for example, 14 units of a known id
                // add one row showing 14.
                for (int index = 0; index < units.size(); ++index) {
                    unitId = units.keyAt(index);
                    unit = (Unit) fromGame.findById(unitId);
                    if (unit != null && context != null) {
                        int amount = units.get(unitId);
                        BkValuesView value = new BkValuesView.ValueItem().setNameRes(unit.getNameRes()).setText2(section.numberFormatter.formatNumberWithOptions(amount, section.thousandSeparators)).inflateView(context);
                        resourceCell.setValues(value);
                    }
                }
                resourceCell.setContentVisible(false, false);
            }

            @Override
            protected Class getCellClass() {
                return ResourceCell.class;
            }
        },
        BUTTON {
            @Override
            protected void bind(ICell cell, Context context, HabitatsSummarySection section) {
                CellType.bindButtons((ButtonsCell) cell, context, section.buttonListener);
            }

            @Override
            protected Class getCellClass() {
                return ButtonsCell.class;
            }
        };

        static void bindButtons(ButtonsCell cell, Context context, Action listener) {
            HabitatsSummarySection.CellType.drawButtons(cell, context, listener);
        }

        static void bindResources(ResourceAmountGridCell cell, SparseArray resources) {
            HabitatsSummarySection.CellType.fillResources(cell, resources);
        }

        private static void drawButtons(ButtonsCell cell, Context context, Action listener) {
            cell.setButtons(new ButtonsCell.ButtonItem(context, StringIds.summaryButtonText).setAction(listener));
        }

        /**
         * The slot index is the position in the SparseArray, whose keys are kept in ascending
         * order, so slots follow resource type order; a null ratio leaves its slot unset.
         */
        private static void fillResources(ResourceAmountGridCell cell, SparseArray resources) {
            int index;
            ResourceRatio ratio;

            for (index = 0; index < resources.size(); ++index) {
                ratio = (ResourceRatio) resources.valueAt(index);
                if (ratio != null) {
                    cell.setResourceAmount(index, ratio.getSelectedIndex(), ratio.getDescription(), ratio.getIconRes(), ratio.getPercentage());
                }
            }
        }

        protected abstract void bind(ICell cell, Context context, HabitatsSummarySection section);

        protected abstract Class getCellClass();
    }
}
