/*
 * Lifecycle-bound contract for the country overview: showOverview receives the session, game,
 * default values, preference store and region id. The overview can also be filtered by text,
 * re-sorted by RegionCountry.Sorting, or reloaded.
 */
package com.dorrefen.bk.ui.game.alliance.countries.overview;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;

public interface CountryOverviewPresenterView extends ViewLifecycle {
    void showOverview(Session session, GameModel game, DefaultValues defaultValues, PreferenceStore preferences, int regionId);

    void showFilter(String text);

    void reloadOverview();

    void setSorting(RegionCountry.Sorting sorting);
}
