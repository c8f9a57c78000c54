/*
 * Shows one CostCell listing what recruiting a unit costs. The package sets count and extended
 * through setAmount and setExtended, and these take effect at the next bind. Extended mode adds
 * gemstone cost rows that use the stored buildings list, while normal mode adds build cost rows
 * scaled by count.
 */
package app.unit;

import android.content.Context;

import app.model.collections.ModifierList;
import app.section.SimpleSection;
import app.support.StringIds;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.util.game.UnitUtils;

import java.util.List;

import ui.cells.CostCell;

public class UnitCostSection extends SimpleSection {
    private final OwnedHabitat habitat;
    private final Unit unit;
    private final ModifierList playerState;
    private final List costs;

    /**
     * Defaults to one unit until setAmount is called.
     */
    private int count = 1;
    private boolean extended = false;

    /**
     * The buildings list is read only by the gemstone branch of bindCell; UnitDetailFragment
     * passes null here.
     */
    UnitCostSection(OwnedHabitat habitat, Unit unit, ModifierList playerState, List buildings) {
        this.habitat = habitat;
        this.unit = unit;
        this.playerState = playerState;
        costs = buildings;
    }

    @Override
    public Object item() {
        return NO_HEADER;
    }

    void setExtended(boolean extended) {
        this.extended = extended;
    }

    void setAmount(int count) {
        this.count = count;
    }

    @Override
    protected int headerResId() {
        return StringIds.costs;
    }

    @Override
    public Class cellClassOf() {
        return CostCell.class;
    }

    @Override
    public void bindCell(ICell cell, int section, Context context) {
        CostCell costCell = (CostCell) cell;
        // With a null context no rows are added at all, whatever extended is set to.
        if (context != null && extended) {
            UnitUtils.addGemstoneCostRows(context, costCell, habitat, unit, count, playerState, costs);
        } else if (context != null) {
            UnitUtils.addBuildCostRows(context, costCell, habitat, unit, count, playerState);
        }
    }

    @Override
    public String sectionName() {
        return "UnitCostSection";
    }
}
