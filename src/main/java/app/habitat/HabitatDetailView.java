/*
 * Contract between the habitat screen and its presenter. setup hands over the session, payment,
 * model, server defaults, preferences and tutorial state. Each remaining call either refreshes one
 * part of the screen or sends one request. Lifecycle and callback methods are inherited from the
 * two parent interfaces.
 */
package app.habitat;

import app.callback2.ActionCallback;

import app.events3.TrackableEventManager;
import app.model.collections.GameModel;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.BuildingKeyList;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.pay.PaymentController;

import tutorial.TutorialManager;

interface HabitatDetailView extends ViewLifecycle, ActionCallback {
    void setup(final Session session, TrackableEventManager trackableEvent, PaymentController shop,
      GameModel model, DefaultValues defaultValues,
      PreferenceStore store, TutorialManager vault);

    void updateVault();

    void showGauges();

    void showDeviceDate();

    void showHabitatList();

    void showBuilding(String buildingName, BuildingKeyList buildings);

    void fetchGiftData(int id);

    void refreshHeroState();

    void loadActivityGift();

    void readAnimationPreference();

    void refresh();
}
