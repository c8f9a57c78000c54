/*
 * Units screen for the player's current castle. The fragment is its own view for a
 * TroopMovementPresenter. onLoadData stores the castle and calls presenter.setup. The show and
 * update methods of the view interface each append one section to a shared list, showProgress
 * publishes that list and hideProgress clears it. Two floating buttons, an options menu and tap
 * lambdas inside the sections lead to private handlers, which either forward to the presenter or
 * push detail fragments. A sticky refresh event resets the content and reloads, and a data update
 * only reloads. Hero calls go through an activity result launcher.
 */
package com.dorrefen.bk.ui.game.castle.units;

import screen.Navigation;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import app.attack2.SendAttackFragment;

import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;
import app.ui.base.FragmentRequest;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import org.greenrobot.eventbus.EventBus;

import app.model.collections.GameResourceList;
import app.model.collections.UnitList;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.MissionList;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.CastleViewArgs;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.game.castle.map.castle.hero.CallHeroFragment;
import com.dorrefen.bk.ui.game.castle.map.castle.info.MovementTransitSection;
import com.dorrefen.bk.ui.game.castle.units.transit.TroopOverviewSection;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.common.model.BkDeviceDate;

import events.DataUpdatedEvent;
import events.RefreshEvent;

import habitatinfo.CastleInfoSection;

import hero.CallHeroSection;

import java.util.ArrayList;
import java.util.List;

import app.mission.MissionDetailFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.section.Section;

import sendsupport.SendSupportFragment;

import app.welvera.WelveRaFragment;
import app.welvera.WelveRaRules;

import app.unit.UnitDetailFragment;

public class UnitsFragment extends BaseMvpFragment<TransitUnitsView, CastleUnitsView> implements CastleUnitsView, Navigation.ParentProvider {

    /**
     * Null until onLoadData has run, so handlers that call castle.getId2() depend on a completed
     * load.
     */
    private OwnedHabitat castle;
    /**
     * Registered in onCreateView and unregistered in onDestroyView. openCallHero skips the launch
     * while it is null.
     */
    private ActivityResultLauncher heroLauncher = null;
    /**
     * Collects sections between hideProgress, which clears it, and showProgress, which publishes
     * it.
     */
    private final List<Section> sections = new ArrayList<>();

    @Override
    public String getTitleString() {
        return getString(StringIds.unitsTitle);
    }

    @Override
    protected void onSetupRecyclerView(ViewGroup parent, LayoutInflater inflater) {
        // Buttons are added only with a connected session. Their numbers 0 and 2 are the same
        // values that setButtonsEnabled passes to setEnabledAt.
        if (FragmentUtils.isSessionConnected(session)) {
            // This local shadows the field and is captured by the lambda now, so the units button
            // keeps the habitat read here even if onLoadData later reassigns the field.
            OwnedHabitat castle = session.session.getHabitatList();
            contentHelper.addFab(new FabContent(0, () -> onUnitsRequested(castle), DrawableIds.unitsFabIcon, inflater, parent));
            contentHelper.addFab(new FabContent(2, () -> onRecallAll(), DrawableIds.recallFabIcon, inflater, parent));
        }
    }

    @Override
    public void showUnits(List units, UnitList unitCatalog, GameResourceList smithDiscount, BkDeviceDate troopsReturnDate) {
        // Tapping a troop type opens UnitsRecallFragment for the stored castle.
        sections.add(new TroopOverviewSection(units, unitCatalog, smithDiscount, troopsReturnDate, type -> openTroopTypeDetails((TroopType) type), null, null));
    }

    @Override
    public void showHabitat(Player2 player, OwnedHabitat castle) {
        sections.add(new CastleInfoSection(false, player, castle, this::openCastleOverview));
    }

    @Override
    public void showOverview(OwnedHabitat owner,
                             Player2 player,
                             List units,
                             UnitList unitCatalog,
                             GameResourceList smithDiscount,
                             TransitList movementTransits) {
        // owner is passed twice. Transit taps go to the presenter, while detail and troop-movement
        // taps push fragments.
        sections.add(
                new MovementTransitSection(
                        owner,
                        owner,
                        player,
                        units,
                        unitCatalog,
                        smithDiscount,
                        null,
                        movementTransits,
                        null,
                        null,
                        unit -> openUnitDetails(unit),
                        transit -> onTransitTapped(transit),
                        transit -> openTransitDetails(transit),
                        transit -> openTroopMovementDetails(transit),
                        null,
                        null

                )
        );
    }

    @Override
    public void showTransitList(MissionList missions) {
        // The last callback reloads the screen through onLoadData.
        sections.add(new RunningMissionListSection(missions,
                mission -> openMissionDetails((Mission) mission),
                record -> onRunningMissionCancel((MissionRecord) record),
                record -> onRunningMissionRecall((MissionRecord) record),
                list -> onHabitatTapped((MissionList) list),
                this::onLoadData));
    }

    @Override
    public void updateTroopCount(int habitatId, int callUnitsCount) {
        // The captured habitatId is the value openCallHero passes to
        // CallHeroFragment.createArguments.
        sections.add(new CallHeroSection(callUnitsCount, () -> openCallHero(habitatId), this::showHelp));
    }

    @Override
    public Navigation.PageDescriptor getParentPage() {
        return new Navigation.PageDescriptor(CastleFragment.class, CastleViewArgs.createDefaultArgs());
    }

    @Override
    public void showProgress() {
        // Publishes the sections collected so far, then calls showEmptyState.
        contentHelper.setSections(sections.toArray(new Section[0]));
        showEmptyState();
    }

    @Override
    public void hideProgress() {
        // Also called from onDestroyView, so sections collected for a destroyed view are dropped.
        sections.clear();
    }

    @Override
    public void setButtonsEnabled(boolean addTransitEnabled, boolean recallEnabled) {
        contentHelper.setEnabledAt(0, addTransitEnabled);
        contentHelper.setEnabledAt(2, recallEnabled);
    }

    @Override
    public String getLogTag() {
        return "UnitsFragment";
    }

    @Override
    public int getLayoutId() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens before the fragment starts, as registerForActivityResult requires.
        heroLauncher = registerHeroLauncher();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab published this screen's menu when it pushed the screen, before onLoadData read the castle that the
        // bridge item asks for; the shown screen publishes it again.
        if (getActivity() instanceof GameActivity && ((GameActivity) getActivity()).getFragmentPager().getCurrentFragment() == this) {
            ((GameActivity) getActivity()).onStackChanged(collectActions(), getTitleText(), getOptionsMenuId());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Collected sections are dropped together with the view.
        hideProgress();

        if (heroLauncher != null) {
            heroLauncher.unregister();
        }
    }

    @Override
    protected boolean subscribesToEvents() {
        return true;
    }

    /**
     * Sticky, so a refresh posted before this fragment subscribed is still delivered. Removing it
     * afterwards stops the same event from reaching later subscribers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull RefreshEvent event) {
        contentHelper.reset();
        onLoadData();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public MenuConfig[] createActions() {
        // Without a session or an allowed bridge the WelveRa item is hidden. The close menu is
        // added only when the bridge item is hidden; otherwise the second array entry is null.
        boolean showBridgeAction = FragmentUtils.isSessionConnected(session)
                && WelveRaRules.isBridgeAvailable(castle, session.session.getPlayer());

        return new MenuConfig[]{
                new MenuConfig(MenuResources.welveRaMenu, this::onAddMenuItem, menu -> setAddMenuVisible(showBridgeAction, menu)),
                showBridgeAction ? null : new MenuConfig(MenuResources.closeMenu, this::onCloseMenuItem)
        };
    }

    @Override
    protected void onLoadData() {
        if (FragmentUtils.isSessionConnected(session) && presenter != null) {
            // The castle field is set only here, and the menu (published again in onResume) and navigation handlers read it.
            castle = session.session.getHabitatList();
            presenter.setup(session.session, GameSession2.getInstance().getGameState());
        }
    }

    @Override
    protected TransitUnitsView createPresenter() {
        return new TroopMovementPresenter();
    }

    @Override
    protected CastleUnitsView createView() {
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull DataUpdatedEvent event) {
        onLoadData();
    }

    /**
     * Uses the castle captured when the button was created.
     */
    private void onUnitsRequested(OwnedHabitat castle) {
        if (presenter != null) {
            presenter.showRecallList(castle.getMissions());
        }
    }

    private void openCastleOverview() {
        addFragment(TroopMovementFragment.newInstanceWithoutFilter(castle.getId2(), true));
    }

    /**
     * The recall button forwards to presenter.dismiss().
     */
    private void onRecallAll() {
        if (presenter != null) {
            presenter.dismiss();
        }
    }

    /**
     * Returns true only for the WelveRa item, so any other item is left for other handlers.
     */
    private boolean onAddMenuItem(MenuItem menuItem) {
        if (menuItem.getItemId() == MenuIds.welveRaItem) {
            addFragment(WelveRaFragment.newInstance(castle.getId2(), null));
            return true;
        }

        return false;
    }

    private boolean onCloseMenuItem(MenuItem menuItem) {
        // Returns true only for the close item, after toggling the sections.
        if (menuItem.getItemId() == MenuIds.closeItem) {
            contentHelper.toggleSections();
            return true;
        }

        return false;
    }

    private static void setAddMenuVisible(boolean visible, Menu menu) {
        menu.findItem(MenuIds.welveRaItem).setVisible(visible);
    }

    /**
     * Launches only while attached to an activity and after the launcher has been registered.
     */
    private void openCallHero(int heroId) {
        if (getActivity() != null) {
            if (heroLauncher != null) {
                heroLauncher.launch(
                        ModalActivity.IntentBuilder.from(getActivity())
                                .withArguments(CallHeroFragment.createArguments(heroId))
                                .build(CallHeroFragment.class)
                );
            }
        }
    }

    private ActivityResultLauncher registerHeroLauncher() {
        return registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onHeroResult
        );
    }

    /**
     * Acts only on RESULT_OK with data and a presenter. If PlayerHeroId or HabitatId is missing,
     * it defaults to -1. In that case the result intent is handed to GameActivity and this
     * fragment is popped. Otherwise updateCount receives habitatId first, then heroId. Example:
     * heroId 7 with habitatId 12 calls updateCount(12, 7).
     */
    private void onHeroResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() == Activity.RESULT_OK && data != null && presenter != null) {
            int heroId = data.getIntExtra("PlayerHeroId", -1);
            int habitatId = data.getIntExtra("HabitatId", -1);
            if (heroId == -1 || habitatId == -1) {
                Activity activity = getActivity();
                if (activity instanceof GameActivity) {
                    ((GameActivity) activity).setIntent(data);
                    popBackStackIfAdded();
                }
            } else {
                presenter.updateCount(habitatId, heroId);
            }
        }
    }

    /**
     * Only attacker and defense transits that have an attacker habitat open a screen. Both screens
     * receive that habitat's id and the transit id.
     */
    private void openTransitDetails(Transit transit) {
        PublicHabitat habitat = transit.getAttackerHabitat();
        if (habitat != null) {
            if (transit.getType().equals(Transit.Type.ATTACKER)) {
                addFragment(SendAttackFragment.newInstance(0, habitat.getId2(), transit.getId()));
            } else if (transit.getType().equals(Transit.Type.DEFENSE)) {
                addFragment(SendSupportFragment.newInstance(0, habitat.getId2(), transit.getId()));
            }
        }
    }

    private void openTroopMovementDetails(Transit transit) {
        // Details open only while an arrival time is set and still in the future. A transit with 0
        // ms remaining, or with no arrival time, asks the presenter to update the view instead.
        if (transit.getArrivalTime() != null && transit.getArrivalTime().remainingMillis() > 0) {
            addFragment(TroopMovementDetailsFragment.newInstance6(transit.getId(), castle.getId2()));
        } else {
            if (presenter != null) {
                presenter.updateView();
            }
        }
    }

    private void showHelp() {
        showErrorMessage(248);
    }

    private void openUnitDetails(Unit unit) {
        addFragment(UnitDetailFragment.newInstance2(unit.getId()));
    }

    private void openMissionDetails(Mission mission) {
        addFragment(MissionDetailFragment.newInstance(mission.getId()));
    }

    private void openTroopTypeDetails(TroopType type) {
        // Reads the castle field, so it needs a completed load.
        addFragment(UnitsRecallFragment.newInstance7(type, castle.getId2(), true));
    }

    /**
     * This handler and the three below it only forward to the presenter, and only when one exists.
     */
    private void onTransitTapped(@NonNull Transit transit) {
        if (presenter != null) {
            presenter.showTransit(transit);
        }
    }

    private void onRunningMissionCancel(MissionRecord record) {
        if (presenter != null) {
            presenter.showSummary(record);
        }
    }

    private void onRunningMissionRecall(MissionRecord record) {
        if (presenter != null) {
            presenter.showDetail(record);
        }
    }

    private void onHabitatTapped(MissionList missions) {
        if (presenter != null) {
            presenter.showTransitOverview(missions);
        }
    }
}
