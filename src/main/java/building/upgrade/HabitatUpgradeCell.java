/*
 * Adapts HabitatUpgradeCellHelper for one habitat upgrade. The level given at construction is
 * returned as the mode, and the base habitat's display name is returned as the description;
 * everything else is inherited.
 */
package building.upgrade;

import android.content.Context;

import app.model.collections.ModifierList;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.HabitatUpgrade;
import com.dorrefen.bk.ui.game.castle.building.section.HabitatUpgradeCellHelper;

import java.util.List;

public class HabitatUpgradeCell extends HabitatUpgradeCellHelper {

    private final int level;

    public HabitatUpgradeCell(OwnedHabitat model, PublicHabitat habitat, HabitatUpgrade upgrade, ModifierList modifierList, List buildingListList, int level) {
        super(model, habitat, upgrade, modifierList, buildingListList);
        this.level = level;
    }

    @Override
    public int getMode() {
        return this.level;
    }

    @Override
    public CharSequence getDescription(Context context) {
        return getBaseHabitat().getDisplayName();
    }
}
