/*
 * Declares the presenter calls for a hero screen: show a given hero, refresh, and set up hero
 * details from the game model, default values, session and a player id.
 */
package com.dorrefen.bk.ui.game.castle.map.castle.hero;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Hero;

public interface HeroPresenter extends ViewLifecycle {

    void showHero(Hero hero);

    void refresh();

    void setupHeroDetails(GameModel model, DefaultValues defaultValues, Session session, int playerId);
}
