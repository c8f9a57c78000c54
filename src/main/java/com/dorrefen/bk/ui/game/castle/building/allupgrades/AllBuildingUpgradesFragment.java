/*
 * Shows a list of upgrade sections for a habitat's buildings and acts as its own screen:
 * createView returns this fragment, and createPresenter builds an AllBuildingUpgradesPresenter.
 * onLoadData reads the primary building id from the arguments and asks the presenter to load data.
 * Loading is triggered by a sticky StickyEvent, which is removed once handled, and by each
 * DataUpdatedEvent. The presenter answers through populateCells, which builds one
 * RequirementsSection per building and wires four click callbacks back into this fragment. The
 * list's scroll state is written into the arguments in onPause and restored once on the next
 * populate.
 */
package com.dorrefen.bk.ui.game.castle.building.allupgrades;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import app.section.Section;

import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject;
import com.dorrefen.bk.model.BuildingUpgradeModel;
import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.ui.main.ToolbarListener;

import building.upgrade.BuildingTypeIds;

import knowledge.detail.KnowledgeDetailFragment;

import java.util.LinkedList;
import java.util.List;

import app.support.MenuIds;
import app.support.MenuResources;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import events.StickyEvent;
import events.DataUpdatedEvent;

import app.model.collections.GameModel;
import app.model.collections.ModifierList;

import artifacts.BaseBuilder;

import app.mission.MissionDetailFragment;

public class AllBuildingUpgradesFragment extends BaseMvpFragment<AllBuildingUpgradesView, AllBuildingUpgradesScreen>
    implements
    AllBuildingUpgradesScreen {

  /**
   * Set in onCreateView only when the session is connected and the activity implements
   * ToolbarListener, and cleared in onDestroy. While it is null, showMessage does nothing.
   */
  private ToolbarListener parentScreen;

  /**
   * Builds the fragment with the primary building id in its arguments; onLoadData reads it
   * back under the same key, so the two key strings must stay identical.
   */
  public static AllBuildingUpgradesFragment newInstance(int primaryId) {
    AllBuildingUpgradesFragment fragment = new AllBuildingUpgradesFragment();
    // Sized for the single key stored here.
    Bundle bundle = new Bundle(1);
    bundle.putInt("ARG_BUILDING_PRIMARY", primaryId);
    fragment.setArguments(bundle);

    return fragment;
  }

  /**
   * Returns true only when the item was handled. The action item with no presenter falls through
   * and returns false.
   */
  private boolean handleMenuItem(MenuItem menuItem) {
    if (menuItem.getItemId() == MenuIds.listMenuItem) {
      contentHelper.toggleSections();
      return true;
    } else if (menuItem.getItemId() == MenuIds.actionMenuItem) {
      if (presenter != null) {
        presenter.toggleSortOrder();
        return true;
      }
    }
    return false;
  }

  @Override
  public MenuConfig createMenuAction() {
    return new MenuConfig(MenuResources.allBuildingUpgrades,
        this::handleMenuItem);
  }

  private void onUpgradeClicked(BuildingUpgradeModel buildingUpgradeModel) {
    // Clicks that arrive while no presenter exists are ignored.
    if (presenter != null) {
      presenter.startUpgrade(buildingUpgradeModel);
    }
  }

  private void onBuildingClicked(AbstractUpgradableBuildingModelObject model) {
    if (presenter != null) {
      presenter.showBuilding(model);
    }
  }

  @Override
  public void populateCells(Player2 player, List<HabitatBuilding> availableBuildings, OwnedHabitat currentHabitat, BuildingList buildingList) {

    List<Section> viewSections = new LinkedList<>();
    for (HabitatBuilding habitatBuilding : availableBuildings) {
      // The order argument is null when buildingList, the entry or its building object is null.
      // Otherwise it is looked up by the building object's id and cast through Object. The two id
      // callbacks unbox their argument to int, so they expect non-null Integer values.
      viewSections.add(
          RequirementsSection.createForHabitat(player, currentHabitat,
              habitatBuilding, buildingList,
              (buildingList == null
                  || habitatBuilding == null
                  || habitatBuilding.getBuildingObject()
                  == null) ? null
                  : (UpgradableBuildingOrder) (Object) buildingList
                      .findById(habitatBuilding
                          .getBuildingObject()
                          .getId()),
              buildingId -> onBuildingAction((Integer) buildingId),
              missionId -> onUpgradeAction((Integer) missionId),
              building -> onBuildingClicked((AbstractUpgradableBuildingModelObject) building),
              upgrade -> onUpgradeClicked((BuildingUpgradeModel) upgrade)));
    }

    // Replaces all existing sections with the new ones, in the order of availableBuildings.
    contentHelper.setSections(viewSections.toArray(new Section[0]));

    Parcelable parcelable = null;
    if (getArguments() != null) {
      parcelable = getArguments().getParcelable("ARG_BUNDLE_RECYCLER_LAYOUT");
    }

    if (parcelable != null) {
      RecyclerView.LayoutManager layoutManager = contentHelper.getLayoutManager();
      if (layoutManager != null) {
        layoutManager.onRestoreInstanceState(parcelable);
      }
      // Clearing the saved state means the position is restored only once, so a later reload, such
      // as one from DataUpdatedEvent, keeps the user's current scroll.
      getArguments().putParcelable("ARG_BUNDLE_RECYCLER_LAYOUT", null);
    }
  }

  @Override
  public void showMessage(int resId) {
    if (parentScreen != null) {
      // Routes the title to toolbar slot 1, which getNavigationIndex returns.
      parentScreen.onTitleChanged(getNavigationIndex(), requireContext().getString(resId));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // parentScreen stays null when the session is not connected, which turns showMessage into a
    // no-op.
    if (FragmentUtils.isSessionConnected(session)) {
      BkBaseActivity activity = getMainController();
      if (activity instanceof ToolbarListener) {
        this.parentScreen = ((ToolbarListener) activity);
      }
    }

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    this.parentScreen = null;
  }

  @Override
  protected boolean subscribesToEvents() {
      // Opts in to event subscriptions, which the two @Subscribe handlers below rely on.
      return true;
  }

  /**
   * Because it is sticky, an event posted before this fragment subscribed is still delivered.
   * Removing it afterwards stops it from being delivered again on the next subscription.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEventMainThread(@NonNull StickyEvent event) {
    onLoadData();
    EventBus.getDefault().removeStickyEvent(event);
  }

  @Override
  public void onPause() {
    super.onPause();
    if (getArguments() != null) {
      // The scroll state is kept in the fragment's arguments rather than in saved instance state,
      // and populateCells reads it back from there.
      RecyclerView.LayoutManager layoutManager = contentHelper.getLayoutManager();
      if (layoutManager != null) {
        getArguments().putParcelable("ARG_BUNDLE_RECYCLER_LAYOUT",
            layoutManager.onSaveInstanceState());
      }
    }
  }

  @Override
  protected void onLoadData() {
    // Does nothing unless the session is connected, a presenter exists and arguments are present.
    // getInt returns 0 when the key is missing.
    if (FragmentUtils.isSessionConnected(session) && presenter != null) {
      Bundle args = getArguments();
      if (args != null) {
        final int primaryId = args.getInt("ARG_BUILDING_PRIMARY");
        presenter.loadBuildingData(session.session, GameSession2.getInstance().getGameState(),
            primaryId, GameSession2.getInstance().getDefaultValues());
      }
    }
  }

  /**
   * Not sticky, so it reloads only for updates posted while this fragment is subscribed.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(@NonNull DataUpdatedEvent event) {
    onLoadData();
  }

  private void onBuildingAction(int buildingId) {
    // Opens the knowledge detail screen, passing the building id given by the section callback.
    openFragment(KnowledgeDetailFragment.newInstance(buildingId));
  }

  private void onUpgradeAction(int missionId) {
    openFragment(MissionDetailFragment.newInstance(missionId, true));
  }

  @Override
  protected AllBuildingUpgradesView createPresenter() {
    return new AllBuildingUpgradesPresenter(getSchedulerProvider());
  }

  @Override
  protected AllBuildingUpgradesScreen createView() {
    return this;
  }

  @Override
  public void showCount(int count) {
    this.setBadge(count);
  }

  @Override
  public String getLogTag() {
    return "AllBuildingUpgradesFragment";
  }

  @Override
  public int getNavigationIndex() {
    return 1;
  }

  @Override
  public HabitatBuilding createUpgradeModel(ModifierList gameModel, Building currentBuilding,
      Building nextLvl, GameModel info, OwnedHabitat currentHabitat,
      BuildingList buildingList, BaseBuilder artifactOnHabitat) {
    // Forwards the arguments in order as currentBuilding then nextLvl, with a false flag, to
    // BuildingTypeIds.createUpgradeInfo, using this fragment's context.
    return BuildingTypeIds.createUpgradeInfo(getContext(), gameModel, false,
        currentBuilding, nextLvl, info, currentHabitat, buildingList, artifactOnHabitat);
  }

}
