package com.dorrefen.bk.ui.main.heroes.selection;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.habitat.OwnedHabitat;

import habitat.sort.HabitatSortPresenter;

/**
 * Navigation and loading hooks for hero selection; also carries the habitat sort callbacks it
 * inherits.
 */
public interface HeroSelectionView extends HabitatSortPresenter {

    /**
     * Open the given habitat in the game ui.
     */
    void showHabitat(OwnedHabitat habitat);

    void showHeroInfo(GameSession2 appConfig, GameSession gameSession, String heroUuid, int selectionPosition);

    void showHeroList();

    void hideLoading();
}
