/*
 * Declares the callbacks a lifecycle-aware presenter receives when a hero upgrade, a building
 * upgrade or an upgrade's detail is selected, on top of the action-callback contracts it extends.
 */
package app.ui.callback;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject;
import com.dorrefen.bk.model.HeroUpgrade;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.ui.main.background.LifecycleAwarePresenter;

import app.model.collections.GameModel;

public interface HeroUpgradeCallbacks extends ActionCallbackBase, ActionCallback, LifecycleAwarePresenter {

    void onHeroUpgradeSelected(HeroUpgrade heroUpgrade);

    void onBuildingUpgradeSelected(AbstractUpgradableBuildingModelObject buildingUpgrade);

    /**
     * Unlike the other two callbacks, this one gets the session, game model and a building index
     * instead of a model object.
     */
    void onHeroUpgradeDetailSelected(Session session, GameModel gameModel, int buildingIndex);
}
