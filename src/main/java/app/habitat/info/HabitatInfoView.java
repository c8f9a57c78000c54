/*
 * Lets the presenter draw the habitat info screen: it clears the sections, adds the habitat,
 * reservation, build, troop, units and movement sections, then shows them. Separate setters and
 * update calls enable or hide each fab menu button, and show calls open messages and dialogs for
 * reservations, dates, cooldowns, habitat events, costs and gold purchases. The view also opens
 * tabs, copies links, closes itself and hands out two dialog holders.
 */
package app.habitat.info;

import android.util.Pair;

import app.callback2.Action;
import app.model.collections.ModifierList;
import app.presenter.dialog.ArchitectDialogSelector;
import app.sectionlist.SectionTaskCallbacks;
import mvp.MvpView;

import com.dorrefen.bk.model.Habitable;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.ui.main.heroes.details.LordSkillState;
import com.dorrefen.common.model.BkDeviceDate;

import game.modifiers.HeroSelections;
import app.transit.TransitRequest;
import regions.RegionViewModel;

import java.util.List;

/**
 * The habitat info screen as its presenter drives it: the sections between clearSections and
 * showSections, the fab menu buttons, and the dialogs.
 */
public interface HabitatInfoView extends MvpView {

    void clearSections();

    void showSections();

    void addHabitatSections(List costs, PublicHabitat habitat, OwnedHabitat ownerHabitat, Player2 ownerPlayer,
            RegionViewModel region, Hero calledHero, LordSkillState skillHabitat, RegionCountry countries,
            int currentTimeMillis, boolean appWasIdle, boolean attackerIsAlly);

    void addReservationSection(PublicHabitat habitat, Player player, int myAllianceId, boolean diplomatRestrictAttack);

    /**
     * BuildingSection in this package takes a TransitRequest and a Pair of these same types and
     * reads the pair's first and second parts as unit and resource amounts held in SparseIntArray
     * form.
     */
    void addBuildSection(BkDeviceDate buildTimeRemaining, TransitRequest buildCurrentHabitatEvent, Pair event);

    void addTroopSection(List movements, List troops, PublicHabitat habitat);

    /**
     * HabitatUnitsSection takes the same Player and OwnedHabitat and lists the units of the
     * habitat's own group; a null habitat gives no rows.
     */
    void addUnitsSection(OwnedHabitat ownHabitat, Player player);

    void addMovementSection(PublicHabitat targetHabitat, OwnedHabitat ownHabitat, Player player, List habitats,
            TransitList transits, ModifierList modelData, HeroSelections.HeroMarker[] sortedHeroes);

    void setupFabMenu();

    void setFabMenuVisible(boolean enabled);

    void toggleFabMenu(boolean open);

    void setViewButton(boolean enabled);

    void setBuildButton(boolean enabled);

    void setTransferButton(boolean show);

    void setDateButton(boolean enabled, boolean callHeroActive);

    void setTroopPageButtonEnabled(boolean enabled);

    void setActionEnabled(boolean enabled);

    void setCallHeroButton(boolean enabled, boolean callHeroActive);

    void setCallBackButton(boolean enabled);

    /**
     * The four update...Button calls share one shape: two booleans, then the habitat type as an
     * int.
     */
    void updateSupportButton(boolean enabled, boolean buttonEnabled, int habitatType);

    void updateSendButton(boolean enabled, boolean buttonEnabled, int habitatType);

    void updateReinforceButton(boolean enabled, boolean buttonEnabled, int habitatType);

    void updateAttackButton(boolean enabled, boolean buttonEnabled, int habitatType);

    /**
     * Unlike the other button updates, this one also takes the date of the next production.
     */
    void updateThrowSpearButton(BkDeviceDate nextProduction, boolean enabled, boolean active);

    void updateHabitatType(PublicHabitat.Type.PublicType habitatType, boolean enabled);

    void showMessage(int message);

    void showMessageDialog(int message);

    /**
     * Takes the same ReservationEntry type that HabitatRequestApi.requestCancelReservation sends
     * to the server.
     */
    void showTransitCancel(ReservationEntry transit);

    void showDateSelection(int title, int textFormat, BkDeviceDate selectedDate);

    /**
     * Same arguments as showDateSelection: a title and a text format as ints, then a date.
     */
    void showCooldownDialog(int title, int textFormat, BkDeviceDate selectedDate);

    void showHabitatEventDialog(TransitRequest habitatEvent);

    void showHabitatActionCost(int actionId, int cost);

    /**
     * The available gold and the cost come as separate ints, and onConfirm is passed in as an
     * Action rather than routed through a presenter method.
     */
    void showGoldPurchaseDialog(int availableGold, int cost, Action onConfirm);

    void onReserveRequested();

    void copyLink(Worlds worlds, Habitable habitable);

    /** The status of the selected world; a world that can't be reached shows the no-access message. */
    void onWorldStatus(Worlds worlds, BkServerWorld.Status status);

    void onError(Throwable error);

    void closeScreen();

    void openHabitatTab(int habitatId);

    void openOwnHabitatTab(int fromHabitatId);

    void selectOwnHabitat(OwnedHabitat ownHabitat);

    ArchitectDialogSelector getArchitectDialogHolder();

    SectionTaskCallbacks getBuyHabitatDialogHolder();
}
