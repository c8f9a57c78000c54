/*
 * Declares the calls the detail fragment makes on its presenter: a load entry point taking the
 * session, game state and default values, handlers for each user action the fragment forwards, and
 * the resource-update event.
 */
package app.habitat.upgrade;

import app.callback2.ActionCallback;
import app.callback2.ActionCallbackBase;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.DefaultValues;

import events.DataUpdatedEvent;

import app.model.collections.GameModel;

import app.view.lifecycle.ViewLifecycle;

interface HabitatUpgradeDetailPresenter extends ViewLifecycle, ActionCallback, ActionCallbackBase {
    void showHabitatDetails(Session session, GameModel buildings, DefaultValues defaultValues);

    void onToggled(boolean checked);

    void onAmountSelected(int amount);
    void onChoiceMade(String[] choices, int selected);
    void onOptionsSelected(String[] options, int selected);
    void onInfoRequested();

    void onTabSelected(int position);
    void onResourceUpdated(Session session, DataUpdatedEvent event);

    void onHabitatDialogConfirmed(PublicHabitat habitat);
    /**
     * The fragment passes the upgrade key it received from the candidate section as price.
     */
    void onUpgradeRequested(PublicHabitat habitat, int price);
    void onExpansionAccepted(int amount);
}
