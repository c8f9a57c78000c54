/*
 * Lifecycle-bound view contract for one upgradable building that implements both ActionCallback
 * and ActionCallbackBase. It is given the building to show and single CountryBenefitUpgrade items
 * to apply. Through showUpgradeDetails it receives the session, game, region id and benefit id.
 */
package com.dorrefen.bk.ui.game.alliance.countries.benefit.allupgrades;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject;
import com.dorrefen.bk.model.CountryBenefitUpgrade;
import com.dorrefen.bk.model.Session;

public interface AllUpgradesBuildingView extends ViewLifecycle, ActionCallback, ActionCallbackBase {
    void showBuilding(AbstractUpgradableBuildingModelObject building);

    void applyUpgrade(CountryBenefitUpgrade item);

    void showUpgradeDetails(Session session, GameModel game, int regionId, int benefitId);
}
