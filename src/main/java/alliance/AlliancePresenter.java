/*
 * Drives the alliance screen. initialize captures the player, session, defaults, game state and
 * worlds, then renders, after building data loads if that feature is on. renderAlliance rebuilds
 * the attached AllianceView's section list from the player's alliance state. User events from the
 * contract go to actionRunner with the stored RxNetHandlerFactory, and their completions post
 * EventBus events and render again. The view is attached through attachObserver and cleared in
 * onDestroyView, after which renders return early.
 */
package alliance;

import android.util.Pair;

import app.dranonix.DranoNixHelper;
import app.callback2.Action;
import app.callback2.ResultAction;
import app.combined.CombinedAllianceModel;
import io.reactivex.disposables.CompositeDisposable;
import app.errors.ClipboardHistory;
import app.errors.SchedulerProvider;
import org.greenrobot.eventbus.EventBus;
import events.AllianceChangedEvent;
import events.MapChangedEvent;
import events.TournamentChangedEvent;
import app.log.Logger;
import app.model.collections.GameModel;
import app.net.parse.RxNetHandlerFactory;
import rxutil.DisposableUtils;
import app.support.DrawableIds;
import app.support.StringIds;
import mvp.MvpView;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.RankTable;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingUtils;
import com.dorrefen.bk.ui.game.castle.map.MenuActions;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.AlliancePermission;
import com.dorrefen.bk.view.BkValuesView;

import game.text.StringUtils;

import java.util.ArrayList;

class AlliancePresenter
  implements AlliancePresenterContract
{
  /**
   * The session's player, read by every render; it is set in initialize, so no render may run
   * before that.
   */
  private Player2 player;
  private final SchedulerProvider schedulers;
  /**
   * The Session passed to initialize; the region-actions and strategy sections are added only when
   * it is set.
   */
  private Session alliance;
  private AllianceView view;
  private final AllianceActionRunner actionRunner = new AllianceRequests();
  /**
   * Set only by onResult; each request and the CombinedAllianceModel built in initialize use
   * whatever value it holds at that moment, so onResult must come first.
   */
  private RxNetHandlerFactory worlds;
  /**
   * Active alliance buff info found in initialize and handed to the strategy section.
   */
  private DranoNixHelper.DranoNixInfo bannerInfo;
  private GameModel model;
  private Worlds worldsList;
  
  AlliancePresenter(SchedulerProvider schedulers) {
    this.schedulers = schedulers;
  }

  @Override
  public void onTextUpdated() {
    // The first clipboard history entry, if any, is rendered as the description in place of the
    // alliance's own, with compactInfo set.
    String lastMessage = ArrayUtils.firstOrNull(ClipboardHistory.getEntries());
    if (lastMessage != null) {
      renderAlliance(lastMessage, false, true, false);
    }
  }
  
  /**
   * ownedRegionCount is the length of the owned-regions array, captured in initialize and not
   * refreshed by later renders.
   */
  private DefaultValues defaults; private int ownedRegionCount = 0;
  /**
   * Stays null until building data loads, and it is loaded only when
   * featureEventBuildingTreasuryLevel is on.
   */
  private AllianceBuildingUtils.AllianceBuildingData buildingData = null;
  private CombinedAllianceModel combinedModel;
  /**
   * Recreated on each initialize after the old one is disposed, and disposed again in
   * onDestroyView.
   */
  private CompositeDisposable disposables;

  @Override
  public void onAllianceUpdated(Alliance alliance) {
    if (this.combinedModel != null) {
      this.combinedModel.update(alliance);
    }
  }


  @Override
  public void onDestroyView() {
    // Cancels any pending building-data load before dropping the view and releasing the combined
    // model; renders then return early until a view is attached again.
    DisposableUtils.dispose(this.disposables);
    this.view = null;
    if (this.combinedModel != null) {
      this.combinedModel.release();
      this.combinedModel = null;
    } 
  }

  @Override
  public void onLeaveAlliance() {
    if (this.view != null) {
      // Runs only with a view attached. The copy then runs onLeaveConfirmed, whose snackbar
      // says that the description was copied.
      ClipboardHistory.addEntry(this.player.getAlliance().getDescription(), () -> onLeaveConfirmed());
    }
  }
  
  @Override
  public void onRefresh() {
    renderAllianceWithDefaults(false, true, false);
  }

  @Override
  public void attachObserver(MvpView view) {
    setView((AllianceView)view);
  }
  
  public void setView(AllianceView view) {
    this.view = view;
  }
  
  private void refreshAfterDescriptionChange() {
    EventBus.getDefault().post(new AllianceChangedEvent());
    renderAllianceWithDefaults(false, false, true);
  }
  
  @Override
  public void onAllianceChanged(MapChangedEvent event) {
    renderAllianceWithDefaults(false, false, false);
  }
  
  private void onLeaveConfirmed() {
    this.view.showNoAllianceMessage();
  }
  
  private void onAllianceJoined() {
    EventBus.getDefault().post(new AllianceChangedEvent());
    renderAllianceWithDefaults(false, false, true);
  }
  
  @Override
  public void initialize(Session alliance, GameSession2 session, Worlds worlds) {
    // Disposing before re-creating lets initialize run again without leaving an earlier
    // subscription active.
    DisposableUtils.dispose(this.disposables);
    this.disposables = new CompositeDisposable();
    this.player = alliance.getPlayer();
    this.alliance = alliance;
    this.defaults = session.getDefaultValues();
    this.model = session.getGameState();
    this.worldsList = worlds;
    this.ownedRegionCount = this.player.getAlliance().getOwnedRegions().length;
    this.bannerInfo = DranoNixHelper.findActiveBuffInfo(session.getGameState().allianceBuffs, alliance.getDatabase().getAllianceModifiers());
    // Releases the model from an earlier initialize before replacing it.
    if (this.combinedModel != null) {
      this.combinedModel.release();
    }
    this.combinedModel = new CombinedAllianceModel(this.defaults, alliance, this.worlds, this.view);
    // With the treasury feature on, the first render waits for building data; if that load fails,
    // logError reports it and this path does not render.
    if (this.defaults.featureEventBuildingTreasuryLevel) {
      loadBuildingUtils();
    } else {
      renderAllianceWithDefaults(false, false, false);
    } 
  }
  
  private void loadBuildingUtils() {
    // Clears earlier subscriptions so only the newest load can deliver data.
    DisposableUtils.clear(this.disposables);
    this.disposables.add(
        AllianceBuildingUtils.getAllianceBuildingData(this.alliance, this.model, this.schedulers).observeOn(this.schedulers.getFirstWidget())
        .subscribe(data -> setBuildingUtils(data), error -> logError(error)));
  }
  
  private void setBuildingUtils(AllianceBuildingUtils.AllianceBuildingData data) {
    this.buildingData = data;
    renderAllianceWithDefaults(false, false, false);
  }
  
  @Override
  public void onDescriptionPaused() {
    renderAllianceWithDefaults(true, false, false);
  }

  @Override
  public void onDescriptionChanged(String text) {
    // Blank text sends no request and shows the empty-input message; otherwise the request runs
    // and its completion posts AllianceChangedEvent and renders with refreshHeader.
    if (!StringUtils.isBlank(text)) {
      this.actionRunner.executeForPlayer(this.worlds, this.player, text, () -> refreshAfterDescriptionChange());
    } else if (this.view != null) {
      this.view.openCountryInfo(StringIds.empty_input);
    } 
  }
  
  @Override
  public void onRankChanged(int rank) {
    this.actionRunner.executeWithIndex(this.worlds, rank, () -> onAllianceJoined());
  }

  private void reloadAfterAction() {
    renderAllianceWithDefaults(false, false, true);
  }
  
  private void logError(Throwable error) {
    // The view is told only when it is attached and the error is non-null; the log call runs in
    // every case.
    if (this.view != null && error != null) {
      this.view.onFailure(error);
    }
    Logger.tag("AlliancePresenter").error(error);
  }
  
  @Override
  public void onMenuAction(MenuActions action) {
    // Needs both a view and the worlds list from initialize; actions other than the two copy-link
    // ones are ignored.
    if (this.view != null && this.worldsList != null) {
      if (action == MenuActions.COPY_ALLIANCE_LINK) {
        this.view.showWorldsDialog(this.worldsList, this.player.getAlliance());
      } else if (action == MenuActions.COPY_PLAYER_LINK) {
        this.view.showWorldsDialog(this.worldsList, this.player);
      } 
    }
  }
  
  private void renderAllianceWithDefaults(boolean showEmptyOnNoData, boolean compactInfo, boolean refreshHeader) {
    // Uses the alliance's stored description; onTextUpdated calls renderAlliance directly to pass
    // a clipboard entry instead.
    renderAlliance(this.player.getAlliance().getDescription(), showEmptyOnNoData, compactInfo, refreshHeader);
  }
  
  private void renderAlliance(String description, boolean showEmptyOnNoData, boolean compactInfo, boolean refreshHeader) {
    // Returns before touching sections when no view is attached, so callbacks arriving after
    // onDestroyView do nothing.
    if (this.view == null)
      return; 
    // Diplomacy controls need both the diplomatic-relations permission and current membership.
    boolean diplomacy = (AlliancePermission.PERMISSION_DIPLOMATIC_RELATIONS.grants(this.player.getAlliancePermission()) && this.player.isInAlliance());
    // 0 while defaults are not yet set.
    int maxDescriptionLength = (this.defaults != null) ? this.defaults.allianceDescriptionTextLength : 0;
    // Name length bounds come from the GameSession2 singleton, not from the defaults captured in
    // initialize.
    int nameMin = GameSession2.getInstance().getDefaultValues().allianceNameLengthMin;
    int nameMax = GameSession2.getInstance().getDefaultValues().allianceNameLengthMax;
    // Sections are cleared first and submitted at the end, so each render replaces the whole list
    // instead of adding to it.
    this.view.clearSections();
    
    if (this.player.isInAlliance()) {
      OwnAlliance ownAlliance = this.player.getAlliance2();
      // Clamped at zero: 5 earned and 7 spent medals gives 0, not -2.
      int medalCount = Math.max(0, this.player.getAllianceMedalCount() - this.player.getSpentAllianceMedalCount());
      int memberOfWorldCount = this.player.getAlliance().getRegionCountries().length;
      int allianceId = ownAlliance.getId();
      this.view.addAllianceInfoSection(this.player, ownAlliance, buildAllianceValues(ownAlliance, this.defaults), nameMin, nameMax, showEmptyOnNoData);
      if (this.defaults.featurePlayerAllianceProfileRedesign) {
        this.view.addRankingsStatisticsSection(ownAlliance);
      }
      this.view.addAllianceHeader(description, maxDescriptionLength, diplomacy, compactInfo);
      if (this.alliance != null) {
        RankTable.Rank allianceRank = ownAlliance.getRegionRanking();
        Pair<RankTable.Rank, Integer> worldRanking = ownAlliance.getCountryRanking(this.alliance.getDatabase());
        // A null ranking pair yields a null world rank and 0 points.
        RankTable.Rank worldRank = (worldRanking != null) ? worldRanking.first : null;
        int worldPoints = (worldRanking != null) ? worldRanking.second : 0;
        this.view.addRegionActionsSection(this.alliance, this.ownedRegionCount, memberOfWorldCount, allianceId, this.buildingData, allianceRank, worldRank, worldPoints);
      } 
      this.view.addMedalsSection(medalCount);
      if (this.alliance != null) {
        this.view.addStrategySection(this.alliance, ownAlliance, this.bannerInfo);
      }
      this.view.addMembersListSection(ownAlliance);
      this.view.addCastleSection(this.player, allianceId);
    } else {
      // Players outside an alliance get only the invitations and region sections before the shared
      // building sections.
      this.view.addInvitationsSection();
      this.view.addRegionSection(nameMax);
    } 
    
    // Both building sections are added whether or not the player is in an alliance.
    this.view.addBuildingsSection(this.player);
    
    this.view.addOwnBuildingsSection(this.player);
    this.view.submitSections();
    // Only the description, rank, name and request-join completions pass refreshHeader, so only
    // they call showEmptyState after submitting.
    if (refreshHeader) {
      this.view.showEmptyState();
    }
  }
  
  /**
   * Adds one value item for each habitat type with a positive count; castles need only the count,
   * while the other three also need their feature flag. With 3 castles, 0 fortresses and 2 cities
   * with featureCity on, the list has two items.
   */
  private ArrayList buildAllianceValues(OwnAlliance alliance, DefaultValues defaults) {
    ArrayList<BkValuesView.ValueItem> values = new ArrayList<>();
    int castleCount = alliance.getHabitatCount(PublicHabitat.Type.PublicType.CASTLE);
    if (castleCount > 0) {
      values.add(new BkValuesView.ValueItem()
          .setNameRes(StringIds.castles)
          .setIcon2(DrawableIds.icon_castle)
          .setTextResAlt(castleCount)
          .setTooltipRes(StringIds.castles));
    }
    
    int fortressCount = alliance.getHabitatCount(PublicHabitat.Type.PublicType.FORTRESS);
    if (defaults.featureFortress && fortressCount > 0) {
      values.add(new BkValuesView.ValueItem()
          .setNameRes(StringIds.fortresses)
          .setIcon2(DrawableIds.icon_fortress)
          .setTextResAlt(fortressCount)
          .setTooltipRes(StringIds.fortresses));
    } 
    int cityCount = alliance.getHabitatCount(PublicHabitat.Type.PublicType.CITY);
    if (defaults.featureCity && cityCount > 0) {
      values.add(new BkValuesView.ValueItem()
          .setNameRes(StringIds.cities)
          .setIcon2(DrawableIds.icon_city)
          .setTextResAlt(cityCount)
          .setTooltipRes(StringIds.cities));
    } 
    int metropolisCount = alliance.getHabitatCount(PublicHabitat.Type.PublicType.METROPOLIS);
    if (defaults.featureMetropolis && metropolisCount > 0) {
      values.add(new BkValuesView.ValueItem()
          .setNameRes(StringIds.metropolises)
          .setIcon2(DrawableIds.icon_metropolis)
          .setTextResAlt(metropolisCount)
          .setTooltipRes(StringIds.metropolises));
    } 
    return values;
  }
  
  @Override
  public void onNameChanged(String text) {
    if (!StringUtils.isBlank(text)) {
      this.actionRunner.executeWithText(this.worlds, text, () -> reloadAfterAction());
    }
  }

  @Override
  public void onRequestJoin() {
    this.actionRunner.executeAction(this.worlds, () -> refreshAfterChange());
  }

  @Override
  public void onRunCommand(ResultAction cmd) {
    // The command's result is read as a String; blank text skips the request and runs the
    // completion directly, so the sticky event and the render still happen.
    String text = (String)cmd.call();
    Action whenCompleted = () -> onAllianceLeft();
    if (!StringUtils.isBlank(text)) {
      this.actionRunner.executeWithConfirmation(this.worlds, text, whenCompleted);
    } else {
      whenCompleted.call();
    } 
  }
  
  private void onAllianceLeft() {
    // Sticky posting keeps the event for subscribers that register later.
    EventBus.getDefault().postSticky(new TournamentChangedEvent());
    renderAllianceWithDefaults(false, false, false);
  }
  
  private void refreshAfterChange() {
    EventBus.getDefault().post(new AllianceChangedEvent());
    renderAllianceWithDefaults(false, false, true);
  }

  @Override
  public void onResult(RxNetHandlerFactory worlds) {
    // Must be called before initialize and before any request if they are to get this factory.
    this.worlds = worlds;
  }
}
