/*
 * Contract the hero selection screen calls into. It extends the habitat sort presenter and adds
 * loading the selection for a requested hero, picking a destination habitat, toggling the hall of
 * fame entry and confirming the chosen action.
 */
package com.dorrefen.bk.ui.main.heroes.selection;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.OwnedHabitat;

import habitat.sort.HabitatSortPresenter;

public interface HeroSelectionView extends HabitatSortPresenter {

    /**
     * Select the given habitat as the hero's destination.
     */
    void selectHabitat(OwnedHabitat habitat);

    void loadHeroSelection(GameSession2 appConfig, Session gameSession, String uniquePreferenceKey, int requestedHeroId);

    void toggleHallOfFame();

    void confirmHeroAction();
}
