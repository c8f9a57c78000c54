/*
 * Lifecycle-bound view contract for one country's details, which is also an ActionCallback.
 * showDetails receives the session, a GameSession2, the preference store and a region id. Other
 * calls push an upgrade, a title, a RegionCountry, a benefit, a RegionViewModel overview or a
 * single CountryBenefitUpgrade; further calls toggle loading, refresh the view or clear the
 * selection.
 */
package com.dorrefen.bk.ui.game.alliance.countries.detail;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.CountryBenefitUpgrade;
import com.dorrefen.bk.model.CountryUpgrade;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.Benefit;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;

import regions.RegionViewModel;

public interface CountryDetailView extends ViewLifecycle, ActionCallback {
    void showDetails(Session session, GameSession2 game, PreferenceStore preferences, int regionId);

    void showUpgrade(CountryUpgrade upgrade);

    void refresh();

    void showTitle(String name);

    void showRegionCountry(RegionCountry country);

    void showLoading();

    void setLoading(boolean show);

    void applyUpgrade(CountryBenefitUpgrade item);

    void clearSelection();

    void showBenefit(Benefit benefit);

    void showCountryData(RegionViewModel overview);
}
