/*
 * Declares what a hero screen must display: a habitat with its hero and a currentHero value,
 * status points with status entries, experience progress by xp and level, and a loading state,
 * plus dismissing and clearing the selection.
 */
package com.dorrefen.bk.ui.game.castle.map.castle.hero;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.main.background.BackgroundView;
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModelList;

public interface HeroView extends BackgroundView {
    void setHabitat(OwnedHabitat ownedHabitat);

    void setLoading(boolean loading);

    void dismiss();

    void clearSelection();

    void showHabitatHero(OwnedHabitat habitat, Hero hero, Integer currentHero);

    void showStatus(int points, LordStatusModelList statusModels, Hero heroModel);

    void setProgress(int xp, int level);

}
