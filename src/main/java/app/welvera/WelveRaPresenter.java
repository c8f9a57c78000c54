/*
 * Drives the bridge detail screen. It keeps one WelveRaTarget model, sends requests through
 * WelveRaApi, and redraws through refreshView after every response or local change. initialize
 * reads the habitat from the session database, loading it first when it is missing, and then
 * loadBridgeData fetches the bridge, whose responses update the model before refreshView runs. The
 * request handler arrives through onResult and the view through attachObserver, and refreshView
 * does nothing until both the view and the session exist. onDestroyView drops the view and resets
 * the model.
 */
package app.welvera;

import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import app.callback2.Action;
import app.attack.CountryBenefitHelper;
import settings.AppSettingsOpener;
import app.log.Logger;
import app.net.parse.RxNetHandlerFactory;
import app.model.collections.GameModel;
import app.support.StringIds;
import mvp.MvpView;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.GameSession;
import com.dorrefen.bk.model.HeroState;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.Worlds;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.BkRegionInfo;
import com.dorrefen.bk.model.server.BkServerWelveRa;
import com.dorrefen.bk.model.server.BkServerWelveRaEntry;
import com.dorrefen.bk.model.server.BkWelveRaInfo;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.ui.game.castle.map.MenuActions;
import com.dorrefen.bk.ui.main.heroes.details.LordSkillState;
import com.dorrefen.common.model.BkDeviceDate;

import game.modifiers.HeroSelections;

import java.util.List;
import java.util.concurrent.TimeUnit;

import regions.RegionViewModel;

public class WelveRaPresenter
    implements WelveRaScreen {

  /**
   * This one instance is also handed to the view by showOwnHabitat, showComment, showRoundCounts
   * and showRounds, so the view reads live model state.
   */
  private final WelveRaTarget bridgeModel = new WelveRaTarget();
  private final Handler handler = new Handler();
  /**
   * The field is package-visible and not final, so another WelveRaApi can be assigned before any
   * request is sent.
   */
  WelveRaApi api = new WelveRaNetworkApi();
  private PublicHabitat habitat;
  /**
   * Holds the date the user picked. When it is null, getSelectedDate falls back to the server's
   * custom start date, and a successful submit clears it.
   */
  private BkDeviceDate customDate;
  private GameSession session;
  private GameModel heroData;
  private RegionViewModel regionInfo;
  private RxNetHandlerFactory serverContext;
  private int habitatId;
  private int visibleCount;
  /**
   * pageSize is set once in initialize from the defaults; visibleCount starts equal to it and is
   * recomputed by setPageCount.
   */
  private int pageSize;
  /**
   * Set by a failed load and passed to showRounds; only initialize clears it.
   */
  private boolean hasError;
  private WelveRaDetailsView detailsView;
  private Worlds worlds;

  /**
   * The fallback order is the picked date, then the server custom start date, then the model's
   * next battle date, then the habitat's own next battle date.
   */
  private BkDeviceDate resolveDate() {
    BkDeviceDate date = getSelectedDate();
    return date == null ? bridgeModel.getStartDate() : date;
  }

  private void loadBridgeData() {
    updatePlayerState();
    updateHabitatAccess();
    // The habitat must be set before the request, so that the refreshView run by either callback
    // finds a target instead of loading again.
    bridgeModel.setHabitat(habitat);
    // The key is null when the player owns the habitat, which matches the contract noted on
    // updateBridge.
    api.updateBridge(
        serverContext,
        habitatId,
        getBridgeKey(),
        o -> onBridgeLoaded((BkServerWelveRa)o),
        e -> onLoadFailed((Throwable)e)
    );
  }

  private void showCompletion() {
    if (detailsView != null) {
      detailsView.showMessage(StringIds.rf);
    }
  }

  private void onLoadFailed(Throwable error) {
    hasError = true;
    refreshView();
    if (detailsView != null) {
      detailsView.onFailure(error);
    }
  }

  private void applyRoundUpdate(BkServerWelveRa result) {
    if (result != null && bridgeModel.getBattleRounds() != null) {
      List <BkServerWelveRaEntry> entries = result.getBridges();
      // Entries are matched to rounds by index. For example, with three entries and rounds keyed 0
      // and 1, entry 2 finds no round and is skipped.
      for (int i = 0; i < entries.size(); i++) {
        WelveRaBattleRound round =
            (WelveRaBattleRound) bridgeModel.getBattleRounds().get(i);
        BkServerWelveRaEntry entry =
            entries.get(i);
        if (round != null && entry != null) {
          round.setStatus(entry.state);
          round.setIdentifier(entry.identifier);
          round.setDate(entry.battleDate);
        }
      }
    }
    // The view redraws even when the result or the rounds are null.
    refreshView();
  }

  private void loadHabitatAndOpen() {
    // Without a session this returns quietly and the view stays open.
    if (this.session == null) return;
    // The habitat is read again because loadBridge should have filled the database. If it is still
    // missing, the screen closes.
    habitat = this.session.getDatabase().getPublicHabitat(habitatId);

    if (habitat == null) {
      Logger.tag("WelveRaPresenter")
          .d(
              WelveRaPresenter.class.getName(),
              "Failed to open support bridge: can't get habitat information! "
                  + "The Habitat id is:" + habitatId
          );
      if (detailsView != null) detailsView.close();
    } else {
      loadBridgeData();
    }
  }

  private void onBridgeLoaded(BkServerWelveRa data) {
    if (data != null) bridgeModel.update(data);
    refreshView();
  }

  private void onBridgeCreated(BkServerWelveRa data) {
    bridgeModel.setKey(data.key);
    bridgeModel.setPublished(true);
    bridgeModel.setCopied(false);
    refreshView();
  }

  private BkDeviceDate getMaxManualDate() {
    if (bridgeModel.getInfo().getNextBattleDate() != null) {
      int maxDays = GameSession2.getInstance()
          .getDefaultValues()
          .maxManualWelveRaTimeDays;
      // The limit is the next battle plus the configured number of days; for example, 3 days adds
      // 259,200,000 ms.
      long maxTime = bridgeModel.getInfo().getNextBattleDate().getTime()
          + TimeUnit.DAYS.toMillis(maxDays);
      return BkDeviceDate.fromMillis(maxTime);
    }
    return null;
  }

  private void onBridgeSubmitted(
      BkServerWelveRa data,
      Action onComplete
  ) {
    // A null result leaves the model and the picked date unchanged and never runs onComplete.
    if (data != null) {
      bridgeModel.update(data);
      // Clearing the picked date makes later date lookups use the start date the server just
      // stored.
      customDate = null;
      refreshView();
      onComplete.call();
    }
  }

  private void onUnpublished() {
    bridgeModel.setPublished(false);
    refreshView();
  }

  private void updatePlayerState() {
    if (detailsView != null && session != null) {
      detailsView.setPlayerConnected(canEditHabitat());
    }
  }

  private void requestRefresh() {
    if (serverContext != null) {
      GameSession.sendRequestWithoutData(
          session,
          serverContext,
          this::refreshView
      );
    }
  }

  private void updateHabitatAccess() {
    if (detailsView == null || habitat == null) return;
    GameSession s = this.session;
    if (s != null && s.isConnected()) {
      detailsView.setCanManage(s.getPlayer().containsHabitat(habitat));
    }
  }

  private void updateRegionInfo() {
    PublicHabitat target = bridgeModel.getHabitat();
    GameSession s = this.session;
    if (s == null) return;

    // Without a habitat the region id is -1 for the search below.
    int targetRegion = target != null ? target.getRegionId() : -1;
    BkRegionInfo regionData = null;
    for (BkRegionInfo loop : s.getDatabase().getRegionInfos()) {
      if (loop.getId() == targetRegion) {
        regionData = loop;
        break;
      }
    }
    Player2 player = s.getPlayer();
    // When no region matches, regionInfo keeps its earlier value and is not cleared.
    if (regionData != null) {
      regionInfo = new RegionViewModel(
          player,
          s.getDatabase(),
          null,
          targetRegion,
          regionData,
          null,
          player.getAlliance2().getId(),
          player.getAlliance2().getId()
      );
    }
  }

  @Override
  public void setPageCount(int count) {
    // For example, pageSize 20 and count 40 make 60 rounds visible.
    visibleCount = pageSize + count;
    refreshView();
  }

  @Override
  public void updateComment(BkWelveRaInfo info) {
    // Only the comment fields of the shared info change; the dates it holds stay as they were.
    WelveRaTarget.CommentInfo box = bridgeModel.getInfo();
    box.setCommentText(info.commentText);
    box.setCommentChangeTime(info.commentChangeDate);
    box.setCommentPlayerId(info.commentPlayerId);
    box.setCommentPlayerNick(info.commentPlayerNick);
    refreshView();
  }

  @Override
  public void initialize(
      int habitatId,
      String key,
      GameSession gameSession,
      GameModel gameModel,
      Worlds appWorlds
  ) {
    this.session = gameSession;
    this.heroData = gameModel;
    this.habitatId = habitatId;
    this.worlds = appWorlds;

    habitat = gameSession.getDatabase().getPublicHabitat(this.habitatId);
    // Both counters start at the configured page size, so setPageCount later adds to that base.
    visibleCount = pageSize = GameSession2.getInstance()
        .getDefaultValues().welveRaPageSize;
    hasError = false;
    manualTimeEnabled = GameSession2.getInstance().getDefaultValues()
        .featureManuallyWelveRaTime;

    // A null or empty key keeps any existing model key.
    if (!TextUtils.isEmpty(key)) {
      bridgeModel.setKey(key);
    }

    // When the habitat is missing locally it is fetched first; otherwise the bridge loads at once.
    if (habitat == null) {
      api.loadBridge(
          serverContext,
          this.habitatId,
          () -> loadHabitatAndOpen()
      );
    } else {
      loadBridgeData();
    }
  }

  @Override
  public void reloadFromServer() {
    if (serverContext != null) {
      api.reloadRounds(
          serverContext,
          habitatId,
          () -> requestRefresh()
      );
    }
  }

  @Override
  public void setStartDate(BkDeviceDate date) {
    this.customDate = date;
    // The rounds move by the gap between the old start and the new date, and customDate keeps the
    // new date for resolveDate.
    bridgeModel.applyTimeShift(date);
    refreshView();
  }

  /**
   * Does nothing without a view or session. When the model has no habitat but the habitat is known,
   * it reloads instead of drawing, and that load calls back here.
   */
  public void refreshView() {
    if (detailsView == null) return;
    GameSession s = this.session;
    if (s == null) return;

    updateRegionInfo();

    PublicHabitat target = bridgeModel.getHabitat();
    if (target != null) {
      DefaultValues defaults = GameSession2.getInstance().getDefaultValues();
      Player2 player = s.getPlayer();
      Hero heroInfo = null;
      LordSkillState focusState = null;

      if (defaults.featureHeroes && defaults.featureHeroesMap
          && heroData != null) {
        HeroState hState = (HeroState) target.getHeroProvider().get();
        // A missing hero state gives the id -1 for the lookup.
        int heroId = hState != null ? hState.getDefense() : -1;
        heroInfo = heroData.heroes.findById(heroId);
        focusState = HeroSelections
            .pickPrimaryDetail(heroData, s.getDatabase(), heroInfo, hState,
                player.getHabitats2());
      }

      RegionCountry countryRef = defaults.featureCountry
          ? CountryBenefitHelper.Companion.findCountryForHabitat(s, target)
          : null;
      // Ownership decides which habitat view is shown, how comment and dates are editable, and
      // whether the alliance clash check runs.
      boolean ownsBridge =
          player.getHabitats2().containsHabitat(target);

      // Every view call below sits between beginUpdate and finishUpdate.
      detailsView.beginUpdate();

      if (ownsBridge && target != null) {
        detailsView.showOwnHabitat(target, bridgeModel);
      } else if (target != null) {
        detailsView.showHabitatDetails(
            target, player, regionInfo, heroInfo, focusState, countryRef,
            defaults.featureCopyAllInHabitatView);
      }

      int hId = target != null ? target.getId2() : -1;
      if (defaults.featureWelveRaComment) {
        detailsView.showComment(bridgeModel, hId, ownsBridge);
      }

      if (ownsBridge && target != null && player.isInAlliance()
          && GameSession2.getInstance().getDefaultValues().featureAllianceClashes) {
        boolean clash = WelveRaRules.isHabitatClashing(
            player.getAlliance2(), target);
        detailsView.showAllianceClash(clash);
      }

      detailsView.showRoundCounts(
          bridgeModel.hasAnyBattleRound(), ownsBridge, bridgeModel, hId
      );
      detailsView.showDates(resolveDate(), ownsBridge);
      detailsView.showRounds(bridgeModel, visibleCount, hasError);
      detailsView.finishUpdate();
    } else if (habitat != null) {
      loadBridgeData();
    }
  }

  @Override
  public void shareBridge(Worlds worldInfo) {
    // The copied flag is set before the link is copied, so the redraw below sees it.
    bridgeModel.setCopied(true);
    if (detailsView != null) detailsView.copyLink(worldInfo, bridgeModel); showCompletion();
    refreshView();
  }

  @Override
  public void onManualTimeChanged(BkDeviceDate date) {
    // With no next battle date the limit is null and no deadlines are shown.
    BkDeviceDate max = getMaxManualDate();
    if (detailsView != null && max != null) {
      BkDeviceDate act = resolveDate();
      if (act != null) {
        detailsView.showDeadlines(act, BkDeviceDate.now(), max);
      }
    }
  }

  @Override
  public void onMenuAction(MenuActions req) {
    // Link copying needs both the view and the worlds given to initialize.
    if (detailsView == null || worlds == null) return;

    Player p = null;
    if (habitat != null) {
      p = habitat.getCurrentPlayer();
    }

    // Alliance and player links need the habitat's current player; the alliance link also needs
    // that player to be in an alliance.
    if (req == MenuActions.COPY_ALLIANCE_LINK
        && p != null && p.isInAlliance()) {
      detailsView.copyLink(worlds, p.getAlliance());
    } else if (req == MenuActions.COPY_PLAYER_LINK && p != null) {
      detailsView.copyLink(worlds, p);
    } else if (req == MenuActions.COPY_HABITAT_LINK) {
      detailsView.copyLink(worlds, habitat);
    }
  }

  @Override
  public void toggleBridgePublished() {
    // This local shadows the field and falls back to -1 when the model has no habitat.
    int habitatId = -1;
    if (bridgeModel.getHabitat() != null) {
      habitatId = bridgeModel.getHabitat().getId2();
    }

    // A published bridge is unpublished; otherwise togglePublish is sent and its result supplies
    // the new key.
    if (bridgeModel.isPublished()) {
      api.unpublishBridge(
          serverContext,
          habitatId,
          () -> onUnpublished()
      );
    } else {
      api.togglePublish(
          serverContext,
          habitatId,
          o -> onBridgeCreated((BkServerWelveRa)o)
      );
    }
  }

  @Override
  public void openHabitatDetails() {
    if (detailsView != null && habitat != null) {
      detailsView.showHabitatId(habitat.getType().id);
    }
  }

  @Override
  public void onDestroyView() {
    detailsView = null;
    // Passing null removes every pending callback and message on this handler.
    handler.removeCallbacksAndMessages(null);
    // reset keeps the comment info, so only habitat, rounds, flags and key are cleared.
    bridgeModel.reset();
  }

  @Override
  public void toggleRoundState(final int index) {
    SparseArray rounds = bridgeModel.getBattleRounds();
    if (rounds == null) return;
    WelveRaBattleRound round =
        (WelveRaBattleRound) rounds.get(index);

    // owners cycle through all three states, others only switch between 0 and 1
    if (bridgeModel.canAccessHabitat(session)) {
      if (round.getStatus() == 2) {
        round.setStatus(0);
      } else if (round.getStatus() == 0) {
        round.setStatus(1);
      } else {
        round.setStatus(2);
      }
    } else {
      if (round.getStatus() == 1) {
        round.setStatus(0);
      } else if (round.getStatus() == 0) {
        round.setStatus(1);
      }
    }

    refreshView();
  }

  @Override
  public void duplicateBridgeAction() {
    if (bridgeModel.getHabitat() != null) {
      api.duplicateBridge(
          serverContext,
          bridgeModel.getHabitat().getId2(),
          getSelectedDate(),
          manualTimeEnabled,
          o -> applyRoundUpdate((BkServerWelveRa)o)
      );
    }
  }

  private BkDeviceDate getSelectedDate() {
    // Only the picked date or the server's custom start date counts here, without the further
    // fallbacks of resolveDate.
    BkDeviceDate date = customDate;
    return (date != null ? date
                         : bridgeModel.getInfo().getCustomStartDate());
  }

  private boolean canEditHabitat() {
    GameSession s = this.session;
    // This requires a connected session whose player's habitats contain the presenter's habitat.
    return (s != null && s.isConnected() && session.getPlayer().getHabitats2()
        .containsHabitat(habitat));
  }

  private String getBridgeKey() {
    // Owners send no key; everyone else sends the model's key.
    return canEditHabitat() ? null : bridgeModel.getKey();
  }

  /**
   * initialize replaces this from the feature flag in the defaults.
   */
  private boolean manualTimeEnabled = false;

  @Override
  public void createBridgeAction(final Action refreshCallback) {
    // Success hands the result to onBridgeSubmitted, which runs refreshCallback only for a
    // non-null result.
    api.createBridge(
        this.serverContext,
        bridgeModel,
        getSelectedDate(),
        getBridgeKey(),
        manualTimeEnabled,
        (o) -> handleSubmit(refreshCallback, (BkServerWelveRa)o)
    );
  }

  private void handleSubmit(
      final Action refreshCallback,
      BkServerWelveRa data
  ) {
    onBridgeSubmitted(data, refreshCallback);
  }

  @Override
  public void onResult(RxNetHandlerFactory handlerFactory) {
    // Every later request uses this handler; reloadFromServer and requestRefresh skip their work
    // while it is null.
    this.serverContext = handlerFactory;
  }

  @Override
  public void attachObserver(MvpView view) {
    // The view must be a WelveRaDetailsView, or this cast throws ClassCastException.
    setView((WelveRaDetailsView)view);
  }

  public void setView(
      WelveRaDetailsView detailsView
  ) {
    this.detailsView = detailsView;
  }
}
