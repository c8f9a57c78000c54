/*
 * Builds the alliance screen as a list of sections that the presenter assembles through the
 * AllianceView calls below. The presenter calls clearSections, then add methods that each append
 * one Section to items, then submitSections, which hands them to contentHelper as an array. Each
 * section is given callbacks that attach a child fragment, start a ModalActivity, show an info
 * message, or forward to a presenter method behind a null check. EventBus events trigger updates:
 * DataRefreshEvent reruns onLoadData, MapChangedEvent goes to the presenter, RankingsChangedEvent
 * updates the section at index 1, and DataChangedEvent resets contentHelper.
 */
package alliance;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import app.dranonix.DranoNixFragment;
import app.dranonix.DranoNixHelper;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import app.ui.base.SectionAdapter;
import app.ui.base.SectionList;
import app.ui.base.SimpleContentFragment;
import org.greenrobot.eventbus.EventBus;
import app.callback2.Action;
import app.callback2.ResultAction;
import castle.CastleReservationsFragment;
import app.alliance.detail.ExternalAllianceDetailFragment;
import settings.AppSettingsOpener;
import app.network.AllianceDiplomacyFragment;
import lorsabex.EffortsFragment;
import events.DataChangedEvent;
import events.DataRefreshEvent;
import events.MapChangedEvent;
import event.RankingsChangedEvent;
import event.ScreenEnteredEvent;
import org.greenrobot.eventbus.Subscribe;
import habitat.state.HighlightedHabitats;
import app.alliance2.AllianceMembersFragment;
import app.view.lifecycle.ViewLifecycle;
import app.world.TournamentPlacementsFragment;
import rankings.PlayerRankingsFragment;
import app.section.Section;
import app.sections3.AllianceCreateSection;
import app.sections3.AllianceRankingSection;
import app.sections3.AllianceRecruitingSection;
import sections.CastleSection;
import app.sections3.EditableDescriptionSection;
import sections.OwnBuildingsSection;
import app.statistics.StatisticsFragment;
import app.support.GameSession;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.errors.BooleanUtils;

import org.greenrobot.eventbus.ThreadMode;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Habitable;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.RankTable;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingDetailFragment;
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils;
import com.dorrefen.bk.ui.game.alliance.countries.overview.CountriesOverviewFragment;
import com.dorrefen.bk.ui.game.alliance.regions.AllianceMedalsFragment;
import com.dorrefen.bk.ui.game.alliance.regions.RegionsOverviewFragment;
import com.dorrefen.bk.ui.game.alliance.regions.shop.AllianceShopFragment;
import com.dorrefen.bk.ui.game.alliance.sections.AllianceInfoSection;
import com.dorrefen.bk.ui.game.alliance.sections.AllianceMedalsSection;
import com.dorrefen.bk.ui.game.alliance.sections.AllianceRankingsStatisticsSection;
import com.dorrefen.bk.ui.game.alliance.sections.AllianceStrategySection;
import com.dorrefen.bk.ui.game.alliance.sections.RegionActionsSection;
import com.dorrefen.bk.ui.game.alliance.tournaments.TournamentDetailsFragment;
import com.dorrefen.bk.ui.game.castle.map.MenuActions;
import com.dorrefen.bk.ui.game.castle.map.player.ranking.RankingOverviewFragment;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllianceFragment extends SimpleContentFragment<AlliancePresenterContract, AllianceView> implements AllianceView {
  /**
   * Sections collected between clearSections and submitSections, in the order the add methods were
   * called; it is emptied again when the view is destroyed.
   */
  private final List<Section> items = new ArrayList<>();

  private void openRegionShop(int regionId) {
    attachChild(RegionsOverviewFragment.newInstance(regionId));
  }

  private void openCountriesOverview(int regionId) {
    attachChild(CountriesOverviewFragment.newInstance3(regionId));
  }

  private void openRegionsList() {
    attachChild(new AllianceBuildingDetailFragment());
  }

  @Override
  public void addRegionActionsSection(final Session session,
      int regionNumberTop,
      int regionNumberLeft, final int regionId,
      AllianceBuildingUtils.AllianceBuildingData allianceBuilding, RankTable.Rank regionRank,
      RankTable.Rank leftRegionRank,
      int regionCityCount) {
    // The help and teaser callbacks both show an info message for the id they receive, and the
    // ranking callback gets the top region number and city count captured here. The values arrive
    // untyped and are cast to Integer, so a non-Integer value would throw ClassCastException at
    // click time.
    items.add(RegionActionsSection.Factory.createUpgradeSection(session, regionNumberTop, regionNumberLeft,
        allianceBuilding, regionRank, leftRegionRank, regionCityCount,
        () -> openRegionShop(regionId),
        () -> openCountriesOverview(regionId), this::openRegionsList,
        helpId -> showInfoMessage((Integer) helpId),
        teaserId -> showInfoMessage((Integer) teaserId),
        rankingType -> openRankingsForType(regionNumberTop, regionCityCount, (Integer) rankingType))
    );
  }

  @Override
  public String getLogTag() {
    return "AllianceFragment";
  }

  /** The alliance tab's root: the screens it opens go onto the alliance tab's stack. */
  @Override
  public int getTabType() {
    return 3;
  }

  @Override
  public void addOwnBuildingsSection(Player2 player) {
    // Builds the section from the player's alliance invitations; selecting an entry opens
    // ExternalAllianceDetailFragment for the index passed back.
    items.add(OwnBuildingsSection.create(player.getAllianceInvitations(), buildingType1 -> openBuildingsForCountry(buildingType1), StringIds.alliance_invitations));
  }

  private void showErrorText() {
    showSnackbarText(getString(StringIds.world_error));
  }

  @Override
  public void showWorldsDialog(Worlds worlds, Habitable selfHabitable) {
    // Copies the habitat's name, formatted for the given worlds, through AppSettingsOpener, with
    // showErrorText as the callback that shows the world_error snackbar.
    AppSettingsOpener.copy(getContext(), selfHabitable.formatName(worlds), this::showErrorText);
  }

  @Override
  protected AlliancePresenterContract createPresenter() {
    return new AlliancePresenter(getSchedulerProvider());
  }

  /**
   * The fragment is its own AllianceView, so every presenter view call lands directly on the add
   * and show methods of this class.
   */
  @Override
  protected AllianceView createView() { return this; }

  /**
   * Adapts the dialog's click listener shape to a plain Action: the dialog and the button id are
   * ignored.
   */
  private static void runConfirmedAction(Action action, DialogInterface dialog, int which) {
    action.call();
  }

  @Override
  public void onDestroyView() {
    // Empties items before the base teardown, so sections built for the old view, and the
    // callbacks they hold, are not carried into a later view.
    clearSections();
    super.onDestroyView();
  }


  @Override
  public void onStart() {
    super.onStart();
    // Posted on every start, including a return from a child screen or a modal activity.
    EventBus.getDefault().post(new ScreenEnteredEvent());
  }

  @Override
  protected String getTitleFallback() {
    // Uses the alliance name only when the session is connected and the player is in an alliance;
    // every other case falls back to the alliance_title string.
    if (FragmentUtils.isSessionConnected(session)) {
      Player self = session.session.getPlayer();
      if (self.isInAlliance()) {
        return self.getAlliance().getName();
      }
    }
    return ResourceManager.getInstance().getStringFromContext(getContext(), StringIds.alliance_title);
  }

    @Override
    protected boolean subscribesToEvents() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull RankingsChangedEvent event) {
        // Runs on the main thread because it touches contentHelper's section list.
        refreshAllianceRankings();
    }

    /** The world's texts were stored: the rows bound before show their keys (the tournament row's title). */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull DataChangedEvent event) {
        // Removing the sticky event means it is handled once; otherwise EventBus would deliver it
        // again on the next registration.
        EventBus.getDefault().removeStickyEvent(event);
        contentHelper.reset();
    }

    private void refreshAllianceRankings() {
        SectionList adapter = contentHelper.getSectionList();
        if (adapter != null) {
            // Updates whatever section sits at position 1, not one looked up by type, so changing
            // the order of the presenter's add calls changes which section is refreshed. Nothing
            // happens while no section list exists yet.
            Section section = adapter.getSection(1);
            contentHelper.updateSection(section);
        }
    }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEventMainThread(@NonNull MapChangedEvent event) {
        // The presenter field is typed as ViewLifecycle, hence the cast, and it can be null. The
        // sticky event is removed either way, so an event that arrives while there is no presenter
        // is dropped rather than kept for later.
        ViewLifecycle model = presenter;
        if (model != null) {
            ((AlliancePresenterContract) model).onAllianceChanged(event);
        }
    EventBus.getDefault().removeStickyEvent(event);
  }

  @Override
  public int getLayoutId() {
    return 3;
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEventMainThread(@NonNull DataRefreshEvent event) {
    // The sticky event is cleared before reloading, so the reload it triggers is not repeated when
    // the subscriber registers again.
    EventBus.getDefault().removeStickyEvent(event);
    onLoadData();
  }

  @Override
  protected void onLoadData() {
    // Nothing loads unless the session is connected; the presenter then gets the inner session,
    // the GameSession2 singleton and the session's worlds.
    if (FragmentUtils.isSessionConnected(session)) {
        ViewLifecycle model = presenter;
        if (model != null) {
            ((AlliancePresenterContract) model).initialize(
                    session.session,
                    GameSession2.getInstance(),
                    session.worlds);
        }
    }
  }

  @Override
  protected MenuConfig createMenuAction() {
    return new MenuConfig(MenuResources.alliance, this::onMenuItemSelected);
  }

  public boolean onMenuItemSelected(MenuItem menuItem) {
    // Only the refresh item is consumed; returning false lets other handlers see any other item.
    if (menuItem.getItemId() == MenuIds.refresh) {
      refresh();
      return true;
    }
    return false;
  }

    @Override
    public void clearSections() {
        items.clear();
    }

    @Override
    public void submitSections() {
        // items is not cleared here, so a later round of add calls must start with clearSections
        // or the sections appear twice.
        contentHelper.setSections(items.toArray(new Section[0]));
    }

  private void notifyInvitationsRequested() {
        ViewLifecycle model = presenter;
        if (model != null) {
            ((AlliancePresenterContract) model).onLeaveAlliance();
        }
  }

  private void notifyMembersRequested() {
        ViewLifecycle model = presenter;
        if (model != null) {
            ((AlliancePresenterContract) model).onDescriptionPaused();
        }
  }

  @Override
  public void addAllianceHeader(String description, int cellTopOffset, boolean isLeader, boolean allianceLeft2) {
    // The header's four callbacks reach the presenter as onTextUpdated, onRunCommand with the
    // ResultAction, onLeaveAlliance and onDescriptionPaused, in that order of arguments.
    items.add(new EditableDescriptionSection(
        description,
        cellTopOffset,
        isLeader,
        allianceLeft2,
        this::notifyTextUpdated,
        e -> notifyEventSelected((ResultAction) e),
        this::notifyInvitationsRequested,
        this::notifyMembersRequested));
  }

  private void notifyPlayerNameSelected(String description) {
        ViewLifecycle model = presenter;
        if (model != null) {
            ((AlliancePresenterContract) model).onDescriptionChanged(description);
        }
  }

  @Override
  public void addAllianceInfoSection(Player2 player, OwnAlliance ownAlliance,
      ArrayList shareLinks,
      int minSpacing,
      int maxSpacing, boolean enabled) {
    // HighlightedHabitats is only built when a session exists; otherwise the section receives
    // null. Copied link text goes to the presenter's onNameChanged, and each info cell's click
    // comes from the map built by buildInfoCellActions.
    items.add(
        new AllianceInfoSection(player, ownAlliance, shareLinks, minSpacing, maxSpacing, enabled,
            session != null ? new HighlightedHabitats(session.session) : null,
            (a, al) -> highlightAllianceAndCall((Action) a, (Alliance) al),
            this::requestRefresh,
            n -> notifyLinkCopied((String) n),
            buildInfoCellActions(ownAlliance)));
  }

  /**
   * With no session, neither the highlight nor the action runs, so the caller's action is silently
   * skipped.
   */
  private void highlightAllianceAndCall(Action action, Alliance alliance) {
    GameSession current = session;
    if (current != null) {
      new HighlightedHabitats(current.session).highlightAlliance(alliance.getId());
      action.call();
    }
  }

  @Override
  public void addBuildingsSection(Player2 player) {
    // Same selection path as the invitations section, but fed from the player's alliance
    // applications.
    items.add(OwnBuildingsSection.create(player.getAllianceApplications(), buildingType1 -> openBuildingsForCountry(buildingType1), StringIds.alliance_applications));
  }

  private void openBuildingsForCountry(int cellIndex) {
    ExternalAllianceDetailFragment externalAllianceDetailFragment =
        ExternalAllianceDetailFragment.newInstance(
            cellIndex);
    attachChild(externalAllianceDetailFragment);
  }

  private Map<AllianceInfoSection.CellType, Action> buildInfoCellActions(Alliance alliance2) {
    // NAME goes to the presenter's onAllianceUpdated, ALLIANCE_RANK opens the ranking overview
    // from the alliance's points, RANKINGS and MEMBERS attach fragments for the alliance id,
    // STATISTICS starts a modal, and both copy cells go to the presenter's onMenuAction.
    Map<AllianceInfoSection.CellType, Action> cellActions = new HashMap<>(6);
    cellActions.put(AllianceInfoSection.CellType.NAME, () -> notifyMemberSelected(alliance2));
    cellActions.put(AllianceInfoSection.CellType.ALLIANCE_RANK, () -> openAllianceInfoRankings(alliance2));
    cellActions.put(AllianceInfoSection.CellType.RANKINGS, () -> openTournamentRankings(alliance2));
    cellActions.put(AllianceInfoSection.CellType.STATISTICS, () -> openStatisticsSection(alliance2));
    cellActions.put(AllianceInfoSection.CellType.MEMBERS, () -> openMembers(alliance2));
    cellActions.put(AllianceInfoSection.CellType.COPY_ALLIANCE_LINK, this::copyAllianceLink);
    cellActions.put(AllianceInfoSection.CellType.COPY_PLAYER_LINK, this::copyPlayerLink);

    return cellActions;
  }

  private void openAllianceInfoRankings(Alliance alliance2) {
    openAllianceRankingOverview(alliance2);
  }
  private void openTournamentRankings(Alliance alliance2) { attachChild(PlayerRankingsFragment.forAlliance(alliance2.getId())); }
  private void openMembers(Alliance alliance2) { attachChild(AllianceMembersFragment.newInstance(alliance2.getId())); }
  private void notifyMemberSelected(Alliance alliance2) {
        ViewLifecycle model = presenter;
        if (model != null) {
            ((AlliancePresenterContract) model).onAllianceUpdated(alliance2);
        }
  }
  private void copyAllianceLink() { notifyMenuAction(MenuActions.COPY_ALLIANCE_LINK); }
  private void copyPlayerLink() { notifyMenuAction(MenuActions.COPY_PLAYER_LINK); }
  private void notifyMenuAction(MenuActions action) {
        ViewLifecycle model = presenter;
        if (model != null) {
            ((AlliancePresenterContract) model).onMenuAction(action);
        }
  }
  private void notifyLinkCopied(String playerName) {
        ViewLifecycle model = presenter;
        if (model != null) {
            ((AlliancePresenterContract) model).onNameChanged(playerName);
        }
  }
  private void openStatisticsSection(Alliance alliance2) {
    openAllianceStatistics(alliance2);
  }

  private void openAllianceStatistics(Alliance alliance2) {
    Bundle args = new Bundle();
    args.putInt("alliance_id", alliance2.getId());
    // Statistics open in a separate ModalActivity, carrying only the alliance id under
    // "alliance_id", instead of being attached to this tab.
    startActivity(ModalActivity.IntentBuilder.from(this).withArguments(args).build(StatisticsFragment.class));
  }

  @Override
  public void addMedalsSection(int medals) {
    items.add(AllianceMedalsSection.Companion.createSection(medals, buildMedalsCellActions(),
        this::openHelpMedals,
        this::openHelpMedalsShop));
  }

  private void openMedalsSection() {
    attachChild(new AllianceMedalsFragment());
  }

  private void openMedalsShop() {
    attachChild(new AllianceShopFragment());
  }

  private Map<AllianceMedalsSection.CellType, Action> buildMedalsCellActions() {
    Map<AllianceMedalsSection.CellType, Action> cellActions = new HashMap<>();
    cellActions.put(AllianceMedalsSection.CellType.MEDALS, this::openMedalsSection);
    // The shop cell gets an action only while featureAllianceShop is set; without it, the map
    // holds only the MEDALS entry.
    if (GameSession2.getInstance().getDefaultValues().featureAllianceShop) {
      cellActions.put(AllianceMedalsSection.CellType.MEDALS_SHOP, this::openMedalsShop);
    }
    return cellActions;
  }

  @Override
  public void addMembersListSection(OwnAlliance alliance2) {
    items.add(new AllianceRecruitingSection(alliance2, i -> onStrategyCellSelected((Integer) i)));
  }

  private void onStrategyCellSelected(int cellIndex) {
    // Cell 0 opens AllianceInvitationsFragment with 1 and cell 1 opens it with 2; any other index
    // throws DumbDeveloperException at click time.
    switch (cellIndex) {
      case 0:
        openRankingsPage();
        break;
      case 1:
        openRankingRegions();
        break;
      default:
        throw new DumbDeveloperException("Not available cellIndex " + cellIndex);
    }
  }

  private void openRankingRegions() {
    attachChild(AllianceInvitationsFragment.newInstance8(2));
  }

  private void openRankingsPage() {
    attachChild(AllianceInvitationsFragment.newInstance8(1));
  }

  @Override
  public void addCastleSection(Player2 player, int cellIndex) {
    // Both cancel callbacks go through a confirmation dialog before anything reaches the
    // presenter.
    items.add(new CastleSection(player,
        () -> confirmCastleCancel(cellIndex),
        this::confirmDefenseCancel));
  }

  private void confirmCastleCancel(int cellIndex) {
    // The count passed to addCastleSection is captured here and sent to the presenter's
    // onRankChanged only after the user confirms.
    confirmAction(() -> notifyCellSelected(cellIndex), StringIds.cancel_castle_reservation_title, StringIds.cancel_castle_reservation_message);
  }

  private void confirmDefenseCancel() {
    // After confirmation this ends in the presenter's onRequestJoin.
    confirmAction(this::notifyDataChanged, StringIds.cancel_defense_request_title, StringIds.cancel_defense_request_message);
  }

  private void confirmAction(Action action, int titleResId, int textResId) {
    // Without an attached activity no dialog is shown, and the action never runs. The neutral
    // button is given only a label, so cancelling runs nothing.
    if (getActivity() != null) {
        new AlertDialogFactory.Builder()
                .setTitleResId(titleResId)
                .setMessageResId(textResId)
                .setPositiveButton(
                        StringIds.confirm,
                        (dialog, id) -> runConfirmedAction(action, dialog, id))
                .setNeutralButtonResId(StringIds.cancel)
                .create(getActivity())
                .show();
    }
  }

  private void notifyCellSelected(int name2) {
        ViewLifecycle model = presenter;
        if (model != null) {
            ((AlliancePresenterContract) model).onRankChanged(name2);
        }
  }

  private void notifyDataChanged() {
        ViewLifecycle model = presenter;
        if (model != null) {
            ((AlliancePresenterContract) model).onRequestJoin();
        }
  }

  @Override
  public void addStrategySection(Session session,
      OwnAlliance alliance2,
      DranoNixHelper.DranoNixInfo info) {
    // Besides the cell actions, the section receives the number of diplomacy entries and two help
    // callbacks that show fixed info messages.
    items.add(new AllianceStrategySection(session, alliance2, info,
        buildStrategyCellActions(),
        alliance2.getDiplomacy().size(),
        this::openHelpTournaments,
        this::openHelpStrategy));
  }

  private void openHelpTournaments() {
    showInfoMessage(20);
  }

  private void openHelpStrategy() {
    showInfoMessage(1434);
  }

  private Map<AllianceStrategySection.AllianceStrategyCellType, Action> buildStrategyCellActions() {
    DefaultValues defaults = GameSession2.getInstance().getDefaultValues();
    // The map size is a capacity hint that grows with the two feature flags. The reservation,
    // defense and diplomacy cells are always mapped, while the tournament and banner cells are
    // mapped only when their flags are set.
    Map<AllianceStrategySection.AllianceStrategyCellType, Action> cellActions = new HashMap<>(
        BooleanUtils.toInt(defaults.featureAllianceTournaments) + 4 + BooleanUtils.toInt(defaults.featureDranoNix));

    if (defaults.featureAllianceTournaments) {
      cellActions.put(AllianceStrategySection.AllianceStrategyCellType.CELL_TOURNAMENT, this::openTournaments);
    }
    if (defaults.featureDranoNix) {
      cellActions.put(AllianceStrategySection.AllianceStrategyCellType.CELL_ALLIANCE_BANNER, this::openDranoNix);
    }
    cellActions
        .put(AllianceStrategySection.AllianceStrategyCellType.CELL_CASTLE_RESERVATIONS, this::openCastleReservations);
    cellActions.put(AllianceStrategySection.AllianceStrategyCellType.CELL_DEFENSE_REQUESTS, this::openDefenseRequests);
    cellActions.put(AllianceStrategySection.AllianceStrategyCellType.CELL_DIPLOMACY, this::openDiplomacy);

    return cellActions;
  }

  private void openTournaments() {
    attachChild(TournamentDetailsFragment.Companion.create());
  }

  private void openDranoNix() {
    attachChild(new DranoNixFragment());
  }

  private void openCastleReservations() {
    attachChild(new CastleReservationsFragment());
  }

  private void openDefenseRequests() {
    attachChild(EffortsFragment.newInstance());
  }

  private void openDiplomacy() {
    attachChild(new AllianceDiplomacyFragment());
  }

  private void openHelpMedals() {
    showInfoMessage(1432);
  }

  private void openHelpMedalsShop() {
    showInfoMessage(1437);
  }

  @Override
  public void addInvitationsSection() {
    // The click dereferences session without a check, so it needs a session when the cell is
    // tapped.
    items.add(new AllianceRankingSection(this::openTournamentLinks));
  }

  private void openTournamentLinks() {
    attachChild(PlayerRankingsFragment.newInstance(session.session.getPlayer().getId()));
  }

  @Override
  public void addRankingsStatisticsSection(OwnAlliance alliance2) {
    // The section reports the cell type untyped, so it is cast back to CellType here.
    items.add(new AllianceRankingsStatisticsSection(alliance2,
        type -> openRankingCell(alliance2, (AllianceRankingsStatisticsSection.CellType) type)));
  }

  @Override
  public void addRegionSection(int regionId) {
    // Text from this section reaches the presenter's onDescriptionChanged.
    items.add(new AllianceCreateSection(regionId, this::notifyPlayerNameSelected));
  }

  @Override
  public void showNoAllianceMessage() {
    showSnackbarText(getString(StringIds.no_alliance_message));
  }

  @Override
  public void openCountryInfo(int regionNumber) {
    // The argument is used as a string resource id for the snackbar.
    showSnackbarResId(regionNumber);
  }

  private void openRankingCell(OwnAlliance alliance2, AllianceRankingsStatisticsSection.CellType cellType) {
    // Only three cell types do anything; any other type falls to the empty default and does
    // nothing.
    switch (cellType) {
      case RANKINGS:
        openRankingsFor(alliance2.getId());
        break;
      case TOURNAMENT_PLACEMENTS:
        openTournamentPlacements(alliance2);
        break;
      case STATISTICS:
        openAllianceStatistics(alliance2);
        break;
      default:
    }
  }

    private void openRankingsFor(int id) {
        attachChild(PlayerRankingsFragment.forAlliance(id));
    }

  private void openTournamentPlacements(Alliance alliance2) {
    // Sized for its single "alliance_id" entry.
    Bundle arguments = new Bundle(1);
    arguments.putInt("alliance_id", alliance2.getId());
    startActivity(ModalActivity.IntentBuilder.from(this).withArguments(arguments).build(TournamentPlacementsFragment.class));
  }

  private void openRankingsForType(int regionNumberTop, int regionCityCount, Integer rankingType) {
    // ranking type 3 is opened with the top region number, all others with the city count
    int regionNumber =
      rankingType != 3
        ? regionCityCount
        : regionNumberTop;

    // For example, rankingType 2 with top 5 and count 40 opens the overview with 40, while
    // rankingType 3 opens it with 5. A null rankingType would throw when unboxed in the comparison
    // above.
    openRankingOverview(rankingType, regionNumber);
  }

  private void openAllianceRankingOverview(Alliance alliance) {
    // The overview is opened from the alliance's points alone, as a modal activity.
    Bundle arguments = RankingOverviewFragment.createPointsBundle(alliance.getPoints());
    startActivity(ModalActivity.IntentBuilder.from(this).withArguments(arguments).build(RankingOverviewFragment.class));
  }

  private void openRankingOverview(int rankingType, int regionNumber) {
    Bundle arguments = RankingOverviewFragment.createScreenBundle(rankingType, regionNumber);
    startActivity(ModalActivity.IntentBuilder.from(this).withArguments(arguments).build(RankingOverviewFragment.class));
  }

  private void notifyTextUpdated() {
        ViewLifecycle model = presenter;
        if (model != null) {
            ((AlliancePresenterContract) model).onTextUpdated();
        }
  }


  private void requestRefresh() {
        ViewLifecycle model = presenter;
        if (model != null) {
            ((AlliancePresenterContract) model).onRefresh();
        }
  }

    /**
     * Receives the ResultAction from the header section and passes it on unchanged.
     */
    private void notifyEventSelected(ResultAction command) {
        ViewLifecycle model = presenter;
        if (model != null) {
            ((AlliancePresenterContract) model).onRunCommand(command);
        }
    }
}
