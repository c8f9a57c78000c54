/*
 * Lifecycle-bound view contract that is also an ActionCallback: showCenter receives the session,
 * game and region id. Creation and capital-creation upgrades are shown by separate calls, and the
 * center can be hidden or a region selected by position.
 */
package com.dorrefen.bk.ui.game.alliance.countries.center;

import app.callback2.ActionCallback;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.CountryCapitalCreationUpgrade;
import com.dorrefen.bk.model.CountryCreationUpgrade;
import com.dorrefen.bk.model.Session;

public interface CountryCenterView extends ViewLifecycle, ActionCallback {
    void showCenter(Session session, GameModel game, int regionId);

    void showCreation(CountryCreationUpgrade upgrade);

    void showCapitalCreation(CountryCapitalCreationUpgrade upgrade);

    void hideCenter();

    void selectRegion(int positon);
}
