package com.dorrefen.bk.ui.main.heroes.selection;

import android.util.SparseArray;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.HabitatSorter;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.main.background.BackgroundView;

import java.util.List;

public interface HeroSelectionScreen extends BackgroundView {
    void showHeroSlot(OwnedHabitat habitat, Hero hero, Integer slotPosition);

    /**
     * Renders the whole selection in one call. assignedHeroes and assignedHabitatIndex are
     * SparseArrays, so they are keyed by int.
     */
    void showHeroSelection(List heroes, SparseArray assignedHeroes, SparseArray assignedHabitatIndex, OwnedHabitat habitat,
                           OwnedHabitat targetHabitat, HeroSelectionState selectionState, HabitatSorter.HabitatSortConfig sortConfig, int selectionPosition, boolean isFreeSlotFiltered);

    /**
     * setLoading and the showLoading/hideLoading pair both touch loading state, so callers should
     * stick to one of them.
     */
    void setLoading(boolean isLoading);

    void setEmptyState(boolean enabled);

    void showLoading();

    void hideLoading();

    void setProgressVisible(boolean visible);

    void onHeroAssigned(Hero assignedHero, Integer slotPos);
}
