/*
 * Shows a report's unit counts as a single resource cell holding one icon-and-count value view per
 * unit type. Unit ids are resolved against the session's unit list on every bind, not at
 * construction. Ids the game state does not know are skipped. The header id is passed in by the
 * caller rather than being fixed. create returns null for a null or empty map.
 */
package app.report.sections;

import android.content.Context;
import android.util.SparseIntArray;

import app.model.collections.AbstractModelList;
import app.section.SimpleSection;

import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.view.BkValuesView;

import ui.cells.ResourceCell;

public final class ReportUnitsSection extends SimpleSection {
    private final SparseIntArray unitCounts;
    /**
     * Returned by headerResId as the section's header.
     */
    private final int layoutId;

    private ReportUnitsSection(SparseIntArray unitCounts, int layoutId) {
        this.unitCounts = unitCounts;
        this.layoutId = layoutId;


    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        ResourceCell resourceCell = (ResourceCell) cell;
        Unit unit;
        AbstractModelList<Unit> unitList = GameSession2.getInstance().getGameState().units;

        // One value view per known unit type, showing its count
        for (int i = 0; i < unitCounts.size(); i++) {
            unit = unitList.findById(unitCounts.keyAt(i));
            if (unit != null && context != null) {
                resourceCell.addValueView(new BkValuesView.ValueItem().setIcon2(unit.getIconRes()).
                        setTextRes(unitCounts.valueAt(i)).inflateView(context));
            }
        }
        resourceCell.setDividers(false, false);
    }

    @Override
    protected int headerResId() {
        return layoutId;
    }

    public static ReportUnitsSection create(SparseIntArray unitCounts, int layoutId) {
        if (unitCounts == null || unitCounts.size() <= 0)
            return null;
        return new ReportUnitsSection(unitCounts, layoutId);
    }

    @Override
    public Object item() {
        // The item is the same map passed to create, since the constructor stores the reference as
        // given.
        return unitCounts;
    }

    @Override
    public Class cellClassOf() {
        return ResourceCell.class;
    }

    @Override
    public String sectionName() {
        return "ReportUnitsSection";
    }
}
