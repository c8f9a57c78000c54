package app.habitat.info;

import android.content.Context;
import android.util.SparseIntArray;

import app.callback2.Action;
import app.section.Section;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

/**
 * The units stationed in an own habitat (its own group, battle type 0), one row per unit type
 * with icon, name and count. Tapping any row runs the overview action. The units header is shown
 * when showHeader is set. Unit types the game data does not know are listed without icon and name.
 */
final class HabitatUnitsSection extends Section {

    private final boolean showHeader;
    private final SparseIntArray amounts;

    HabitatUnitsSection(boolean showHeader, Player player, OwnedHabitat habitat, Action openOverview) {
        this.showHeader = showHeader;
        this.amounts = habitat != null ? habitat.getLocalUnitGroups().getFirstAmounts() : new SparseIntArray(0);
        setSelectionListener(position -> openOverview.call());
    }

    @Override
    public int itemCount2() {
        return amounts.size();
    }

    @Override
    public Object getItem(int position) {
        return GameSession2.getInstance().getGameState().units.findById(amounts.keyAt(position));
    }

    @Override
    public void bindCell(ICell cell, int position, Context context) {
        MainCell mainCell = (MainCell) cell;
        Unit unit = (Unit) getItem(position);
        if (unit != null) {
            mainCell.setImageRes(unit.getIconRes());
            mainCell.setTitle(unit.getName(context));
        }
        mainCell.setSubtitle(ResourceManager.getInstance().formatNumberWithSeparator(amounts.valueAt(position)));
    }

    @Override
    public Class cellClass(int position) {
        return MainCell.class;
    }

    @Override
    protected int headerResId() {
        return showHeader ? StringIds.units : 0;
    }

    @Override
    public String sectionName() {
        return "HabitatUnitsSection";
    }
}
