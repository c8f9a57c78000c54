/*
 * Shows one building of the player's habitat as a scrolling list of sections plus floating action
 * buttons, and acts as its own MVP view. The presenter from createPresenter drives the screen:
 * showLoading empties the pending section list, each show or set method appends one section built
 * from model data, and dismiss (also reached through showCountdown and notifyChanged) hands the
 * collected sections to contentHelper in the order they were added. User actions in a section come
 * back through callbacks. Most of them are forwarded to the presenter when one exists; the rest
 * open other screens with navigateTo. The arguments bundle carries the building id, poster id and
 * a from-list flag, and the flag picks the parent page. Event bus registration spans onResume to
 * onStop, and data reloads on update, sticky and habitat-change events.
 */
package com.dorrefen.bk.ui.game.castle.building;

import screen.Navigation;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.support.DrawableIds;
import app.support.LayoutIds;
import app.support.StringIds;

import artifacts.BaseBuilder;

import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;
import app.ui.base.FragmentRequest;
import app.ui.base.FragmentUtils;

import building.upgrade.BuildingTypeIds;

import buildingsections.BuffListSection;
import buildingsections.BuildingActionSection;
import buildingsections.BuildingDescriptionSection;
import buildingsections.BuildingLevelSection;
import buildingsections.BuildingRequirementSection;
import ui.sections.BuildingUnitsSection;
import ui.sections.CurrentExchangesSection;
import ui.sections.EmptyPossibleUnitSection;
import buildingsections.HabitatBuffSection;
import ui.sections.HabitatNameSection;
import ui.sections.KnowledgeSection;
import com.dorrefen.bk.ui.game.castle.building.section.HabitatUpgradeSection;
import ui.sections.MissionsSection;
import buildingsections.ProgressSection;
import ui.sections.RestockResourceSection;
import ui.sections.UnitsDisbandSection;
import ui.sections.UnitsRecruitingSection;
import ui.sections.UnitsSection2;
import buildingsections.UpgradeListSection;

import org.greenrobot.eventbus.EventBus;

import app.model.collections.BuffList;
import app.model.collections.GameModel;
import app.model.collections.GameResourceList;
import app.model.collections.MissionList;
import app.model.collections.ModifierList;
import app.model.collections.UnitList;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.sound.ISoundManager;
import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.HabitatUnitOrder;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder;
import com.dorrefen.bk.model.server.Buff;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.BuildingListFragment;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.game.castle.CastleViewArgs;
import com.dorrefen.bk.ui.game.castle.building.allupgrades.AllBuildingUpgradesFragment;
import com.dorrefen.bk.ui.game.castle.building.exchangeres.ExchangeResourcesFragment;
import com.dorrefen.bk.ui.game.castle.building.section.HabitatUpgradeCellHelper;
import com.dorrefen.bk.ui.game.castle.building.section.RequestResourcesSection;
import com.dorrefen.bk.ui.game.castle.building.section.SubjectDistributionSection;
import com.dorrefen.bk.ui.game.castle.map.castle.hero.CallHeroFragment;
import com.dorrefen.bk.ui.game.castle.units.DisbandUnitsFragment;
import com.dorrefen.bk.ui.game.castle.units.UnitsRecallFragment;
import com.dorrefen.bk.ui.game.castle.units.TroopType;
import com.dorrefen.bk.ui.game.castle.units.transit.TroopOverviewSection;
import com.dorrefen.bk.ui.game.castle.upgrade.RunningUpgradesSection;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.FragmentStackAdapter;
import com.dorrefen.bk.ui.main.ToolbarListener;
import com.dorrefen.common.model.BkDeviceDate;

import habitat.state.ResourceFlags;

import dialog.DialogEvent;

import events.DataUpdatedEvent;
import events.HabitatChangedEvent;
import events.ShowTutorialEvent;
import events.SoundToggleEvent;
import events.StickyEvent;

import app.callback2.Action;
import app.callback2.ResultCallback;

import exchange.gold.ExchangeGoldResourceFragment;

import app.habitat.upgrade.HabitatUpgradeDetailFragment;

import app.cyvotix.ActionHandlerImpl;
import app.cyvotix.TroopActionListener;

import knowledge.detail.KnowledgeDetailFragment;

import app.log.Logger;

import message.MessageHost;
import messages.MessageHostFactory;

import app.mission.MissionDetailFragment;

import navigation.ScreenProvider;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import popup.MessageHostFactoryImpl;

import resourcerequest.ResourcesMassActionFragment;

import app.section.BuildingHeaderSection;
import app.section.BuildingUpgradeRequirementSection;
import app.section.DescriptionSection;
import app.section.Section;

import app.unit.UnitDetailFragment;
import app.unit.UnitRecruitingFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The first type parameter is the presenter type that createPresenter returns, and the second is
 * the view type, which this fragment implements itself: createView returns this.
 */
public class BuildingDetailFragment extends BaseMvpFragment<BuildingActionsView, BuildingUpgradeView>
    implements BuildingUpgradeView, Navigation.ParentProvider {
  /**
   * Holds at most one dialog host at a time. attachDialog dismisses the previous host before
   * creating the next one, and onDestroyView releases this one and sets the field to null.
   */
  private MessageHost messageHost;
  /**
   * Created in onCreateView with this fragment attached as its observer, and set back to null in
   * onDestroyView. getTroopActionListener throws outside that window.
   */
  private TroopActionListener buffDialogHolder;
  /**
   * Set only when the session is connected and the hosting activity implements ToolbarListener;
   * otherwise it stays null and showLevelPrompt does nothing. Cleared in onDestroyView.
   */
  private ToolbarListener loadingHost;
  /**
   * Pending sections between showLoading, which clears the list, and dismiss, which publishes it.
   * The order of add calls is the order the sections appear on screen.
   */
  private final List<Section> sections = new ArrayList<>();
  /**
   * Registered anew in every onCreateView and unregistered in onDestroyView. While it is null,
   * showCallHero does nothing.
   */
  private @Nullable ActivityResultLauncher callHeroLauncher = null;

  /**
   * Whether sounds are paused when this fragment pauses. Cleared before opening all upgrades, so
   * that one pause keeps the sounds running.
   */
  private boolean pauseSoundEnabled = true;

  /**
   * Click handler for action button index 2 once showAlternateAction has configured it. A click
   * made while no presenter exists is ignored.
   */
  private void onAlternateActionClicked() {
    if (presenter != null) {
      presenter.performAlternateAction();
    }
  }

  /**
   * Click handler for button index 2 as configured by clearUpgrades. popBackStackIfAdded is handed
   * over as the completion, so the presenter decides when this screen goes back.
   */
  private void onClearUpgradesClicked() {
    if (presenter != null) {
      presenter.clearUpgrades(this::popBackStackIfAdded);
    }
  }

  /**
   * The flag is cleared before navigateTo, so it is already false when onPause runs for this
   * navigation.
   */
  private void showAllUpgrades(int buildingId) {
    pauseSoundEnabled = false;
    navigateTo(AllBuildingUpgradesFragment.newInstance(buildingId));
  }

  /**
   * Opens a detail screen for another building but copies this screen's from-list flag, so both
   * screens resolve the same parent page. Without arguments nothing happens.
   */
  private void showBuildingUpgrade(Building building) {
    if (getArguments() != null) {
      navigateTo(newInstanceFor(building,
          getArguments().getBoolean(BundleIds.FROM_LIST, false)));
    }
  }

  /** Creates a new instance of this fragment. */
  public static BuildingDetailFragment newInstance(int buildingId, int posterId, boolean setFromList) {
    // The three values go into the bundle through buildArguments, which is shared with
    // argumentsFor.
    BuildingDetailFragment fragment = new BuildingDetailFragment();
    fragment.setArguments(buildArguments(buildingId, posterId, setFromList));
    return fragment;
  }

  /**
   * Starts a separate ModalActivity instead of using navigateTo, and no result is read back. The
   * call is skipped while the fragment is detached from an activity.
   */
  private void openResourcesMassAction(int resourceId) {
    if (getActivity() != null) {
      startActivity(
          ModalActivity.IntentBuilder.from(getActivity())
              .withArguments(ResourcesMassActionFragment.createArguments(resourceId))
              .build(ResourcesMassActionFragment.class));
    }
  }

  /**
   * Creates a bundle with all arguments needed to instantiate this fragment.
   *
   * @param buildingId the unique identifier of the building
   * @param posterId the poster id of the building
   * @return arguments needed for instantiating this fragment
   */
  private static Bundle buildArguments(int buildingId, int posterId, boolean setFromList) {
    Bundle args = new Bundle();
    args.putInt(BundleIds.BUILDING_ID, buildingId);
    args.putInt(BundleIds.BUILDING_POSTER_ID, posterId);
    // This flag is read back by getParentPage and showBuildingUpgrade. A missing key reads as
    // false in both places.
    args.putBoolean(BundleIds.FROM_LIST, setFromList);
    return args;
  }

  /**
   * Unlike the other navigation helpers, this one calls popBackStackIfAdded before opening
   * UnitRecruitingFragment. showStateOnly is passed through unchanged.
   */
  private void showTroopDetail(Unit unit, boolean showStateOnly) {
    popBackStackIfAdded();
    navigateTo(UnitRecruitingFragment.newInstance(unit, showStateOnly));
  }

  /**
   * Target of the buff list section's callback. Buff handling is left to the presenter.
   */
  private void showBuffDetail(Buff buff) {
    if (presenter != null) {
      presenter.showBuffDetail(buff);
    }
  }

  /**
   * Runs only with a context and the shared resource flag set. Both keys default to true. Effects
   * and atmosphere both follow soundOn, while music follows musicOn. Example: with soundOn false
   * and musicOn unset, effects and atmosphere are turned off and music is turned on.
   */
  private void applySoundSettings() {
    if (getContext() != null && ResourceFlags.isSharedFlagEnabled(getContext())) {
      PreferenceStore pref = ResourceManager.getInstance().getDefaultPreferences();
      boolean isSoundOn = pref.getBoolean("soundOn", true);
      boolean isMusicOn = pref.getBoolean("musicOn", true);
      EventBus.getDefault().post(new SoundToggleEvent(ISoundManager.SoundManagerType.SOUND_FX, isSoundOn));
      EventBus.getDefault().post(new SoundToggleEvent(ISoundManager.SoundManagerType.ATMOSPHERE, isSoundOn));
      EventBus.getDefault().post(new SoundToggleEvent(ISoundManager.SoundManagerType.MUSIC, isMusicOn));
    }
  }

  /**
   * The result arrives in onCallHeroResult. A missing activity or launcher makes the call do
   * nothing, without an error. The call is reached from ProgressSection's first callback.
   */
  private void showCallHero(int posterId) {
    if (getActivity() != null) {
      if (callHeroLauncher != null) {
        Intent callHeroIntent = ModalActivity.IntentBuilder.from(getActivity())
            .withArguments(CallHeroFragment.createArguments(posterId))
            .build(CallHeroFragment.class);
        callHeroLauncher.launch(callHeroIntent);
      }
    }
  }

  private void showTransitDetails(Transit transit) {
    if (presenter != null) {
      presenter.showTransit(transit);
    }
  }

  /**
   * Receives the boxed toggle state from EmptyPossibleUnitSection and passes it to
   * presenter.setEnabled as it is.
   */
  private void setLoadingState(Boolean loadingState) {
    if (presenter != null) {
      presenter.setEnabled(loadingState);
    }
  }

  private void showRenameDialog() {
    if (presenter != null) {
      presenter.showRenameDialog();
    }
  }

  private void showNameError(String message) {
    if (presenter != null) {
      presenter.renameHabitat(message);
    }
  }

  private void showNameChanged(String message) {
    if (presenter != null) {
      presenter.showTitle(message);
    }
  }

  private void showRenameConfirm(String message) {
    if (presenter != null) {
      presenter.showInfoMessage(message);
    }
  }

  private void showKnowledgeAction(Knowledge knowledge) {
    if (presenter != null) {
      presenter.showKnowledge(knowledge);
    }
  }

  /**
   * The presenter learns the selected tab first, and only then is the section redrawn. The redraw
   * happens even when no presenter exists.
   */
  private void updateHabitatSection(KnowledgeSection habitatSection) {
    if (presenter != null) {
      presenter.setBuildingLevel(habitatSection.getTab());
    }
    contentHelper.updateSection(habitatSection);
  }

  /**
   * Same pattern as updateHabitatSection, used by MissionsSection: the presenter's dialog is
   * dismissed, then the given section is redrawn in place.
   */
  private void dismissSection(Section section) {
    if (presenter != null) {
      presenter.dismissDialog();
    }
    contentHelper.updateSection(section);
  }

  private void showMission(Mission mission) {
    if (presenter != null) {
      presenter.showMission(mission);
    }
  }

  private void showAllianceAction(MissionRecord record) {
    if (presenter != null) {
      presenter.showUpgradeDetail(record, this::popBackStackIfAdded);
    }
  }

  private void showPlayerAction(MissionRecord record) {
    if (presenter != null) {
      presenter.showQueue(record);
    }
  }

  private void showAttackAction(com.dorrefen.bk.model.habitat.MissionList entry) {
    if (presenter != null) {
      presenter.showResources(entry);
    }
  }

  private void clearBadge() {
    if (presenter != null) {
      presenter.clearBadge();
    }
  }

  /**
   * Busy callback of UnitsSection2, which also ends up in presenter.setEnabled.
   */
  private void setBusyState(Boolean loadingState) {
    if (presenter != null) {
      presenter.setEnabled(loadingState);
    }
  }

  private void showRestock() {
    if (presenter != null) {
      presenter.restock();
    }
  }

  /**
   * Used by the running-upgrades section. popBackStackIfAdded is given to the presenter as the
   * follow-up after showing the building detail.
   */
  private void showUpgradeAction(UpgradableBuildingOrder order) {
    if (presenter != null) {
      presenter.showBuildingDetail(order, this::popBackStackIfAdded);
    }
  }

  private void showBuffAction(Buff buff) {
    if (presenter != null) {
      presenter.showBuff(buff);
    }
  }

  private void showRequestAction(HabitatUnitOrder order) {
    if (presenter != null) {
      presenter.showHabitatStatus(order);
    }
  }

  private void showHabitatAction(HabitatKnowledgeOrder order) {
    if (presenter != null) {
      presenter.showHabitatSummary(order);
    }
  }

  /**
   * Only a RESULT_OK result with data and a presenter is handled. Both extras default to -1. If
   * both are present, the presenter is told which habitat and hero were called. If either is
   * absent, the intent is handed to GameActivity through setIntent and this screen is popped.
   * Example: HabitatId 12 with no PlayerHeroId gives -1, which takes the else branch. A host that
   * is not a GameActivity leaves the result unused.
   */
  private void onCallHeroResult(ActivityResult result) {
    Intent intent = result.getData();
    if (result.getResultCode() == Activity.RESULT_OK && intent != null && presenter != null) {
      int habitatId = intent.getIntExtra("HabitatId", -1);
      int playerHeroId = intent.getIntExtra("PlayerHeroId", -1);
      if (habitatId != -1 && playerHeroId != -1) {
        presenter.onHeroCalled(habitatId, playerHeroId);
      } else {
        FragmentActivity activity = getActivity();
        if (activity instanceof GameActivity) {
          ((GameActivity) activity).setIntent(intent);
          popBackStackIfAdded();
        }
      }
    }
  }

  /**
   * Target of transitActionCallback, which both action-section factories receive.
   */
  private void showTransitAction(Action action) {
    if (presenter != null) {
      presenter.showAction(action);
    }
  }

  private void showHabitatInfo(HabitatKnowledgeOrder order) {
    if (presenter != null) {
      presenter.showHabitatInfo(order);
    }
  }

  private void onCancelClicked() {
    if (presenter != null) {
      presenter.cancel();
    }
  }

  private void showDismissAction() {
    if (presenter != null) {
      presenter.dismissProgress();
    }
  }

  private void showRenameBuilding() {
    if (presenter != null) {
      presenter.showRenameBuilding();
    }
  }

  private void onClearSelectionClicked() {
    if (presenter != null) {
      presenter.clearSelection();
    }
  }

  /**
   * The host activity is cast to GameActivity. A host of any other type throws ClassCastException
   * here, while a null activity passes the cast. Nothing is appended without a session.
   */
  @Override
  public void updateHabitat(OwnedHabitat habitat, Building building) {
    if (session != null) {
      sections.add(BuildingActionSection.create(
          building, (GameActivity) getActivity(), session, transitActionCallback()));
    }
  }

  /**
   * Two buttons are created: index 2 first, labelled, then index 0 without a label. Later calls
   * address them by these indices: index 0 for cancel, clear selection, dismiss and rename, and
   * index 2 for clearing upgrades and the alternate action. Any exception is logged and swallowed,
   * so view setup continues without the buttons.
   */
  @Override
  protected void onSetupRecyclerView(ViewGroup parent, LayoutInflater inflater) {
    try {
      contentHelper.addFab(
          new FabContent(
              2,
              null,
              0,
              inflater,
              parent,
              getString(StringIds.pt)));

      contentHelper.addFab(new FabContent(0, null, 0, inflater, parent));
    } catch (Exception err) {
      Logger.tag("BuildingDetailFragment").e(err);
    }
  }

  /**
   * Skipped entirely without a session or while the account is expiring. Otherwise the title is
   * refreshed, a tutorial event carrying the loading flag is posted, and an empty request is sent
   * whose completion does nothing.
   */
  @Override
  public void setLoading(boolean loading) {
    if (session != null && !session.accountManager.getAccount().isExpiring()) {
      refreshTitle();
      EventBus.getDefault().post(new ShowTutorialEvent(loading));
      GameSession.sendRequestWithoutData(session.session, getRequestHolder(), () -> onRequestFinished());
    }
  }

  /**
   * The previous host is dismissed before factory.create builds the new one, which is then shown
   * at once.
   */
  public void attachDialog(MessageHostFactory factory) {
    hideDialog();
    messageHost = factory.create();
    messageHost.show();
  }

  /**
   * All seven arguments are passed straight to MessageHostFactoryImpl. Nothing happens while
   * detached.
   */
  @Override
  public void showResourceCosts(
      OwnedHabitat habitat,
      MissionList missionState,
      MissionList missionList,
      ResultCallback developmentLevel,
      ResultCallback maxResources,
      ResultCallback totalWorkers,
      ResultCallback slotCount) {
    if (getActivity() != null) {
      attachDialog(
          new MessageHostFactoryImpl(
              getActivity(),
              habitat,
              missionState,
              missionList,
              developmentLevel,
              maxResources,
              totalWorkers,
              slotCount));
    }
  }

  /**
   * Worked cases: no arguments gives the castle with default arguments; from_list true gives
   * BuildingListFragment with no arguments; from_list false or absent gives the castle again.
   */
  @Override
  public Navigation.PageDescriptor getParentPage() {
    if (getArguments() == null) {
      return new Navigation.PageDescriptor(CastleFragment.class, CastleViewArgs.createDefaultArgs());
    }
    boolean comingFromBuildingList = getArguments().getBoolean(BundleIds.FROM_LIST, false);
    return comingFromBuildingList
        ? new Navigation.PageDescriptor(BuildingListFragment.class, null)
        : new Navigation.PageDescriptor(CastleFragment.class, CastleViewArgs.createDefaultArgs());
  }

  /**
   * Counterpart of updateHabitat that uses createForHost and needs the activity to be a
   * ScreenProvider.
   */
  @Override
  public void showHostActions(Building building) {
    if (session != null) {
      sections.add(BuildingActionSection.createForHost(
          building, (ScreenProvider) getActivity(), session, transitActionCallback()));
    }
  }

  /**
   * The host is only dismissed, not released or cleared, so this may be called repeatedly. The
   * final release happens in onDestroyView.
   */
  @Override
  public void hideDialog() {
    if (messageHost != null) {
      messageHost.dismiss();
    }
  }

  /**
   * The title is tagged with getScreenType (1). loadingHost is only non-null between onCreateView
   * and onDestroyView, which keeps requireContext from being reached without a view.
   */
  @Override
  public void showLevelPrompt(int titleId) {
    if (loadingHost != null) {
      loadingHost.onTitleChanged(getScreenType(), requireContext().getString(titleId));
    }
  }

  /**
   * Each section callback arrives untyped and is cast here. The last callback both informs the
   * presenter of the tab and redraws the section.
   */
  @Override
  public void showCastleSlots(
      OwnedHabitat habitat,
      Map knowledgeOrders,
      SparseArray buffs,
      ModifierList modifiers,
      int i) {
    sections.add(
        KnowledgeSection.create(
            habitat,
            knowledgeOrders,
            buffs,
            modifiers,
            i,
            knowledge -> showKnowledgeDetail((Knowledge) knowledge),
            knowledge -> showKnowledgeAction((Knowledge) knowledge),
            habitatInfoCallback(),
            habitatActionCallback(),
            section -> updateHabitatSection((KnowledgeSection) section)));
  }

  /**
   * The section reads the player and the account, so it is added only while the session is
   * connected. The account's expiring flag is passed to it.
   */
  @Override
  public void showLumberjackTutorial(
      Building building,
      BuildingList list,
      BuildingDetailPresenter.LumberjackTutorialState tutorialState) {
    if (FragmentUtils.isSessionConnected(session)) {
      sections.add(
          RunningUpgradesSection.Companion.create(
              session.session.getPlayer(),
              list,
              order -> showUpgradeAction((UpgradableBuildingOrder) order),
              null,
              tutorialState,
              session.accountManager.getAccount().isExpiring()));
    }
  }

  /**
   * Everything set up here is torn down in onDestroyView, so each recreated view gets a fresh
   * holder, launcher and toolbar host.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    buffDialogHolder = new ActionHandlerImpl();
    buffDialogHolder.attachObserver(this);
    callHeroLauncher = createCallHeroLauncher();
    if (FragmentUtils.isSessionConnected(session)) {
      BkBaseActivity activity = getMainController();
      if (activity instanceof ToolbarListener) {
        loadingHost = (ToolbarListener) activity;
      }
    }
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * showLoading empties the pending list, so sections from the old view are never republished. The
   * launcher is unregistered here and replaced in the next onCreateView.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    showLoading();
    if (messageHost != null) {
      messageHost.release();
      messageHost = null;
    }
    if (callHeroLauncher != null) {
      callHeroLauncher.unregister();
    }
    if (buffDialogHolder != null) {
      buffDialogHolder.onDestroyView();
      buffDialogHolder = null;
    }
    loadingHost = null;
  }

  /**
   * Pairs with the registration in onResume. The isRegistered check keeps register and unregister
   * calls balanced.
   */
  @Override
  public void onStop() {
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    super.onStop();
  }

  /**
   * The sticky event is removed after the reload so it is not delivered again when onResume
   * registers next time.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEventMainThread(@NonNull StickyEvent event) {
    onLoadData();
    EventBus.getDefault().removeStickyEvent(event);
  }

  /**
   * Example: a normal pause with a presenter resets sound effects. After showAllUpgrades the flag
   * is false, so the else branch runs, the effects keep playing, and the flag is reset to true for
   * the next pause.
   */
  @Override
  public void onPause() {
    super.onPause();
    if (presenter != null && pauseSoundEnabled) {
      SoundManager.resetSoundFx();
    } else {
      pauseSoundEnabled = true;
    }
  }

  /**
   * Registering with sticky subscribers delivers any pending sticky events immediately. The
   * presenter then reloads its data.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    if (presenter != null) {
      presenter.reloadData();
    }
  }

  /**
   * Valid only between onCreateView and onDestroyView; outside that window it throws.
   */
  @Override
  public TroopActionListener getTroopActionListener() {
    if (buffDialogHolder != null) {
      return buffDialogHolder;
    } else {
      throw new IllegalStateException("mBuffDialogHolder is null");
    }
  }

  /**
   * Needs a connected session, a presenter and arguments. A missing building id reads as 0 from
   * getInt. The global game state and default values are passed with it.
   */
  @Override
  protected void onLoadData() {
    Bundle bundle = getArguments();
    if (FragmentUtils.isSessionConnected(session) && presenter != null && bundle != null) {
      int buildingId = bundle.getInt(BundleIds.BUILDING_ID);
      presenter.showCosts(
          GameSession2.getInstance().getGameState(),
          GameSession2.getInstance().getDefaultValues(),
          session,
          buildingId);
    }
  }

  /**
   * Every data update triggers a full reload through onLoadData.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(@NonNull DataUpdatedEvent event) {
    onLoadData();
  }

  /**
   * Only type 1 is handled. The screen is closed through the presenter if one exists, and the
   * sound settings are applied again either way.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(@NonNull DialogEvent dialogEvent) {
    if (dialogEvent.getType() == 1) {
      if (presenter != null) {
        presenter.close();
      }
      applySoundSettings();
    }
  }

  /**
   * The event is handed to the bus's s method first. With a session, a reload happens if there is
   * no presenter; otherwise the presenter closes the screen if its habitat is no longer the selected one.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEventMainThread(@NonNull HabitatChangedEvent event) {
    // Removed first, so the event is consumed exactly once even when no session is connected.
    EventBus.getDefault().removeStickyEvent(event);
    if (FragmentUtils.isSessionConnected(session)) {
      if (presenter == null) {
        onLoadData();
      } else {
        presenter.close();
      }
    }
  }

  private void showUnitDisband(int buildingId) {
    navigateTo(DisbandUnitsFragment.newInstance(buildingId));
  }

  /**
   * The building's marketDistance is passed along with the id.
   */
  private void showExchangeResources(Building building, int buildingId) {
    navigateTo(ExchangeResourcesFragment.newInstance(buildingId, building.marketDistance));
  }

  private void showKnowledgeDetail(Knowledge knowledge) {
    navigateTo(KnowledgeDetailFragment.newInstance(knowledge.getId()));
  }

  /** Creates a new instance of this fragment for the given building. */
  public static BuildingDetailFragment newInstanceFor(Building building, boolean fromList) {
    // The primary key becomes the building id, and the resolved value becomes the poster id.
    return newInstance(building.primaryKey, building.getResolvedValue(), fromList);
  }

  private void openMissionDetail(int missionId) {
    navigateTo(MissionDetailFragment.newInstance(missionId));
  }

  private void showExchangeGold(int resourceId) {
    navigateTo(ExchangeGoldResourceFragment.Companion.newInstance(resourceId));
  }

  /**
   * Method references typed for the section factories that take ResultCallback parameters.
   */
  private ResultCallback<HabitatKnowledgeOrder> habitatActionCallback() {
    return this::showHabitatAction;
  }

  private void showUnitDetail(Unit unit) {
    navigateTo(UnitDetailFragment.newInstance2(unit.getId()));
  }

  /**
   * Create the arguments needed to instantiate this fragment.
   *
   * @param building the building to display
   * @return arguments needed for instantiating this fragment
   */
  public static Bundle argumentsFor(Building building) {
    // From-list is always false here, so getParentPage resolves to the castle.
    return buildArguments(building.primaryKey, building.getResolvedValue(), false);
  }

  /**
   * The contract starts an activity for a result; onCallHeroResult receives it.
   */
  private ActivityResultLauncher createCallHeroLauncher() {
    return registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(), this::onCallHeroResult);
  }

  private void showTroopRecruit(TroopType type, int posterId) {
    // The third argument is always true from this screen.
    navigateTo(UnitsRecallFragment.newInstance7(type, posterId, true));
  }

  private void showUpgradeSection() {
    navigateTo(new HabitatUpgradeDetailFragment());
  }

  private ResultCallback<Action> transitActionCallback() {
    return this::showTransitAction;
  }

  /**
   * Start action of the upgrade requirement section. It opens the all-upgrades screen for the
   * building's primary key.
   */
  private void startUpgradeFromBuilding(Building building) {
    showAllUpgrades(building.primaryKey);
  }

  private void showBuildingRemove() {
    // Reached from ProgressSection's second callback. It only shows error message 248.
    showErrorMessage(248);
  }

  private ResultCallback<HabitatKnowledgeOrder> habitatInfoCallback() {
    return this::showHabitatInfo;
  }

  /**
   * Reached only through setLevel, which attaches no action when the help id is -1.
   */
  private void showBuildingHelp(int helpId) {
    showInfoMessage(helpId);
  }

  private void showRestockHelp() {
    showInfoMessage(290);
  }

  private void showExchangeAction(Building building, Integer buildingId) {
    showExchangeResources(building, buildingId);
  }

  private void showTroopAction(int posterId, TroopType type) {
    showTroopRecruit(type, posterId);
  }

  private void showUnitAction(Building building) {
    showUnitDisband(building.primaryKey);
  }

  private void showDisbandHelp() {
    showInfoMessage(578);
  }

  /** Nothing to do once the request has finished. */
  private static void onRequestFinished() {}

  /**
   * Delegates to BuildingTypeIds with the flag true. getContext may be null while detached.
   */
  @Override
  public HabitatBuilding createBuildingModel(
      Building building,
      ModifierList modifiers,
      Building poster,
      GameModel gameModel,
      OwnedHabitat habitat,
      BuildingList buildings,
      BaseBuilder artifactSet) {
    return BuildingTypeIds.createUpgradeInfo(
        getContext(), modifiers, true, building, poster, gameModel, habitat, buildings, artifactSet);
  }

  /**
   * Tapping a transit in the section goes to the presenter through showTransitDetails.
   */
  @Override
  public void showHabitatBuildings(
      PublicHabitat habitat, TransitList transits, List list, UnitList units, GameResourceList resources) {
    sections.add(
        new CurrentExchangesSection(
            habitat,
            transits,
            list,
            units,
            resources,
            transit -> showTransitDetails((Transit) transit)));
  }

  @Override
  protected int getLayoutResId() {
    return LayoutIds.b0;
  }

  /**
   * The section's start action runs through startUpgradeFromBuilding to showAllUpgrades, which
   * keeps sounds playing across that navigation.
   */
  @Override
  public void showUpgradeButton(OwnedHabitat habitat, Building building, HabitatBuilding habitatBuilding) {
    sections.add(
        BuildingUpgradeRequirementSection.Companion.createSectionForHabitat(
            habitat,
            habitatBuilding,
            () -> startUpgradeFromBuilding(building),
            knowledge -> showKnowledgeDetail((Knowledge) knowledge)));
  }

  /**
   * Busy changes go to the presenter through setBusyState; unit taps open unit detail or the
   * recruiting screen.
   */
  @Override
  public void showLumberjack(
      OwnedHabitat state,
      Building building,
      Map.Entry entry,
      int[] borderLevel,
      ModifierList modifiers,
      List buildQueue,
      boolean isEnabled) {
    sections.add(
        new UnitsSection2(
            state,
            building,
            modifiers,
            entry,
            borderLevel,
            buildQueue,
            isEnabled,
            busy -> setBusyState((Boolean) busy),
            unit -> showUnitDetail((Unit) unit),
            (unit, stateOnly) -> showTroopDetail((Unit) unit, (Boolean) stateOnly),
            knowledge -> showKnowledgeDetail((Knowledge) knowledge)));
  }

  @Override
  public void setButtonVisible(boolean visible) {
    // Index 0 is the unlabelled button created in onSetupRecyclerView.
    contentHelper.setVisibleAt(0, visible);
  }

  @Override
  public void setBuildingCost(Building building, int points) {
    // The action opens the disband screen for this building's primary key; the help action shows
    // message 578.
    sections.add(
        UnitsDisbandSection.Companion.create(building, points,
            () -> showUnitAction(building),
            () -> showDisbandHelp()));
  }

  @Override
  public void showHabitatState(OwnedHabitat habitat, BuffList buffList, ModifierList modifiers) {
    sections.add(
        BuffListSection.create(
            habitat,
            buffList,
            modifiers,
            this::showBuffDetail));
  }

  @Override
  protected BuildingActionsView createPresenter() {
    // The presenter is built with the base class scheduler provider.
    return new BuildingDetailPresenter(getSchedulerProvider());
  }

  @Override
  public void hideUpgrades() {
    popBackStackIfAdded();
  }

  @Override
  public void showCancelAction() {
    // Index 0 is shared with clearSelection, hideProgress and refresh, so the most recent of these
    // calls decides the button's icon, label and action.
    contentHelper.setFab(
        0,
        DrawableIds.R6,
        getString(StringIds.i5),
        () -> onCancelClicked());
  }

  @Override
  protected BuildingUpgradeView createView() {
    return this;
  }

  @Override
  public void showBuildQueue(
      List list, UnitList units, GameResourceList resources, BkDeviceDate startDate, int posterId) {
    // posterId is captured so a tapped troop type opens UnitsRecallFragment for this poster. The
    // two other callbacks are null.
    sections.add(new TroopOverviewSection(list, units, resources, startDate,
        type -> showTroopAction(posterId, (TroopType) type),
        null, null));
  }

  @Override
  public void clearSelection() {
    contentHelper.setFab(
        0,
        DrawableIds.M7,
        getString(StringIds.P),
        () -> onClearSelectionClicked());
  }

  @Override
  public void showUpgradeCells(OwnedHabitat habitat, Building building) {
    // Knowledge taps navigate; the info and action callbacks go to the presenter.
    sections.add(
        BuildingLevelSection.create(
            building,
            habitat,
            this::showKnowledgeDetail,
            habitatInfoCallback(),
            habitatActionCallback()));
  }

  @Override
  public void bindHelper(OwnedHabitat habitatState, HabitatUpgradeCellHelper helper) {
    // The section's action opens HabitatUpgradeDetailFragment.
    sections.add(
        new HabitatUpgradeSection(habitatState, helper, () -> showUpgradeSection()));
  }

  @Override
  public void setLevel(Building building, int helpId) {
    // Example: helpId 7 gives an action that shows info message 7, while helpId -1 gives no
    // action.
    sections.add(
        DescriptionSection.createWithAction(
            ResourceManager.getInstance().getStringFromContext(getContext(), building.getDescriptionId()),
            helpId != -1 ? () -> showBuildingHelp(helpId) : null));
  }

  @Override
  public void showSpecialBuilding(
      HabitatResourceMap resourceMap, GameResourceList list, Building building, boolean flag) {
    // The building's storeResourceArray decides which resources the section offers. A tap opens
    // the mass-action activity for that resource id.
    sections.add(
        new RequestResourcesSection(
            resourceMap,
            list,
            building.storeResourceArray,
            flag,
            this::openResourcesMassAction));
  }

  @Override
  public void dismiss() {
    // The list is not cleared here, so sections added later without showLoading are republished
    // together with the earlier ones. The presenter must call showLoading before rebuilding.
    contentHelper.setSections(sections.toArray(new Section[0]));
  }

  @Override
  public void showHabitatDetail(OwnedHabitat habitat, Building building, ModifierList modifiers) {
    sections.add(BuildingDescriptionSection.create(
        getContext(), building, habitat, modifiers, this::showBuildingUpgrade));
  }

  @Override
  public void showLoading() {
    // Clears only the pending list. Sections already shown stay until the next dismiss.
    sections.clear();
  }

  @Override
  public void setProgress(int posterId, int constructionCoolDownLeft) {
    // The cooldown is passed through; the two callbacks call the hero and show the removal
    // message.
    sections.add(
        new ProgressSection(
            constructionCoolDownLeft, () -> showCallHero(posterId), () -> showBuildingRemove()));
  }

  @Override
  public void showBuildingTab(int type) {
    showTab(type);
  }

  /**
   * Selects the game screen's tab of the type (FragmentStackAdapter's tab types); outside the game
   * screen nothing happens.
   */
  private void showTab(int type) {
    if (getActivity() instanceof GameActivity) {
      ((GameActivity) getActivity()).selectTab(FragmentStackAdapter.getPositionForType(type));
    }
  }

  @Override
  public List buildUpgradeList(
      ModifierList modifiers, Building building, GameModel gameModel, OwnedHabitat habitat) {
    // Builds the rows that the presenter later passes to showUpgradeList.
    return BuildingTypeIds.getBuildingDetailRows(getContext(), modifiers, building, gameModel, habitat);
  }

  @Override
  public void showUpgradeList(List changes) {
    // A tap on a row opens the gold exchange screen for its resource id.
    sections.add(new UpgradeListSection(changes, this::showExchangeGold));
  }

  @Override
  public void applyBuff(Buff buff, HabitatBuff habitatBuff) {
    sections.add(new HabitatBuffSection(buff, habitatBuff, this::showBuffAction));
  }

  @Override
  public void setToggleState(boolean recruitUnitsVisible, boolean startCoolDown) {
    // The section reports its toggle state through setLoadingState.
    sections.add(new EmptyPossibleUnitSection(recruitUnitsVisible,
        startCoolDown, state -> setLoadingState((Boolean) state)));
  }

  @Override
  public String getLogTag() {
    return "BuildingDetailFragment";
  }

  @Override
  public void showNextLevel(Building building, HabitatBuilding habitatBuilding) {
    sections.add(BuildingHeaderSection.Companion.createDefault(building, habitatBuilding));
  }

  @Override
  public int getScreenType() {
    // Passed with every title change in showLevelPrompt.
    return 1;
  }

  @Override
  public void hideContent() {
    // Shows empty text only; the pending section list is left as it is.
    contentHelper.setEmptyText(getString(StringIds.hq));
  }

  @Override
  public void showBuildingActions(
      OwnedHabitat state, SubjectDistributionCalculator.SubjectDistribution distribution) {
    sections.add(new SubjectDistributionSection(state, distribution));
  }

  @Override
  public void showRequirements(Building building, HabitatBuilding habitatBuilding) {
    // A tapped cost id opens the resource exchange for this building, using its market distance.
    sections.add(
        BuildingRequirementSection.create(
            habitatBuilding.getCostMap(),
            id -> showExchangeAction(building, id)));
  }

  @Override
  public void hideProgress() {
    // Button index 0 again; its click lets the presenter dismiss the progress.
    contentHelper.setFab(
        0,
        DrawableIds.y5,
        getString(StringIds.pb),
        () -> showDismissAction());
  }

  /**
   * Points FAB 2 at starting the next level. Once it is started the presenter tells this screen
   * (setLoading), then its callback goes back.
   */
  @Override
  public void clearUpgrades() {
    // Same index as showAlternateAction, so whichever is called last decides what button 2 does.
    contentHelper.setFab(
        2,
        DrawableIds.x0,
        getString(StringIds.pt),
        () -> onClearUpgradesClicked());
  }

  @Override
  public void showBuildingOptions(
      OwnedHabitat habitat, MissionList missionState, MissionList missionList, boolean flag) {
    // Seven callbacks: section redraw, mission detail by id, mission, two record actions, mission
    // list, and badge clearing. All but the detail navigation go through the presenter.
    sections.add(
        MissionsSection.create(
            habitat,
            missionState,
            missionList,
            flag,
            section -> dismissSection((Section) section),
            missionId -> openMissionDetail((Integer) missionId),
            mission -> showMission((Mission) mission),
            record -> showAllianceAction((MissionRecord) record),
            record -> showPlayerAction((MissionRecord) record),
            missions -> showAttackAction((com.dorrefen.bk.model.habitat.MissionList) missions),
            () -> clearBadge()));
  }

  @Override
  public void refresh() {
    // Button index 0 becomes the rename action.
    contentHelper.setFab(
        0,
        DrawableIds.A6,
        getString(StringIds.h5),
        () -> showRenameBuilding());
  }

  @Override
  public void showBuildingChoices(
      OwnedHabitat habitatState,
      Building building,
      Map.Entry entry,
      int[] borderLevel,
      ModifierList modifiers,
      List buildQueue) {
    // Like showLumberjack, but without the enabled flag or busy callback.
    sections.add(
        BuildingUnitsSection.create(
            habitatState,
            building,
            modifiers,
            entry,
            borderLevel,
            buildQueue,
            unit -> showUnitDetail((Unit) unit),
            (unit, stateOnly) -> showTroopDetail((Unit) unit, (Boolean) stateOnly),
            knowledge -> showKnowledgeDetail((Knowledge) knowledge)));
  }

  @Override
  public void showSpecialInfo(
      Building building,
      String cellName,
      DefaultValues defaultValues,
      boolean tableCell) {
    // The name length limits come from the server default values. The four callbacks forward the
    // rename steps to the presenter.
    sections.add(
        HabitatNameSection.create(
            cellName,
            defaultValues.habitatNameLengthMin,
            defaultValues.habitatNameLengthMax,
            tableCell,
            building,
            () -> showRenameDialog(),
            name -> showNameError((String) name),
            name -> showNameChanged((String) name),
            name -> showRenameConfirm((String) name)));
  }

  @Override
  public void showAlternateAction() {
    // Button index 2; its click runs the presenter's alternate action.
    contentHelper.setFab(
        2,
        DrawableIds.t0,
        getString(StringIds.e5),
        () -> onAlternateActionClicked());
  }

  @Override
  public void showBuildingCost(OwnedHabitat habitat, Building building) {
    // The restock action goes through the presenter; help shows message 290.
    sections.add(
        RestockResourceSection.create(building, habitat,
            () -> showRestock(),
            () -> showRestockHelp()));
  }

  @Override
  public void showBuildingStatus(OwnedHabitat habitat, Building building) {
    // Unit taps open unit detail; order taps go to the presenter.
    sections.add(
        UnitsRecruitingSection.create(
            building,
            habitat,
            unit -> showUnitDetail((Unit) unit),
            order -> showRequestAction((HabitatUnitOrder) order)));
  }

  @Override
  public void setEnabledState(boolean visible) {
    // Index 2 is the labelled button created first in onSetupRecyclerView.
    contentHelper.setVisibleAt(2, visible);
  }

  /** The header of a building without a next level: its name and level, no upgrade. */
  @Override
  public void showBuildingName(Building building) {
    sections.add(BuildingHeaderSection.Companion.createDefault(building, null));
  }

  /** The running upgrades' countdowns are in the shown sections: publishing them again rebinds the timers. */
  @Override
  public void showCountdown() {
    dismiss();
  }

  @Override
  public void notifyChanged() {
    // Republishes the pending sections, exactly like dismiss.
    dismiss();
  }

  /**
   * The view contract takes ProgressView's lifecycle side too: the presenter is attached by the base
   * class (FragmentUtils.onCreateView), so there is no further observer for this screen to keep.
   */
  @Override
  public void attachObserver(mvp.MvpView observer) {
  }

  /** The base class hands the presenter the request holder; the screen itself sends nothing. */
  @Override
  public void onResult(app.net.parse.RxNetHandlerFactory factory) {
  }

  /** While a request runs, the labelled action button is hidden. */
  @Override
  public void setBusy(boolean busy) {
    // Toggles index 2 through setEnabledState, not index 0 as setButtonVisible does.
    setEnabledState(!busy);
  }

  /**
   * Keys shared by buildArguments and the argument reads in this class; interface constants are
   * implicitly public, static and final.
   */
  private interface BundleIds {
    /** Key for passing the {@link Building#primaryKey} of the building to display. */
    String BUILDING_ID = "building_id";
    /** Key for passing the poster id of the building to display. */
    String BUILDING_POSTER_ID = "building_poster_id";
    /**
     * Key for whether the screen was opened from the building list. Read by getParentPage and
     * showBuildingUpgrade.
     */
    String FROM_LIST = "from_list";
  }
}
