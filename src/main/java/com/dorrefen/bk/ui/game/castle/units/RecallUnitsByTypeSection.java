/*
 * Builds a list section for recalling units by type. It has one header row with a
 * select/deselect-all checkbox and the recall count, then one row for each entry in the unit-count
 * map. Selection is held in the section's own set, filled once from the ids passed in. A row's
 * checkbox change is reported to the selection listener with the unit id, and this class never
 * changes its set itself. Unit names and icons are looked up in the game state's unit catalog,
 * which is read once at construction.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.content.Context;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;

import app.support.DrawableIds;
import app.support.StringIds;

import app.callback2.FormattedText;
import app.callback2.ResultCallback;

import app.model.collections.UnitList;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.HashSet;
import java.util.Set;

import app.section.Section;

import game.text.StringUtils;

public final class RecallUnitsByTypeSection extends Section {

    private final SparseIntArray unitCounts;
    private final Set<Integer> selectedUnitTypes;
    private final int recallCount;
    private final UnitList unitCatalog;
    private final FormattedText selectionListener;
    private final ResultCallback recallHandler;

    /**
     * Copies the given ids into a new set, so later changes to the caller's set do not reach this
     * section. A null or empty argument leaves the set empty.
     */
    private RecallUnitsByTypeSection(SparseIntArray unitCounts, @Nullable Set<Integer> selectedUnits, int recallCount, ResultCallback recallHandler, FormattedText selectionListener) {
        this.recallHandler = recallHandler;
        this.selectionListener = selectionListener;
        this.selectedUnitTypes = new HashSet<>();

        if (selectedUnits != null && !selectedUnits.isEmpty()) {
            selectedUnitTypes.addAll(selectedUnits);
        }

        // getGameState() must be non-null at construction, or the field access throws. The catalog
        // reference is kept for lookups in bindCell.
        this.unitCatalog = GameSession2.getInstance().getGameState().units;
        this.unitCounts = unitCounts;
        this.recallCount = recallCount;
    }

    /**
     * Returns null for a null or empty count map, so a section holding only its header row is
     * never built. selectedUnits may be null.
     */
    public static RecallUnitsByTypeSection create(SparseIntArray unitCounts, @Nullable Set<Integer> selectedUnits, int recallCount, ResultCallback recallHandler, FormattedText selectionCallback) {
        if (unitCounts == null || unitCounts.size() <= 0) {
            return null;
        }
        return new RecallUnitsByTypeSection(unitCounts, selectedUnits, recallCount, recallHandler, selectionCallback);
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;
        mainCell.setHeaderStyle(position == 0, true);

        if (position == 0) {
            mainCell.setImageRes(DrawableIds.recallUnitsIcon);
            // The header shows Select all, unchecked, while fewer ids are selected than the map
            // has entries. Once the counts match it shows Deselect all, checked. Example: 2 of 3
            // selected shows Select all; 3 of 3 shows Deselect all.
            boolean showSelect = selectedUnitTypes.size() < unitCounts.size();
            mainCell.setTitleRes(context, showSelect ? StringIds.selectAll : StringIds.deselectAll);
            mainCell.setSubtitle(context.getString(StringIds.recallCountFormat, recallCount));
            // The header checkbox goes straight to recallHandler rather than through
            // onUnitSelectionChanged.
            mainCell.setCheckBox(!showSelect, recallHandler);
        } else {
            // Rows after the header map to index position - 1 in the map, so position 1 shows the
            // entry at index 0.
            int unitIndex = position - 1;
            int key = unitCounts.keyAt(unitIndex);
            int amount = unitCounts.valueAt(unitIndex);
            Unit unit = (Unit) unitCatalog.findById(key);
            // An entry with an amount of zero or less, or an id missing from the catalog, still
            // takes up a row. For that row only the header style is set, with no image, title or
            // checkbox.
            if (amount > 0 && unit != null) {
                mainCell.setImageRes(unit.getIconRes());
                mainCell.setTitle(unit.getName(context));
                mainCell.setSubtitle(String.valueOf(amount));
                // The lambda captures this row's key, so the listener receives the unit id
                // together with the new checked state.
                mainCell.setCheckBox(selectedUnitTypes.contains(key), selected -> onUnitSelectionChanged(key, (Boolean) selected));
            }
        }
    }

    @Override
    public String sectionName() {
        return "RecallUnitsByTypeSection";
    }

    @Override
    public Object getItem(int position) {
        // The header item is derived from the selected and total counts, and each other row's item
        // from its unit id and checked state, both through StringUtils.formatPath2.
        if (position == 0) {
            return StringUtils.formatPath2(selectedUnitTypes.size(), unitCounts.size());
        } else {
            int key = unitCounts.keyAt(position - 1);
            boolean isSelected = selectedUnitTypes.contains(key);
            return StringUtils.formatPath2(key, isSelected);
        }
    }

    private void onUnitSelectionChanged(int unitId, Boolean selected) {
        selectionListener.accept(selected, unitId);
    }

    @Override
    public int itemCount2() {
        // One header row plus one row per map entry, including entries whose amount is not
        // positive.
        return unitCounts.size() + 1;
    }

    @Override
    public Class<? extends ICell> cellClass(int viewType) {
        return MainCell.class;
    }
}
