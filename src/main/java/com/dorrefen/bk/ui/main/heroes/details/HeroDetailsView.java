/*
 * Lifecycle-bound hero details view that also serves as an ActionCallback. It shows upgrade costs,
 * level, progress and the upgrade result, and it enables or disables the upgrade control.
 */
package com.dorrefen.bk.ui.main.heroes.details;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.HeroUpgrade;
import com.dorrefen.bk.model.server.DefaultValues;

import app.callback2.ActionCallback;
import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

public interface HeroDetailsView extends ViewLifecycle, ActionCallback {

    void showUpgradeInfo(Session session, GameModel db, DefaultValues defaultValues, Integer imageId, int costsScrollresource);

    void setLevel(int currentLevel);

    void showUpgrade(ActivatedLordSkill activatedUpgrade);

    /**
     * Progress arrives as a current value and a maximum, not as a percentage.
     */
    void setProgress(int currentValue, int maxValue);

    void showUpgradeResult(HeroUpgrade result);

    void refreshView();

    void setUpgradeEnabled(boolean enabled);
}
