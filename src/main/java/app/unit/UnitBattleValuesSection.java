/*
 * Builds a detail-screen section with three rows, one per corps type, each showing a unit's
 * offense and defense against that corps. The factory chooses between modifier-adjusted values and
 * the unit's base dictionary, and it returns null when there are no values. Each row is bound by
 * using its position as an index into the fixed unitTypes array.
 */
package app.unit;

import android.content.Context;

import app.model.collections.CorpsDescriptor;
import app.model.collections.ModifierList;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;

import com.dorrefen.bk.model.server.BattleValues;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;
import com.dorrefen.bk.view.BkValuesView;

import java.util.Map;

/**
 * This class represents the items displayed in the corps section in an unit detail overview.
 */
final class UnitBattleValuesSection extends Section {

    private final BattleValues values;
    /**
     * The order here sets the row order, and bindCell and getItem both index this array by
     * position, so itemCount2 stays tied to its length of three.
     */
    private final String[] unitTypes = {"Cavalry", "Infantry", "Artillery"};

    public static UnitBattleValuesSection createForUnit(Unit unit, ModifierList own, ModifierList enemy) {
        final BattleValues unitValues;
        // Modifiers are applied only when at least one list is non-empty and the unit has a corps
        // other than Transport (case-insensitive). For example, a Transport unit with modifiers
        // still falls through to battleValueDictionary.
        if ((!own.isEmpty() || !enemy.isEmpty()) && unit.corps != null && !unit.corps.equalsIgnoreCase("Transport")) {
            unitValues = unit.getBattleValues(own, enemy);
        } else {
            unitValues = unit.battleValueDictionary;
        }

        // With no battle values the factory returns null, and UnitDetailFragment adds that result
        // to its section list unchanged.
        if (unitValues.size() == 0) {
            return null;
        }

        return new UnitBattleValuesSection(unitValues);
    }

    private UnitBattleValuesSection(BattleValues battleValues) {
        this.values = battleValues;
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;

        final int cellCount = itemCount2();
        // Only the last row gets false; with three rows, positions 0 and 1 pass true and position
        // 2 passes false.
        final boolean visible = (position < cellCount - 1);
        mainCell.setContentVisible(visible, true);

        final String unitType = unitTypes[position];
        final CorpsDescriptor corps = CorpsDescriptor.create(context, unitType);
        final Map<String, Integer> attackDefend = values.getMap(unitType);

        // Set corps icon
        mainCell.setImageRes(corps.corpsId);

        // Set corps name
        mainCell.setTitle(corps.displayName);

        // Both numbers come from the "offense" and "defense" keys of the map that values returns
        // for this row's corps type.
        mainCell.setValues(new BkValuesView.ValueItem[]{
                new BkValuesView.ValueItem().setIcon2(DrawableIds.icon_offense).setTextRes(attackDefend.get("offense")),
                new BkValuesView.ValueItem().setIcon2(DrawableIds.icon_defense).setTextRes(attackDefend.get("defense"))
        });
    }

    @Override
    public Object getItem(int position) {
        final String unitType = unitTypes[position];
        return values.getMap(unitType);
    }

    @Override
    protected int headerResId() {
        return StringIds.battle_values;
    }

    @Override
    public int itemCount2() {
        return unitTypes.length;
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    public String sectionName() {
        return "UnitBattleValuesSection";
    }

}
