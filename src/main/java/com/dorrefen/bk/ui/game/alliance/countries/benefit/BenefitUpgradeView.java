/*
 * Lifecycle-bound view contract that is also an ActionCallback; showUpgrade receives the session,
 * game, region id and benefit id, and applyUpgrade takes a single CountryBenefitUpgrade.
 */
package com.dorrefen.bk.ui.game.alliance.countries.benefit;

import app.callback2.ActionCallback;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.CountryBenefitUpgrade;
import com.dorrefen.bk.model.Session;

public interface BenefitUpgradeView extends ViewLifecycle, ActionCallback {
    void showUpgrade(Session session, GameModel game, int regionId, int benefitId);

    void applyUpgrade(CountryBenefitUpgrade item);
}
