package com.dorrefen.bk.ui.game.castle;

import app.model.collections.ModifierList;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Building;

import java.util.List;

/**
 * Shows the categorized building list that BuildingListCategorizedFactory builds. The first shown
 * category goes through a showFirst call, every later one through the plain show call.
 */
public interface BuildingListView {
    void showRegionAvailableBuildings(OwnedHabitat habitat, List<Building> buildings, ModifierList modifiers, boolean showDetails);

    void showCoreBuildings(OwnedHabitat habitat, List<Building> buildings, ModifierList modifiers, boolean showDetails);

    void showOldHabitatBuildings(OwnedHabitat habitat, List<Building> buildings, ModifierList modifiers, boolean showDetails);

    void showHabitatProductionBuildings(OwnedHabitat habitat, List<Building> buildings, ModifierList modifiers, boolean showDetails);

    void showFirstRegionAvailableBuildings(OwnedHabitat habitat, List<Building> buildings, ModifierList modifiers, boolean showDetails, boolean showAllBuildings);

    void showFirstCoreBuildings(OwnedHabitat habitat, List<Building> buildings, ModifierList modifiers, boolean showDetails, boolean showAllBuildings);

    void showFirstOldHabitatBuildings(OwnedHabitat habitat, List<Building> buildings, ModifierList modifiers, boolean showDetails, boolean showAllBuildings);

    void showFirstHabitatProductionBuildings(OwnedHabitat habitat, List<Building> buildings, ModifierList modifiers, boolean showDetails, boolean showAllBuildings);

    /**
     * Shown when no category had any building left after filtering.
     */
    void showNoBuildings(boolean showAllBuildings);
}
