/*
 * Lets the habitat info screen drive its presenter: one load call hands over the session, models,
 * account manager, habitat and transit request, after which the screen reports clicks,
 * confirmations and data patches, and reads boolean and int answers about what the player may do
 * with the habitat. Through ViewLifecycle the presenter also follows the screen's lifecycle.
 */
package app.habitat.info;

import android.util.Pair;

import app.callback2.ActionCallback;
import app.model.collections.GameModel;
import app.support.GameSession;
import app.transit.TransitRequest;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.game.castle.map.MenuActions;

import events.DataPatchEvent;

/**
 * What the habitat info screen asks of its presenter. The screen's request handler arrives
 * through {@link ActionCallback#onResult}.
 */
public interface HabitatInfoPresenterApi extends ViewLifecycle, ActionCallback {

    /**
     * Takes all inputs at once; troops is an untyped Pair and request a TransitRequest, the same
     * two types HabitatInfoView.addBuildSection takes.
     */
    void load(Session session, GameSession gameContext, GameModel gameModel, AccountManager accountManager,
            PublicHabitat publicHabitat, int habitatId, OwnedHabitat ownedHabitat, Pair troops,
            TransitRequest request, boolean extended);

    void refresh();

    /**
     * Takes the new TransitList from the caller, while refresh takes no data at all.
     */
    void refreshTransits(TransitList transits);

    void onDataPatched(DataPatchEvent event);

    void onHabitatClicked(PublicHabitat habitat);

    void onTransitClicked(Transit transit);

    void onHeroClicked(Hero hero);

    void onHeroCalled(int habitatId, int heroId);

    void onReserveClicked();

    void confirmReservation(ReservationEntry reservationEntry);

    void reserveHabitat();

    void throwSpear();

    void onFabMenuToggled(boolean open);

    void abandonHabitat();

    void onHabitatEventAcknowledged();

    void startHabitatAction(int key);

    /**
     * Takes a repeatable flag and an int cost, the same two kinds of values
     * HabitatRequestApi.requestRelocateHabitat takes as repeatable and paymentAmount.
     */
    void confirmHabitatAction(boolean repeatable, int cost);

    void upgradeHabitat();

    void showTroops();

    void onMenuAction(MenuActions action);

    boolean canAttack();

    boolean isAttackRestricted();

    boolean isTargetProtected();

    boolean canSupport();

    boolean canSend();

    boolean canReinforce();

    boolean canCallHero();

    int getCallHeroError();

    boolean isAllianceView();
}
