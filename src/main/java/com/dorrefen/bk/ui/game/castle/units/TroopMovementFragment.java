/*
 * Shows a habitat's troop movements. onLoadData reads the habitat id and the movement type filter
 * from the fragment arguments and asks the presenter to load movements. The presenter answers
 * through showMovementSections, which wraps the result in one MovementTransitSection. A sticky
 * RefreshEvent can replace the habitat id with the session's current habitat before reloading.
 * Clicks inside the section open child screens for unit details, attack or support sending, or
 * transit details, and a refresh button calls back into the presenter.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.attack2.SendAttackFragment;
import app.model.collections.GameModel;
import app.model.collections.GameResourceList;
import app.model.collections.ModifierList;
import app.model.collections.UnitList;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;
import app.unit.UnitDetailFragment;
import events.RefreshEvent;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.castle.map.castle.info.MovementTransitSection;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sendsupport.SendSupportFragment;

/**
 * This screen lists the troop movements of a habitat.
 */
public class TroopMovementFragment
    extends BaseMvpFragment<TroopMovementPresenter2, TroopMovementView>
    implements TroopMovementView {

  /**
   * The habitat id entry can change later: onEventMainThread rewrites it when the handle-change
   * flag is set.
   */
  private static final String KEY_HABITAT_ID = "KEY_HABITAT_ID";
  private static final String KEY_SHOULD_HANDLE_HABITAT_CHANGE = "KEY_SHOULD_HANDLE_HABITAT_CHANGE";
  /**
   * Holds an int movement type id, which onLoadData converts with Transit.MovementType.fromId.
   */
  private static final String KEY_SHOULD_FILTER_DUE_TO_TYPE = "KEY_SHOULD_FILTER_DUE_TO_TYPE";

  /**
   * @param habitatId            id of the habitat to show movements for
   * @param handleDefaultHabitat if {@code true} the fragment replaces {@link #KEY_HABITAT_ID} with
   *                             the current habitat whenever a refresh event arrives
   * @param movementTypeFilter   id of the {@link Transit.MovementType} used to filter the
   *                             movements
   */
  public static TroopMovementFragment newInstance5(int habitatId, boolean handleDefaultHabitat,
      int movementTypeFilter) {
    TroopMovementFragment fragment = new TroopMovementFragment();
    // The capacity matches the three arguments stored below.
    Bundle args = new Bundle(3);
    args.putInt(KEY_HABITAT_ID, habitatId);
    args.putBoolean(KEY_SHOULD_HANDLE_HABITAT_CHANGE, handleDefaultHabitat);
    args.putInt(KEY_SHOULD_FILTER_DUE_TO_TYPE, movementTypeFilter);
    fragment.setArguments(args);
    return fragment;
  }

  public static TroopMovementFragment newInstanceWithoutFilter(int habitatId,
      boolean handleDefaultHabitat) {
    // Passes -1 as the movement type id; which filter that selects depends on
    // Transit.MovementType.fromId.
    return newInstance5(habitatId, handleDefaultHabitat, -1);
  }

  @Override public int getTitleResId2() {
    return StringIds.troop_movements;
  }

  private void openTransitDetail(Transit transit) {
    // Nothing opens when the transit has no attacker habitat, and transit types other than
    // ATTACKER and DEFENSE are ignored.
    PublicHabitat habitat = transit.getAttackerHabitat();
    if (habitat != null) {
      if (transit.getType().equals(Transit.Type.ATTACKER)) {
        attachChild(SendAttackFragment.newInstance(0, habitat.getId2(), transit.getId()));
      } else if (transit.getType().equals(Transit.Type.DEFENSE)) {
        attachChild(SendSupportFragment.newInstance(0, habitat.getId2(), transit.getId()));
      }
    }
  }

  private void openTransitUnits(Transit transit) {
    // A child screen opens only while the arrival time is still in the future and arguments exist;
    // otherwise the presenter reports that there is no transit.
    if (transit.getArrivalTime().remainingMillis() > 0 && getArguments() != null) {
      attachChild(TroopMovementDetailsFragment.newInstance6(transit.getId(),
          getArguments().getInt(KEY_HABITAT_ID)));
    } else {
      presenter.showNoTransit();
    }
  }

  @Override public int getLayoutId() {
    return 1;
  }

  @Override
  protected boolean subscribesToEvents() {
      return true;
  }

  /**
   * Sticky, so a RefreshEvent posted before this fragment subscribed is still delivered once it
   * subscribes.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEventMainThread(@NonNull RefreshEvent event) {
    final Bundle arguments = getArguments();
    if (arguments != null && arguments.getBoolean(KEY_SHOULD_HANDLE_HABITAT_CHANGE)) {
      // Writing into the arguments keeps the new habitat id for every later onLoadData call.
      arguments.putInt(KEY_HABITAT_ID, session.session.getHabitatList().getId2());
    }
    onLoadData();
    // Removing the sticky event stops it from being delivered again to later subscribers.
    EventBus.getDefault().removeStickyEvent(event);
  }

  @Override protected void onLoadData() {
    // Skips loading while the session is disconnected or the presenter has not been created yet.
    if (FragmentUtils.isSessionConnected(this.session) && this.presenter != null) {
      PublicHabitat habitat =
          this.session.session.getDatabase().getPublicHabitat(getArguments().getInt(KEY_HABITAT_ID));
      final Transit.MovementType movementType =
          Transit.MovementType.fromId(getArguments().getInt(KEY_SHOULD_FILTER_DUE_TO_TYPE));

      // An id with no matching habitat in the database triggers no load.
      if (habitat != null) {
        this.presenter.loadMovements(this.session.session.getDatabase(),
            habitat, session.session.getPlayer(), movementType);
      }
    }
  }

  @Override
  public void showMovementSections(PublicHabitat habitat, List transitInfoSections,
      TransitList transits, ModifierList modifiers) {
    final OwnedHabitat currentHabitat = this.session.session.getHabitatList();
    Player2 account = currentHabitat.getPlayerAccount();
    GameModel gameState = GameSession2.getInstance().getGameState();
    List<Section> hiSections = new LinkedList<>();
    // The section is built only when there are transits, info sections and a player account;
    // otherwise setSections receives an empty array.
    if (transits != null && !transits.isEmpty() && !ArrayUtils.isEmpty(
        transitInfoSections) && account != null) {
      final UnitList unitList = gameState.units;
      GameResourceList resourceList = gameState.resources;
      // Hands the section the unit-click handler, the presenter's transit-click handler, and the
      // detail and units screens defined in this class.
      hiSections.add(
          new MovementTransitSection(currentHabitat, habitat, account, transitInfoSections,
              unitList, resourceList, modifiers, transits, null, null, unit -> openUnitDetail(unit),
              presenter::onTransitClicked, this::openTransitDetail, this::openTransitUnits, null,
              null));
    }
    contentHelper.setSections(hiSections.toArray(new Section[0]));
    // Position 0 is made visible only if some transits are active and their summed capacity is
    // above zero; a null transit list hides it.
    TransitList activeTransits = transits != null ? transits.filterActive() : null;
    contentHelper.setVisibleAt(0, activeTransits != null
            && !activeTransits.isEmpty()
            && activeTransits.sumCapacity() > 0);
  }


  private void openUnitDetail(Unit unit) {
    attachChild(UnitDetailFragment.newInstance2(unit.getId()));
  }

  @Override protected void onSetupRecyclerView(ViewGroup root, LayoutInflater inflater) {
    contentHelper.addFab(
        new FabContent(0, presenter::onRefresh, DrawableIds.ic_refresh, inflater, root));
  }

  @Override protected TroopMovementPresenter2 createPresenter() {
    // The fragment itself serves as this presenter's view, through createView.
    return new MovementUnitsPresenter();
  }

  @Override protected TroopMovementView createView() {
    return this;
  }

  @Override public String getLogTag() {
    return "TroopMovementFragment";
  }

}
