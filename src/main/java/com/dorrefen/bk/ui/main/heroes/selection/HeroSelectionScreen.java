package com.dorrefen.bk.ui.main.heroes.selection;

import android.util.SparseArray;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.HabitatSorter;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.main.background.BackgroundView;

import java.util.List;

import game.modifiers.HeroToHabitat;

/**
 * The hero selection screen: the presenter clears the sections, adds the habitats (and the hall of
 * fame entry), then submits them.
 */
public interface HeroSelectionScreen extends BackgroundView {
    void clearSections();

    void submitSections();

    void setProgressVisible(boolean visible);

    void addHallOfFameSection(boolean selected);

    /**
     * Renders the habitats the hero can go to; resourceBuilders and unitBuilders are keyed by id.
     */
    void showHabitats(List<HeroToHabitat> heroToHabitat, SparseArray<?> resourceBuilders, SparseArray<?> unitBuilders,
                      OwnedHabitat currentHabitat, OwnedHabitat comparedHabitat, HeroSelectionState heroHabitatSelection,
                      HabitatSorter.HabitatSortConfig sortConfig, int unitId, boolean readOnly);

    void setSelectionButtonText(boolean selected);

    void showReassignHeroDialog(OwnedHabitat habitat, Hero hero, Integer playerHeroId);

    void showRemoveHeroDialog(Hero hero, Integer playerHeroId);
}
