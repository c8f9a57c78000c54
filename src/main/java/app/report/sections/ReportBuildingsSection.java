/*
 * Turns a report's sparse map of building ids into a list section with one cell for each building
 * the current game state knows. The constructor resolves the ids once against the session's
 * building list. Later bindCell, getItem and itemCount2 calls therefore all read the same filtered
 * list and agree on row count and order. Only the map's keys are used; its values are never read.
 * create returns null for a null or empty map.
 */
package app.report.sections;

import android.content.Context;
import android.util.SparseIntArray;

import app.model.collections.AbstractModelList;
import app.model.collections.BuildingList;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

public final class ReportBuildingsSection extends Section {
    /**
     * The filtered list built in the constructor. Its size, not the input map's size, sets the row
     * count.
     */
    private final BuildingList buildings;
    private final ResourceManager helper = ResourceManager.getInstance();

    private ReportBuildingsSection(SparseIntArray buildingCounts) {
        AbstractModelList<Building> buildingList = GameSession2.getInstance().getGameState().buildingList;
        // The input size is used as capacity, since it is the upper bound after filtering.
        buildings = new BuildingList(buildingCounts.size());

        // Keep only the buildings known to the current game state
        Building building;
        for (int i = 0; i < buildingCounts.size(); i++) {
            // Example: keys 3, 7 and 9, where only 3 and 9 are known, give a two-row section.
            building = buildingList.findById(buildingCounts.keyAt(i));
            if (building != null) {
                buildings.add(building);
            }
        }
    }

    @Override
    public Class cellClass(int row) {
        return MainCell.class;
    }

    @Override
    protected int headerResId() {
        return StringIds.buildings_header;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        Building building = (Building) buildings.getAt(position);
        MainCell mainCell = (MainCell) cell;
        mainCell.setTitle(building.getName(context));
        mainCell.setSubtitle(this.helper.getFormattedStringFromContext(context, StringIds.building_level_format, building.getLevel()));
        mainCell.setImageRes(building.getResolvedValue());
        // The first flag is true on every row except the last. With three rows, positions 0 and 1
        // get true and position 2 gets false.
        mainCell.setContentVisible(position < this.itemCount2() - 1, true);
    }

    @Override
    public int itemCount2() {
        return this.buildings.size();
    }

    public static ReportBuildingsSection create(SparseIntArray buildingCounts) {
        if(buildingCounts == null || buildingCounts.size() <= 0)
            return null;

        return new ReportBuildingsSection(buildingCounts);
    }

    @Override
    public String sectionName() {
        return "ReportBuildingsSection";
    }

    @Override
    public Object getItem(int position) {
        return buildings.getAt(position);
    }
}
