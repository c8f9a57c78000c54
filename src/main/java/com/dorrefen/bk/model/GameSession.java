/*
 * Keeps the state of one game session and turns each server response into local state, system
 * notifications and a scheduled wake-up. processResponse is the main path: it queues a clear on
 * the SessionScheduler, checks the server version and game model, stores world times and default
 * values, gives the response to the database, and copies session fields and the selected player.
 * scheduleNotifications then gathers completion dates into a TimedBundleStore, shows or cancels a
 * notification per type and enqueues one wake-up. Afterwards processResponse throws a
 * NetworkClientCommand when castles were lost, and otherwise reselects the saved habitat and posts
 * a DataUpdatedEvent. The constructor registers the scheduler and a local broadcast receiver;
 * clearCache unregisters the receiver, and reset and disconnect change connection state under the
 * instance lock.
 */
package com.dorrefen.bk.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import app.achievements.AchievementHandler.AchievementListener;
import app.achievements.AchievementManager;
import app.support.DebugFlags;
import org.greenrobot.eventbus.EventBus;
import app.callback2.Action;
import app.callback2.ResultCallback;
import time.DurationFormatter;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.engine.net.ClientCommand;
import com.dorrefen.bk.engine.net.NetworkClientCommand;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.PreferenceStoreImpl;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exception.EmptyModelException;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.alliance.AllianceTransitClash;
import com.dorrefen.bk.model.alliance.AllianceSummary;
import com.dorrefen.bk.model.alliance.AllianceWelveRaClash;
import com.dorrefen.bk.model.habitat.AbstractModelObject;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;
import com.dorrefen.bk.model.habitat.ConstructionJob;
import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.HabitatOrder;
import com.dorrefen.bk.model.habitat.HabitatSorter;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.habitat.HabitatUnitOrder;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.RegionBuildingUpgradeList;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder;
import com.dorrefen.bk.model.server.BkActiveTournament;
import com.dorrefen.bk.model.server.BkServerAllianceModifier;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerPlayerHeroSkillActivation;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.BkServerWorld;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.model.server.PlayerSubscription;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;
import com.dorrefen.bk.receiver.BkNotificationHandler;
import com.dorrefen.bk.ui.game.castle.units.InGameNotificationHelper;
import com.dorrefen.bk.ui.main.gameoptions.GameOption;
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingHelper;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;

import app.achievements.AchievementHandler.AchievementListener;
import errors.ErrorTracker;

import events.AdvClusterEvent;
import events.AllianceChangedEvent;
import events.DataUpdatedEvent;
import events.PurchaseCompletedEvent;
import app.model.collections.GameModel;
import app.events3.GiftEvent;
import game.modifiers.HeroSelections;
import app.inbox.InboxCounter;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.log.Logger;

import app.net.parse.RxNetHandlerFactory;

import app.translation.TranslationManager;
import app.translation.ResourceProvider;

import habitat.state.SelectedHabitat;

public class GameSession implements Session {
  /**
   * Application-level holder that supplies worlds, the account manager and advertisement settings;
   * create stores the new instance in its session field.
   */
  private final app.support.GameSession context;
  private BkDeviceDate lastRegionCycleRuntime;
  private Player2 player;
  /**
   * Entity names from the last response that carried any; hasFeature checks membership here, and a
   * listed "Transit" keeps transit arrivals out of the schedule.
   */
  private String[] omittedEntities = new String[0];
  /**
   * Starts true, so the first response with a timestamp applies the session timeout; the same flag
   * backs setOnline, isFullUpdateRequested and setFullUpdateRequested.
   */
  private boolean partialUpdatePending = true;
  private OwnedHabitat currentHabitat;
  private BkDeviceDate nextUpdateDate;
  /**
   * Text provider of this session, starting as a TranslationManager and replaced through
   * setTextProvider.
   */
  private ResourceProvider statistics;
  /**
   * Once this time passes, isDemo reports true; it starts ten minutes after construction, moves
   * with each session timeout, and is also a wake-up candidate.
   */
  private BkDeviceDate nextSyncCheck;
  /**
   * Turns the SessionUpdate local broadcast into a PurchaseCompletedEvent on the default EventBus;
   * registered in the constructor and unregistered only in clearCache.
   */
  private final BroadcastReceiver sessionUpdateReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context aContext, Intent intent) {
          EventBus.getDefault().post(new PurchaseCompletedEvent());
        }
      };

  private final AchievementManager achievements;
  /**
   * Holds the unread discussion count; returned by getAccount.
   */
  private final InboxCounter notificationSettings = new InboxCounter();
  private final AchievementTracker stateSaver;
  /**
   * Cleared by reset; returned by getMessageHandler.
   */
  private final PreferenceStore preferenceStore = new PreferenceStoreImpl();

  /**
   * Takes the clear and wake-up requests; registered on construction, unregistered by reset and
   * disconnect.
   */
  private final SessionScheduler scheduler;

  /**
   * Both world times start as now and change only when a response carries a non-null value;
   * isAdvertisementEnabled compares them, and getMaintenanceEnd and getLastLoginDate return them.
   */
  private BkDeviceDate worldDawn = BkDeviceDate.now();
  private BkDeviceDate worldDusk = BkDeviceDate.now();
  /**
   * False after construction, reset and disconnect; setPaused and setLaunching both write it, and
   * sendRequest sends nothing while it is false.
   */
  private boolean connected;
  /**
   * Set whenever an alliance clash list is non-empty and cleared only through setSynced; while set
   * and all three lists are empty, each scheduling run posts an AllianceChangedEvent.
   */
  private boolean allianceFlag;
  /**
   * First non-null server version of the session; a different later value aborts processing.
   */
  private String serverVersion;
  /**
   * Grows by one with each slow round trip and returns to 1 after a fast one; it scales the
   * back-off delay.
   */
  private int retryMultiplier = 1;
  /**
   * Back-off step for a wake-up whose earliest date has already passed, kept between 0 and 5.
   */
  private int retryCount = 0;
  /**
   * Only non-negative response values replace it; returned by getRetryCount.
   */
  private int maxPurchasedGold = 0;
  /**
   * Copy of the response's advCluster flag; returned by isOnline.
   */
  private boolean advClusterEnabled = true;

  /**
   * Created on demand by getAdvertisement and dropped by reset.
   */
  private AdvertisementModel advertisementModel = null;

  private BkDeviceDate cycleWindowStart = BkDeviceDate.now();

  private BkDeviceDate cycleWindowEnd = BkDeviceDate.now();

  /**
   * -1 until a response carries a region cycle id.
   */
  private int lastRegionCycleId = -1;

  private BkDeviceDate medalRankingPeriodEnd = BkDeviceDate.now();

  private BkDeviceDate medalRankingPeriodStart = BkDeviceDate.now();
  private BkDeviceDate nextMedalRankingTime = BkDeviceDate.now();
  /**
   * Null and -1 until a response supplies them; null dates and -1 counts in later responses leave
   * them unchanged.
   */
  private BkDeviceDate nextScheduledRewardDate = null;
  private int remainingScheduledRewardCount = -1;
  private BkDeviceDate allowProvidingHelpAfter = null;
  private BkDeviceDate activityPointsResetTime = null;
  /**
   * Taken from every response that has a timestamp; transitTimestamp only when that response also
   * holds transit data and names a player.
   */
  private String responseTimestamp;
  private String transitTimestamp;
  private BkDeviceDate guestAccountLifetimeEnd = null;

  protected GameSession(app.support.GameSession context) {
    this.context = context;
    // An empty Player2, so scheduling and habitat selection have a player before the first
    // response.
    this.player = new Player2();
    // 600,000 ms after the current time.
    nextSyncCheck =
        BkDeviceDate.fromMillis(DurationFormatter.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10));
    scheduler = new SessionScheduler(this);
    scheduler.register();
    connected = false;
    statistics = new TranslationManager(context);
    achievements = new AchievementManager(this);
    stateSaver = new AchievementTracker(context);
    IntentFilter intentFilter = new IntentFilter("com.dorrefen.bk:SessionUpdate");
    // The constructor is the only place that registers this receiver.
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(sessionUpdateReceiver, intentFilter);
  }

  /**
   * Runs prefetch on the io scheduler and builds the session only after it completes; if prefetch
   * throws, andThen never subscribes the second step and no session is stored.
   */
  public static io.reactivex.Completable create(final app.support.GameSession session) {
    return io.reactivex.Completable
        .fromAction(() -> prefetch(session))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .andThen(
            new io.reactivex.Completable() {
              @Override
              protected void subscribeActual(io.reactivex.CompletableObserver completion) {
                // Assigns the new session only after the prefetch completes on the scheduler given
                // by io.reactivex.schedulers.Schedulers.io().
                session.session = new GameSession(session);
                completion.onComplete();
              }
            });
  }

  /**
   * Keeps one Bundle per type, holding the earliest time seen and that call's extras; every caller
   * here passes an absolute time in milliseconds as delay. Only String, Integer, Float and Double
   * extras are copied, and other values are dropped; for example, type 106 added at 5000 and then
   * at 3000 keeps 3000, and a later 7000 changes nothing.
   */
  private void addNotification(
      SparseArray<Bundle> notifyEvents, long delay, int type, Map entryMap) {
    Bundle notifyData = notifyEvents.get(type);

    if (notifyData == null) {
      notifyData = new Bundle();
      // Time -1 marks a fresh bundle, so the first call for a type always sets it.
      notifyData.putLong("time", -1L);
      notifyData.putInt("type", -1);
    }

    // keep only the earliest notification per type
    if (notifyData.getLong("time") == -1L || notifyData.getLong("time") > delay) {
      notifyData.putLong("time", delay);
      notifyData.putInt("type", type);
      if (entryMap != null) {
        for (Object o : entryMap.entrySet()) {
          Map.Entry entry = (Map.Entry) o;
          // Keys must be Strings, since a non-String key throws ClassCastException.
          String key = (String) entry.getKey();
          Object value = entry.getValue();
          if (value instanceof String) {
            notifyData.putString(key, (String) value);
          } else if (value instanceof Integer) {
            notifyData.putInt(key, (Integer) value);
          } else if (value instanceof Float) {
            notifyData.putFloat(key, (Float) value);
          } else if (value instanceof Double) {
            notifyData.putDouble(key, (Double) value);
          }
        }
      }
    }
    // Put back even when unchanged, so the first call for a type always creates the entry.
    notifyEvents.put(type, notifyData);
  }

  /**
   * Adds at most two notices, type 116 for the daily reward and type 117 for the activity gift,
   * each one hour after its availability. Each needs its preference switched on, the matching
   * feature flags in the default values, and a per-world count under the "<worldId>_" prefix below
   * minimumAmount.
   */
  private void addGiftNotifications(SparseArray<Bundle> notificationSparseArray, int worldId) {
    PreferenceStore preferences = ResourceManager.getInstance().getDefaultPreferences();
    GameSession2 currentSession = GameSession2.getInstance();
    DefaultValues defaultValues = currentSession.getDefaultValues();
    String worldIdPrefix = String.format(Locale.US, "%d_", worldId);
    boolean areDailyRewardNotificationsEnabled =
        preferences.getBoolean(
            GameOption.PLAYER_NOTIFICATION_DAILY_REWARD.getPreferencesKey(),
            GameOption.PLAYER_NOTIFICATION_DAILY_REWARD.isDefaultEnabled());
    long nextDailyRewardTimeMillis =
        preferences.getLong(
            "KEY_CLOSEST_DAILY_REWARD_DATE",
            0);
    long nextDailyRewardAvailableTimeMillis = nextDailyRewardTimeMillis;
    // A stored time already in the past moves to now, so the notice falls one hour from now; a
    // stored 0 skips the daily notice through the check below.
    if (BkDeviceDate.fromMillis(nextDailyRewardTimeMillis).isInPast()) {
      nextDailyRewardAvailableTimeMillis = DurationFormatter.currentTimeMillis();
    }
    int dailyRewardNotificationCount =
        preferences.getInt(
            worldIdPrefix + "KEY_DAILY_REWARD_NOTIFICATION_TIMES", 0);

    if (areDailyRewardNotificationsEnabled
        && nextDailyRewardTimeMillis != 0
        && defaultValues.featureGiftNotifications
        && defaultValues.featureDailyReward
        && dailyRewardNotificationCount < defaultValues.minimumAmount) {
      // For example, a stored time two hours ahead gives a notice at that time plus 3,600,000 ms.
      addNotification(
          notificationSparseArray,
          nextDailyRewardAvailableTimeMillis + TimeUnit.HOURS.toMillis(1),
          116,
          EntryMapUtil.singletonMap("wid", worldId));
    }

    boolean areActivityRewardNotificationsEnabled =
        preferences.getBoolean(
            GameOption.PLAYER_NOTIFICATION_FREE_GIFT.getPreferencesKey(),
            GameOption.PLAYER_NOTIFICATION_FREE_GIFT.isDefaultEnabled());
    // Falls back to now when no player is set or its cooldown date is not valid.
    BkDeviceDate nextFreeGiftDate =
        player != null ? player.getActivityGiftCooldown() : BkDeviceDate.now();
    if (!nextFreeGiftDate.isValid()) {
      nextFreeGiftDate = BkDeviceDate.now();
    }

    int activityRewardNotificationCount =
        preferences.getInt(worldIdPrefix + "KEY_FREE_GIFT_NOTIFICATION_TIMES", 0);
    if (areActivityRewardNotificationsEnabled
        && defaultValues.featureGiftNotifications
        && defaultValues.featureActivityGift
        && activityRewardNotificationCount < defaultValues.minimumAmount) {
      addNotification(
          notificationSparseArray,
          nextFreeGiftDate.getTime() + TimeUnit.HOURS.toMillis(1),
          117,
          EntryMapUtil.singletonMap("wid", worldId));
    }
  }

  /**
   * Adds a type 114 notice for one hero skill activation. It is skipped when the reminder
   * preference is off, the hero id is ignored, the hero or next date cannot be found, the date is
   * 10 seconds or more in the past, or the hero has no name.
   */
  private void addHeroSkillNotification(
      SparseArray<Bundle> notificationSparseArray,
      GameModel gameModel,
      BkServerPlayerHeroSkillActivation activation,
      Set<String> ignoredHeroSkills,
      int worldId) {
    final PreferenceStore preferences = ResourceManager.getInstance().getDefaultPreferences();
    final boolean heroSkillReminderEnabled =
        preferences.getBoolean(
            GameOption.PLAYER_NOTIFICATION_HERO_SKILL_REMINDER.getPreferencesKey(),
            GameOption.PLAYER_NOTIFICATION_HERO_SKILL_REMINDER.isDefaultEnabled());
    if (heroSkillReminderEnabled) {
      String heroId = String.valueOf(activation.getPlayerHero());
      if (ignoredHeroSkills != null && ignoredHeroSkills.contains(heroId)) {
        return;
      }

      // The activation's player hero is looked up among the database heroes; getDefense of the
      // match picks the game model hero, and getSpeed is sent as habitatID.
      HeroState heroState = HeroSelections.findPlayerHeroById(activation.getPlayerHero(),
          getDatabase().getHeroes());
      Hero hero = heroState != null ? gameModel.heroes.getHero(heroState.getDefense()) : null;
      Date nextDate = HeroSelections.pickActivationDate(activation, heroState);
      long currentTimeMillis =
          DurationFormatter.currentTimeMillis() - TimeUnit.SECONDS.toMillis(10);
      if (hero != null && nextDate != null && nextDate.getTime() > currentTimeMillis) {
        Map<String, Object> extras = new HashMap<>(2);
        String heroName = hero.getName(context);
        if (!TextUtils.isEmpty(heroName)) {
          extras.put("heroId", hero.getPrimaryKeyGroup());
          extras.put("heroName", heroName);
          extras.put("iconRes", hero.getIconId());
          extras.put("wid", worldId);
          extras.put("habitatID", heroState.getSpeed());
          addNotification(notificationSparseArray,
              nextDate.getTime(),
              114, extras);
        }
      }
    }
  }

  /**
   * Only logs and returns when the session is null or not connected; a null handler from the
   * factory also drops the request. On success only the action runs, and callback goes to the
   * handler unchanged.
   */
  public static void sendRequest(
      final Session session,
      final RxNetHandlerFactory requestHandler,
      final PurchaseCompletedEvent event,
      final Action action,
      final ResultCallback callback) {
    if (session == null || !session.isConnected()) {
      Logger.forTag("BkSession").log(session == null ? "Session is empty" : "Session is not connected");
      return;
    }
    ServerRequestHandler handler = requestHandler.getRequestHandler(false);
    if (handler != null) {
      handler.requestWithCallbacks(
          NetworkApi.update(event),
          response -> invokeCallback(action, (BkServerResponse) response),
          callback);
    }
  }

  /**
   * Builds "<worldId>_<id>_" with Locale.US digits and -1 when no world is selected; for example
   * world 12 and player 345 give "12_345_".
   */
  private String keyPrefix(int id) {
    BkServerWorld world = context.worlds.getSelectedWorld();
    int worldId = world != null ? world.worldId : -1;
    return String.format(Locale.US, "%s_%s_", worldId, id);
  }

  private Map<String, Object> notificationInfo(
      String worldName,
      String habitatName) {
    final HashMap<String, Object> map = new HashMap<>(2);
    map.put("habitatName", habitatName);
    map.put("worldName", worldName);
    return map;
  }

  @Override
  public boolean isClientVersionCurrent() {
    // Counts as current until a server version is known; after that the game model version must
    // equal it exactly.
    return serverVersion == null || isCurrentVersion(serverVersion);
  }

  private boolean isCurrentVersion(String serverVersion) {
    String version = GameModel.getVersion();
    return version != null && version.equals(serverVersion);
  }

  /**
   * Collects every date that should wake the session, builds system notices and in-game
   * notification entries on the way, and ends by enqueuing one wake-up. dataRoundTripMillis
   * chooses between the collected schedule and a back-off delay.
   */
  private void scheduleNotifications(long dataRoundTripMillis) {
    // Queued before anything else, ahead of the single wake-up enqueued at the end.
    scheduler.enqueueClear();
    Date now = BkDeviceDate.now();
    TimedBundleStore schedule = new TimedBundleStore();
    // The earliest transit arrival is still tracked even when arrivals are kept out of the
    // schedule.
    boolean includeTransits = !hasFeature("Transit");
    // Shared cache of in-game notifications keyed by order id: an entry found here only gets a new
    // completion date and a missing one is created, so repeated runs add no duplicates.
    final Map inGameNotifications = getDatabase().getNotificationCache();
    for (ReservationEntry entry : getDatabase().getReservations()) {
      if (entry != null) {
        schedule.putEmptyAt(entry.getExpirationDate());
      }
    }
    schedule.putEmptyAt(player.getNextGemstoneDropDate());
    schedule.putEmptyAt(player.getNextDailyRewardDropClaimDate());
    Collection<GiftEvent> giftEvents = getDatabase().getGiftEvents();
    if (giftEvents != null) {
      for (GiftEvent gift : giftEvents) {
        BkDeviceDate eventDate = gift.getDeadline();
        if (eventDate != null) {
          schedule.putEmptyAt(eventDate);
        }
      }
    }
    String worldName =
        context.worlds.getSelectedWorld() != null ? context.worlds.getSelectedWorld().name : "";
    int selectedWorldId =
        context.worlds.getSelectedWorld() != null ? context.worlds.getSelectedWorld().worldId : -1;

    final SparseArray<Bundle> notificationsToAdd = new SparseArray<>();
    final GameModel gameModel = GameSession2.getInstance().getGameState();

    for (HabitatOrder order :
        getDatabase().getPlayerBuildingUpgrades(player.getPlayerBuildingUpgradeArray())) {
      // The cast relies on the database returning PlayerBuildingUpgrade orders for these ids.
      PlayerBuildingUpgrade upgrade = (PlayerBuildingUpgrade) order;
      BkDeviceDate upgradeCompleteDate = upgrade.getCompleteDate();
      schedule.putEmptyAt(upgradeCompleteDate);
      InGameNotificationHelper.InGameNotification inGameNotification =
          (InGameNotificationHelper.InGameNotification) inGameNotifications.get(upgrade.getOrderId());
      if (inGameNotification != null && upgradeCompleteDate != null) {
        inGameNotification.setCompletionDate(upgradeCompleteDate);
      } else if (upgradeCompleteDate != null) {
        final AbstractModelObject building =
            PlayerBuildingHelper.findBuildingOfUpgrade(gameModel, upgrade);
        String buildingIdentifier = (building != null && building.identifier != null) ?
            building.identifier : "";
        // Type 201 when the identifier contains GlobalEventBuilding, 203 for GlobalEventShop, and
        // 202 otherwise, including when no building is found.
        final int internalEventType = buildingIdentifier.contains("GlobalEventBuilding")
            ? 201
            : buildingIdentifier.contains("GlobalEventShop")
                ? 203
                : 202;
        inGameNotifications.put(
            upgrade.getOrderId(),
            new InGameNotificationHelper.InGameNotification(
                upgrade.getOrderId(),
                7,
                upgradeCompleteDate,
                buildingIdentifier,
                internalEventType));
      }
    }
    // The region and alliance building upgrades are those of the player's own alliance.
    OwnAlliance ownAlliance =
        player.getAlliance() instanceof OwnAlliance ? (OwnAlliance) player.getAlliance() : null;
    RegionBuildingUpgradeList upgrades = ownAlliance != null ? ownAlliance.getRegionBuildings() : null;
    if (upgrades != null) {
      for (HabitatOrder upgrade : upgrades) {
        schedule.putEmptyAt(upgrade.getCompleteDate());
      }
    }
    if (ownAlliance != null && ownAlliance.getAllianceBuildings() != null) {
      for (HabitatOrder upgrade : ownAlliance.getAllianceBuildings()) {
        schedule.putEmptyAt(upgrade.getCompleteDate());
      }
    }
    // Each hero adds its own date and the completion dates of its upgrades.
    for (HeroState heroState : getDatabase().getHeroes()) {
      schedule.putEmptyAt(heroState.getDate());
      for (HabitatOrder upgrade : getDatabase().getHeroUpgrades(heroState.getStringValues())) {
        schedule.putEmptyAt(upgrade.getCompleteDate());
      }
    }
    for (HabitatOrder upgrade : getDatabase().getAllCountryCapitalCreationUpgrades()) {
      schedule.putEmptyAt(upgrade.getCompleteDate());
    }
    for (HabitatOrder upgrade : getDatabase().getAllCountryCreationUpgrades()) {
      schedule.putEmptyAt(upgrade.getCompleteDate());
    }
    final PreferenceStore preferences = ResourceManager.getInstance().getDefaultPreferences();
    // The token prefixes the ignore-list key, so each world and player keeps a separate list.
    final String token = getToken();
    Set<String> ignoredHeroSkills =
        preferences.getStringSet(
            token + "PREF_KEY_HERO_SKILL_IGNORE_REMINDER",
            new HashSet<>());

    List<BkServerPlayerHeroSkillActivation> heroSkillActivations =
        getDatabase().getHeroSkillActivations();
    // Both the end of the active phase and the end of the cooldown wake the session.
    for (BkServerPlayerHeroSkillActivation activation : heroSkillActivations) {
      schedule.putEmptyAt(activation.getActiveUntil());
      schedule.putEmptyAt(activation.getCooldownUntil());
      addHeroSkillNotification(notificationsToAdd,
          gameModel, activation, ignoredHeroSkills, selectedWorldId);
    }
    List<AllianceSummary> allianceSummaries = getDatabase().getAllianceClashBattles();
    if (allianceSummaries != null && !allianceSummaries.isEmpty()) {
      allianceFlag = true;
      for (AllianceSummary summary : allianceSummaries) {
        schedule.putEmptyAt(summary.getEventDate());
      }
    }
    List<AllianceTransitClash> allianceOperations = getDatabase().getAllianceClashTransits();
    if (allianceOperations != null && !allianceOperations.isEmpty()) {
      allianceFlag = true;
      for (AllianceTransitClash operation : allianceOperations) {
        schedule.putEmptyAt(operation.getEventDate());
      }
    }
    List<AllianceWelveRaClash> allianceTimedItems = getDatabase().getAllianceClashSupportBridges();
    if (allianceTimedItems != null && !allianceTimedItems.isEmpty()) {
      allianceFlag = true;
      for (AllianceWelveRaClash timedItem : allianceTimedItems) {
        schedule.putEmptyAt(timedItem.getEventDate());
      }
    }
    // Posts only when the flag is set and all three lists are now empty; the flag is not cleared
    // here.
    if (allianceFlag
        && (allianceSummaries == null || allianceSummaries.isEmpty())
        && (allianceOperations == null || allianceOperations.isEmpty())
        && (allianceTimedItems == null || allianceTimedItems.isEmpty())) {
      EventBus.getDefault().post(new AllianceChangedEvent());
    }
    List<BkActiveTournament> runningTournaments = getDatabase()
        .getActiveTournaments();
    // Only the first tournament of each list counts, and its end date counts only while it is in
    // the future.
    if (!runningTournaments.isEmpty()) {
      BkActiveTournament activeTournament = runningTournaments.get(0);
      if (activeTournament != null && activeTournament.getNextEventStartDate() != null) {
        schedule.putEmptyAt(activeTournament.getNextEventStartDate());
      }
      if (activeTournament != null
          && activeTournament.getEndDate() != null
          && activeTournament.getEndDate().isInFuture()) {
        schedule.putEmptyAt(activeTournament.getEndDate());
      }
    }
    List<BkActiveTournament> finishedTournaments = getDatabase()
        .getActivePlayerTournaments();
    if (!finishedTournaments.isEmpty()) {
      BkActiveTournament activeTournament = finishedTournaments.get(0);
      if (activeTournament != null && activeTournament.getNextEventStartDate() != null) {
        schedule.putEmptyAt(activeTournament.getNextEventStartDate());
      }
      if (activeTournament != null
          && activeTournament.getEndDate() != null
          && activeTournament.getEndDate().isInFuture()) {
        schedule.putEmptyAt(activeTournament.getEndDate());
      }
    }

    BkDeviceDate minTransitTime = null;
    for (OwnedHabitat ref : player.getHabitats2()) {
      String habitatName = ref.getDisplayName();
      // The cast through Iterable<?> only retypes the queue; an element of another type throws
      // ClassCastException in the loop.
      for (UpgradableBuildingOrder order : (Iterable<UpgradableBuildingOrder>) (Iterable<?>) ref.getBuildingQueue()) {
        BkDeviceDate completeDate = order.getCompleteDate();
        Building building = order.getBuilding();
        schedule.putEmptyAt(completeDate);
        if (building != null && completeDate != null) {
          Map<String, Object> notificationMap = notificationInfo(worldName, habitatName);
          String buildingName = building.getName();
          int buildingLevel = building.getLevel();
          // Only a named building with a positive level gets a type 106 notice and an in-game
          // entry; its date is scheduled either way.
          if (!TextUtils.isEmpty(buildingName) && buildingLevel > 0) {
            notificationMap.put("buildingName", buildingName);
            notificationMap.put("buildingLevel", buildingLevel);
            notificationMap.put("buildingOrder", building.order);
            notificationMap.put("habitatID", ref.getId2());
            notificationMap.put("wid", selectedWorldId);
            addNotification(
                    notificationsToAdd,
                    completeDate.getTime(),
                    106,
                    notificationMap);
            InGameNotificationHelper.InGameNotification inGameNotification =
                (InGameNotificationHelper.InGameNotification) inGameNotifications.get(order.getOrderId());
            if (inGameNotification != null) {
              inGameNotification.setCompletionDate(completeDate);
            } else {
              InGameNotificationHelper.InGameNotification.BuildingInfo info =
                  new InGameNotificationHelper.InGameNotification.BuildingInfo(
                      selectedWorldId, ref.getId2(), building.order);
              inGameNotification =
                  new InGameNotificationHelper.InGameNotification(
                      order.getOrderId(),
                      7,
                      completeDate,
                      info,
                      106);
              inGameNotifications.put(order.getOrderId(), inGameNotification);
            }
          }
        }
      }
      for (MissionRecord mission : (Iterable<MissionRecord>) (Iterable<?>) ref.getMissions()) {
        BkDeviceDate completeDate = mission.getCompleteDate();
        AbstractUpgradeableModelObject unit = mission.getMissionOrNull();
        schedule.putEmptyAt(completeDate);
        if (unit != null && completeDate != null) {
          Map<String, Object> notificationMap = notificationInfo(worldName, habitatName);
          String unitName = unit.getName();
          notificationMap.put("missionName", unitName);
          notificationMap.put("habitatID", ref.getId2());
          notificationMap.put("wid", selectedWorldId);
          // The notice data uses buildingOrder 3 for missions, 2 for unit orders and 4 for
          // knowledge orders.
          notificationMap.put("buildingOrder", 3);
          addNotification(
                  notificationsToAdd,
                  completeDate.getTime(),
                  105,
                  notificationMap);
        }
      }
      for (HabitatUnitOrder order : (Iterable<HabitatUnitOrder>) (Iterable<?>) ref.getUnitOrders()) {
        BkDeviceDate completeDate = order.getCompleteDate();
        AbstractUpgradeableModelObject unit = order.getUnit();
        schedule.putEmptyAt(completeDate);
        if (unit != null && completeDate != null) {
          Map<String, Object> notificationMap = notificationInfo(worldName, habitatName);
          int amount = order.getAmount();
          String unitName = unit.getName();
          if (!TextUtils.isEmpty(unitName) && amount > 0) {
            notificationMap.put("unitsCount", amount);
            notificationMap.put("unitsName", unitName);
            notificationMap.put("habitatID", ref.getId2());
            notificationMap.put("wid", selectedWorldId);
            notificationMap.put("buildingOrder", 2);
            addNotification(
                    notificationsToAdd,
                    completeDate.getTime(),
                    107,
                    notificationMap);
            InGameNotificationHelper.InGameNotification inGameNotification =
                (InGameNotificationHelper.InGameNotification) inGameNotifications.get(order.getOrderId());
            if (inGameNotification != null) {
              inGameNotification.setCompletionDate(completeDate);
            } else {
              InGameNotificationHelper.InGameNotification.BuildingInfo info =
                  new InGameNotificationHelper.InGameNotification.BuildingInfo(
                      selectedWorldId, ref.getId2(), 2);
              inGameNotification =
                  new InGameNotificationHelper.InGameNotification(
                      order.getOrderId(),
                      7,
                      completeDate,
                      info,
                      107);
              inGameNotifications.put(order.getOrderId(), inGameNotification);
            }
          }
        }
      }
      if (ref.getKnowledgeOrders() != null) {
        for (HabitatKnowledgeOrder knowledgeUpgrade : (Iterable<HabitatKnowledgeOrder>) (Iterable<?>) ref.getKnowledgeOrders()) {
          BkDeviceDate completeDate = knowledgeUpgrade.getCompleteDate();
          AbstractUpgradeableModelObject knowledge = knowledgeUpgrade.getKnowledge();
          schedule.putEmptyAt(completeDate);
          if (knowledge != null && completeDate != null) {
            Map<String, Object> notificationMap = notificationInfo(worldName, habitatName);
            String knowledgeName = knowledge.getName();
            notificationMap.put("technologyName", knowledgeName);
            notificationMap.put("habitatID", ref.getId2());
            notificationMap.put("wid", selectedWorldId);
            notificationMap.put("buildingOrder", 4);
            addNotification(
                notificationsToAdd,
                completeDate.getTime(),
                108,
                notificationMap);

            InGameNotificationHelper.InGameNotification inGameNotification =
                (InGameNotificationHelper.InGameNotification) inGameNotifications.get(knowledgeUpgrade.getOrderId());
            if (inGameNotification != null) {
              inGameNotification.setCompletionDate(completeDate);
            } else {
              InGameNotificationHelper.InGameNotification.BuildingInfo info =
                  new InGameNotificationHelper.InGameNotification.BuildingInfo(selectedWorldId,
                      ref.getId2(), 4);
              inGameNotification =
                  new InGameNotificationHelper.InGameNotification(
                      knowledgeUpgrade.getOrderId(),
                      7,
                      completeDate,
                      info,
                      108);
              inGameNotifications.put(knowledgeUpgrade.getOrderId(), inGameNotification);
            }
          }
        }
      }

      // Only expandable habitat types are checked for an active upgrade, with type 112 for a
      // castle, 113 for a fortress and 115 for any other public type.
      if (ref.getType().isExpandable()) {
        HabitatOrder order = ref.findActiveUpgradeOrder(gameModel.habitatUpgrades);
        if (order != null) {
          BkDeviceDate completeDate = order.getCompleteDate();
          if (completeDate != null) {
            schedule.putEmptyAt(completeDate);
            Map<String, Object> notificationMap = notificationInfo(worldName, habitatName);
            notificationMap.put("habitatID", ref.getId2());
            notificationMap.put("wid", selectedWorldId);

            // notification type depends on the kind of habitat
            int notificationType;
            switch (ref.getType().publicType) {
              case CASTLE:
                notificationType = 112;
                break;
              case FORTRESS:
                notificationType = 113;
                break;
              default:
                notificationType = 115;
                break;
            }
            addNotification(
                    notificationsToAdd,
                    completeDate.getTime(),
                    notificationType,
                    notificationMap);

            InGameNotificationHelper.InGameNotification inGameNotification =
                (InGameNotificationHelper.InGameNotification) inGameNotifications.get(order.getOrderId());
            if (inGameNotification != null) {
              inGameNotification.setCompletionDate(completeDate);
            } else {
              InGameNotificationHelper.InGameNotification.BuildingInfo info =
                  new InGameNotificationHelper.InGameNotification.BuildingInfo(
                      selectedWorldId, ref.getId2());
              inGameNotification =
                  new InGameNotificationHelper.InGameNotification(
                      order.getOrderId(),
                      7,
                      completeDate,
                      info,
                      notificationType);
              inGameNotifications.put(order.getOrderId(), inGameNotification);
            }
          }
        }
      }

      for (Transit transit : ref.getActiveTransitList()) {
        BkDeviceDate transitDate = transit.getArrivalTime();
        if (minTransitTime == null || transitDate != null && transitDate.before(minTransitTime)) {
          minTransitTime = transitDate;
        }
        if (includeTransits) {
          schedule.putEmptyAt(transitDate);
        }
      }
      // The next arrival gets a type 109 notice even when transit dates stay out of the schedule.
      Date nextTransitArrivalDate = ref.getNextTransitArrivalDate();
      if (nextTransitArrivalDate != null) {
        addNotification(
            notificationsToAdd,
            nextTransitArrivalDate.getTime(),
            109,
            notificationInfo(worldName, habitatName));
      }
      for (HabitatBuff buff : (List<HabitatBuff>) ref.getBuffs()) {
        schedule.putEmptyAt(buff.getExpirationDate());
      }

      for (ConstructionJob order : (Iterable<ConstructionJob>) (Iterable<?>) ref.getUpgradeOrders()) {
        BkDeviceDate completeDate = order.getCompleteDate();
        schedule.putEmptyAt(completeDate);
        if (completeDate != null) {
          addNotification(
              notificationsToAdd,
              completeDate.getTime(),
              106,
              notificationInfo(worldName, habitatName));
          InGameNotificationHelper.InGameNotification inGameNotification =
              (InGameNotificationHelper.InGameNotification) inGameNotifications.get(order.getOrderId());
          if (inGameNotification != null) {
            inGameNotification.setCompletionDate(completeDate);
          } else {
            InGameNotificationHelper.InGameNotification.BuildingInfo info =
                new InGameNotificationHelper.InGameNotification.BuildingInfo(
                    selectedWorldId, ref.getId2());
            inGameNotification =
                new InGameNotificationHelper.InGameNotification(
                    order.getOrderId(),
                    7,
                    completeDate,
                    info,
                    106);
            inGameNotifications.put(order.getOrderId(), inGameNotification);
          }
        }
      }
      if (ref.getRemoteUnitGroups() != null) {
        for (HabitatUnitGroup localUnit : ref.getRemoteUnitGroups()) {
          BkDeviceDate battleDate = localUnit.getTargetHabitat().getNextBattleDate();
          // Only groups with battle type 2 add a type 110 notice, named after the target habitat.
          boolean isUnderAttack = localUnit.getBattleType() == 2;
          if (isUnderAttack && battleDate != null) {
            schedule.putEmptyAt(battleDate);
            Map<String, Object> notificationMap =
                notificationInfo(worldName, localUnit.getTargetHabitat().getDisplayName());
            addNotification(
                notificationsToAdd,
                battleDate.getTime(),
                110,
                notificationMap);
          }
        }
      }
      BkDeviceDate nextBattleDate = ref.getNextBattleDate();
      if (nextBattleDate != null) {
        // A past battle date stays out of the schedule but still gives a notice; addNotification
        // keeps the earliest type 110 entry across all habitats.
        if (nextBattleDate.after(now)) {
          schedule.putEmptyAt(nextBattleDate);
        }
        addNotification(
            notificationsToAdd,
            nextBattleDate.getTime(),
            110,
            notificationInfo(worldName, habitatName));
      }
      // The restock date gives a type 111 notice only; the legal restock date below is scheduled,
      // and only when it lies in the future.
      Date nextRestockDate = ref.getNextRestockTime(GameSession2.getInstance());
      if (nextRestockDate != null) {
        addNotification(
            notificationsToAdd,
            nextRestockDate.getTime(),
            111,
            notificationInfo(worldName, habitatName));
      }
      BkDeviceDate nextLegalRestockDate = ref.getNextLegalRestockDate();
      if (nextLegalRestockDate != null && nextLegalRestockDate.after(now)) {
        schedule.putEmptyAt(nextLegalRestockDate);
      }
    }
    // Gift notices go into the same array, so they compete per type with the others.
    addGiftNotifications(notificationsToAdd, selectedWorldId);

    // show the collected notifications and cancel the types that have none
    for (int id : BkNotificationHandler.NOTIFICATION_TYPES) {
      // Only types listed in NOTIFICATION_TYPES are shown or cancelled; a type collected here but
      // not listed is neither.
      Bundle bundle = notificationsToAdd.get(id);
      if (bundle != null) {
        BkNotificationHandler.show(context, bundle);
      } else {
        // Cancels the system notification of this type.
        setSelectedWorldId(id);
      }
    }

    // Session-level dates: next sync check, next update, cycle window start, next scheduled reward
    // and vacation hours reset.
    schedule.putEmptyAt(nextSyncCheck);
    schedule.putEmptyAt(nextUpdateDate);
    schedule.putEmptyAt(cycleWindowStart);
    schedule.putEmptyAt(nextScheduledRewardDate);
    schedule.putEmptyAt(player.getRemainingVacationHoursResetDate());

    // 2,000 ms separates fast round trips from slow ones.
    long dataExchangeRoundTripReference = TimeUnit.SECONDS.toMillis(2);

    // a slow data exchange replaces the schedule with a single, growing delay
    if (dataRoundTripMillis < dataExchangeRoundTripReference) {
      // A round trip under 2,000 ms keeps the collected dates and resets the multiplier.
      retryMultiplier = 1;
    } else {
      schedule.clear();

      // For example, a 3,000 ms round trip wakes after 3 s with multiplier 1, then 6 s, then 9 s,
      // capped at 60,000 ms; dates added after this step, from subscriptions onward, still join
      // the store.
      schedule.putBundleAtMillis(
          DurationFormatter.currentTimeMillis() + Math.min(retryMultiplier * dataRoundTripMillis,
              TimeUnit.SECONDS.toMillis(60)),
          Bundle.EMPTY);
      retryMultiplier++;
    }

    GameSession2 currentSession = GameSession2.getInstance();
    // Each subscription expiry gets a bundle with doRecheckSubscriptions set to "true", which the
    // wake-up carries if that entry is chosen below.
    if (currentSession.getDefaultValues().featureSubscription) {
      // The player's subscriptions are read from the local database on the io scheduler.
      List<PlayerSubscription> subscriptions = (List<PlayerSubscription>) getDatabase()
          .loadPlayerSubscriptions(player.getPlayerSubscriptionArray())
          .subscribeOn(io.reactivex.schedulers.Schedulers.io())
          .blockingGet(Collections.emptyList());

      // blockingGet waits on this thread, and its default gives an empty list when the lookup
      // yields no value.
      for (PlayerSubscription id : subscriptions) {
        Bundle b = new Bundle(1);
        b.putString("doRecheckSubscriptions", String.valueOf(true));
        schedule.putBundleAt(id.getExpirationDate(), b);
      }
    }
    // getPlayer returns the same player field; the cooldown counts only while it is in the future.
    if (getPlayer().getActivityGiftCooldown().after(now)) {
      schedule.putEmptyAt(getPlayer().getActivityGiftCooldown());
    }
    if (activityPointsResetTime != null) {
      schedule.putEmptyAt(activityPointsResetTime);
    }
    for (HabitatOrder countryBenefitUpgrade : getDatabase().getCountryBenefitUpgrades()) {
      schedule.putEmptyAt(countryBenefitUpgrade.getCompleteDate());
    }
    for (HabitatOrder countryCreationUpgrade : getDatabase().getAllCountryCreationUpgrades()) {
      schedule.putEmptyAt(countryCreationUpgrade.getCompleteDate());
    }
    for (HabitatOrder countryCapitalCreationUpgrade :
        getDatabase().getAllCountryCapitalCreationUpgrades()) {
      schedule.putEmptyAt(countryCapitalCreationUpgrade.getCompleteDate());
    }
    for (HabitatOrder countryUpgrade : getDatabase().getCountryUpgrades()) {
      schedule.putEmptyAt(countryUpgrade.getCompleteDate());
    }

    List<BkServerAllianceModifier> allianceModifiers =
        getDatabase().getAllianceModifiers();
    for (BkServerAllianceModifier modifier : allianceModifiers) {
      schedule.putEmptyAt(modifier.getExpirationDate());
    }

    if (player.getAllianceTreasuryEligibleDate() != null) {
      int allianceTreasuryParticipationSeconds =
          GameSession2.getInstance().getDefaultValues().allianceTreasuryParticipationSeconds;
      // Eligibility date plus allianceTreasuryParticipationSeconds; for example 600 seconds adds
      // 600,000 ms.
      schedule.putEmptyAt(BkDeviceDate.fromMillis(player.getAllianceTreasuryEligibleDate().getTime() + TimeUnit.SECONDS
          .toMillis(allianceTreasuryParticipationSeconds)));
    }

    if (!schedule.isEmpty()) {
      Map.Entry candidate = schedule.peekFirst();
      long currentTime = now.getTime();
      if (candidate != null) {
        long wakeupTime;
        Bundle wakeupData;
        // Keys are times in milliseconds, compared against the now taken at the start of the run.
        boolean scheduleAtRetryTime = (Long) candidate.getKey() < currentTime;
        if (scheduleAtRetryTime) {
          // earliest entry already passed: back off, capped at 60 seconds
          retryCount = Math.min(retryCount + 1, 5);
          // 2 << retryCount doubles per step: counts 1 to 5 give 4, 8, 16, 32 and 64 seconds, the
          // last cut to 60.
          int retryWaitDurationSeconds = Math.min(60, 2 << retryCount);
          wakeupTime =
              DurationFormatter.currentTimeMillis() + TimeUnit.SECONDS.toMillis(retryWaitDurationSeconds);
          wakeupData = new Bundle();
        } else {
          // A first entry that is not yet due clears the back-off.
          retryCount = 0;
          // Takes the last entry within 5 seconds of the earliest one, so near-duplicate times
          // share one wakeup.
          Map.Entry next = schedule.findBefore((Long) candidate.getKey() + 5000L);
          // The extra 2 seconds let the server finish the event before the refresh.
          wakeupTime = (next != null ? (Long) next.getKey() : 0L) + 2000L;
          wakeupData = next != null ? (Bundle) next.getValue() : Bundle.EMPTY;
        }
        // One wake-up per run, after the clear queued at the start.
        scheduler.enqueueScheduled(wakeupTime, wakeupData);
      } else {
        retryCount = 0;
      }
    }
  }

  private void checkServerVersion(BkServerResponse response) {
    // The first version of the session is kept, and a different non-null version later aborts
    // before the response reaches the database.
    if (serverVersion != null
        && response.serverVersion != null
        && !serverVersion.equals(response.serverVersion)) {
      throw new NetworkClientCommand("New server version");
    }
    if (response.serverVersion != null) {
      serverVersion = response.serverVersion;
    }
    // True when the response names a version other than the stored model's.
    boolean disposeExisting =
        response.serverVersion != null && !isCurrentVersion(response.serverVersion);
    GameSession2 currentSession = GameSession2.getInstance();
    boolean fetchedModel = currentSession.getGameState().isValid();
    GameModel existingModel = null;
    // Only when the version matches and no valid model is in memory is the stored model for that
    // version loaded. If it is valid and GameModel.isStale() is false, it is refreshed from this
    // response; if stale, it is used as it is.
    if (!disposeExisting && !fetchedModel) {
      existingModel = GameModel.forVersion(response.serverVersion);
      fetchedModel = existingModel.isValid();
      disposeExisting = fetchedModel && !GameModel.isStale();
    }
    // A missing or invalid model, or one chosen for refresh above, is built or updated from the
    // response and committed.
    if (!fetchedModel || disposeExisting) {
      if (existingModel == null) {
        existingModel = new GameModel();
      }
      existingModel.update(response);
      // A response without a version, or one that leaves the model invalid, clears every stored
      // model and throws EmptyModelException, which stops processResponse.
      if (response.serverVersion == null || !existingModel.isValid()) {
        GameModel.clearAll();
        throw new EmptyModelException("Server has returned empty model.");
      }
      existingModel.setVersion(response.serverVersion);
      existingModel.commit();
    }

    // The model replaces the current game state only when the current one is invalid or a refresh
    // was chosen above.
    if (existingModel != null
        && existingModel.isValid()
        && (!currentSession.getGameState().isValid() || disposeExisting)) {
      currentSession.setGameState(existingModel);
    }
  }

  /**
   * Copies session values from the response; null dates and -1 counts are skipped, so a partial
   * response keeps earlier values.
   */
  private void updateFromResponse(BkServerResponse response) {
    // The server's unread discussion count (-1: the response carries none) feeds the inbox badge.
    if (response.unreadDiscussionCount != -1) {
      notificationSettings.setUnreadCount(response.unreadDiscussionCount);
    }

    // -1 means the response names no player, so player and habitat selection stay as they are.
    boolean playerInResponse = response.selectedPlayer != -1;

    if (playerInResponse) {
      try {
        // A non-Player2 object from the database throws ClassCastException before the assignment;
        // the catch below posts a PurchaseCompletedEvent and keeps the previous player.
        player = (Player2) getDatabase().getPlayer(response.selectedPlayer);
        // With no current habitat, the one saved under this player's token is selected first.
        if (currentHabitat == null) {
          selectHabitat(SelectedHabitat.builder(ResourceManager.getInstance()::getPreferences).build(this::getToken).getSelectedHabitatId());
        }

        HabitatCollection habitatCollection = player.getHabitats2();

        // A selection the player no longer owns is dropped; getHabitatList on the next step then
        // picks a fallback.
        if (!habitatCollection.containsHabitat(currentHabitat)) {
          currentHabitat = null;
        }

        habitatCollection.setSelected(getHabitatList());

        habitatCollection.setSortState(HabitatSorter.loadSortConfig());
        habitatCollection.updateUnderAttack(response);
      } catch (ClassCastException cce) {
        EventBus.getDefault().post(new PurchaseCompletedEvent());
      }
    }

    // advCluster is a nullable Boolean; a present value updates the flag and the advertisement
    // settings and posts an AdvClusterEvent.
    if (response.advCluster != null) {
      advClusterEnabled = response.advCluster;
      context.getAdvertisementSettings().setEnabled(response.advCluster);
      EventBus.getDefault().post(new AdvClusterEvent(advClusterEnabled));
    }
    if (response.responseTimestamp != null) {
      responseTimestamp = response.responseTimestamp;
      if (response.data != null && response.data.transit != null && playerInResponse) {
        transitTimestamp = response.responseTimestamp;
      }
    }
    // With partial updates off the timeout is applied on every response; otherwise only on a
    // response with a timestamp while partialUpdatePending is set.
    if (!GameSession2.getInstance().getDefaultValues().featurePartialUpdate
        || response.responseTimestamp != null && partialUpdatePending) {
      setSessionTimeout(response.sessionTimeout);
      partialUpdatePending = false;
    }
    if (response.vacationStartDate != null) {
      player.setVacationStartDate(response.vacationStartDate);
    }
    if (response.nextCycleCalculationWindowStartTime != null) {
      cycleWindowStart = response.nextCycleCalculationWindowStartTime;
    }
    if (response.nextCycleCalculationWindowEndTime != null) {
      cycleWindowEnd = response.nextCycleCalculationWindowEndTime;
    }
    if (response.medalRankingPeriodEnd != null) {
      medalRankingPeriodEnd = response.medalRankingPeriodEnd;
    }
    if (response.medalRankingPeriodStart != null) {
      medalRankingPeriodStart = response.medalRankingPeriodStart;
    }
    if (response.nextMedalRankingTime != null) {
      nextMedalRankingTime = response.nextMedalRankingTime;
    }
    if (response.lastRegionCycleRuntime != null) {
      lastRegionCycleRuntime = response.lastRegionCycleRuntime;
    }
    if (response.lastRegionCycleID != -1) {
      lastRegionCycleId = response.lastRegionCycleID;
    }
    if (response.nextScheduledRewardDate != null) {
      nextScheduledRewardDate = response.nextScheduledRewardDate;
    }

    if (response.remainingScheduledRewardCount != -1) {
      remainingScheduledRewardCount = response.remainingScheduledRewardCount;
    }
    if (response.allowProvidingHelpAfter != null) {
      allowProvidingHelpAfter = response.allowProvidingHelpAfter;
    }
    if (response.activityPointsResetTime != null) {
      activityPointsResetTime = response.activityPointsResetTime;
    }

    BkDeviceDate lifetimeEndDate = response.guestAccountLifetimeEndDate;
    if (lifetimeEndDate != null) {
      guestAccountLifetimeEnd = lifetimeEndDate;
    }
  }

  private void updateWorldTimes(BkServerResponse response) {
    if (response.worldDawn != null) {
      worldDawn = response.worldDawn;
    }
    if (response.worldDusk != null) {
      worldDusk = response.worldDusk;
    }

    // Copied even when null, unlike the other fields here, which keep their value when the
    // response lacks one; a negative gold amount counts as absent.
    nextUpdateDate = response.nextUpdateDate;

    if (response.omittedEntityArray != null) {
      omittedEntities = response.omittedEntityArray;
    }

    if (response.maximumPurchasedGoldAmount >= 0) {
      maxPurchasedGold = response.maximumPurchasedGoldAmount;
    }
  }

  @Override
  public boolean isPremium() {
    BkServerWorld world = context.worlds.getSelectedWorld();
    // True when a world is selected and it has a region data URL.
    return world != null && world.regionDataURL != null;
  }

  /**
   * Resolves habitatId against the player's habitats and stores the result as currentHabitat; with
   * no player it becomes null.
   */
  @Override
  public void selectHabitat(int habitatId) {
    HabitatCollection habitatCollection =
        player != null ? player.getHabitats2() : null;
    OwnedHabitat playerHabitat = null;
    // With no habitats left, a placeholder OwnedHabitat is built from a record holding only the
    // player id and is not saved to preferences.
    if (habitatCollection != null && habitatCollection.isEmpty()) {
      Logger.forTag("BkSession").log("Player has no habitats, did he loose all of his castles?");
      BkServerHabitat habitatDetails = new BkServerHabitat();
      habitatDetails.player = player.getId();
      OwnedHabitat newHabitat = new OwnedHabitat();
      newHabitat.updateFromServer(habitatDetails);
      newHabitat.refreshProviders(getDatabase(), habitatDetails);
      playerHabitat = newHabitat;
    } else if (habitatCollection != null) {
      // Falls back first to the current habitat if the player still owns it, then to the first
      // habitat; the choice is then saved.
      playerHabitat = habitatCollection.findById(habitatId);
      if (playerHabitat == null
          && currentHabitat != null
          && habitatCollection.containsHabitat(currentHabitat)) {
        playerHabitat = currentHabitat;
      } else if (playerHabitat == null) {
        playerHabitat = habitatCollection.getHabitat(0);
      }
      if (playerHabitat != null) {
        SelectedHabitat.builder(ResourceManager.getInstance()::getPreferences).build(this::getToken).saveSelectedHabitat(playerHabitat);
      }
    }
    currentHabitat = playerHabitat;
    if (playerHabitat != null) {
      // Error reports are tagged with the selected habitat's id.
      ErrorTracker.setHabitatId(playerHabitat.getId2());
    }
  }

  @Override
  public void clearCache() {
    // Drops the selection and the SessionUpdate receiver, then runs reset; nothing registers the
    // receiver again.
    currentHabitat = null;
    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(sessionUpdateReceiver);
    reset();
  }

  @Override
  public AdvertisementModel getAdvertisement() {
    if (advertisementModel == null) {
      advertisementModel = new AdvertisementModel();
    }
    return advertisementModel;
  }

  @Override
  public OwnedHabitat getHabitatList() {
    if (currentHabitat == null) {
      // Passes -1 as the id, so selection falls to the current or first habitat when no habitat
      // has that id.
      selectHabitat(-1);
    }
    return currentHabitat;
  }

  /** The habitat the player has selected; see getHabitatList. */
  public OwnedHabitat getHabitat() {
    return getHabitatList();
  }

  @Override
  public String getToken() {
    // keyPrefix with the player id, or -1 without a player; in debug builds an id of 0 throws
    // DumbDeveloperException.
    int playerId = player != null ? player.getId() : -1;
    if (playerId == 0 && DebugFlags.DEBUG) {
      throw new DumbDeveloperException("User isn't loaded yet. Player.getId() = 0");
    }
    return keyPrefix(playerId);
  }

  public void reset() {
    // Under the instance lock, marks the session disconnected, drops the advertisement model,
    // unregisters the scheduler and clears the shared habitat collection, the database and this
    // preference store; the receiver stays registered.
    synchronized (this) {
      connected = false;
      advertisementModel = null;
      scheduler.unregister();
      HabitatCollection.getInstance().clear();
      getDatabase().clear();
      preferenceStore.edit().clear().apply();
    }
  }

  @Override
  public BkServerResponse processResponse(
      BkServerResponse response, boolean responseIsLocalCacheFromBkLaunch) {
    // Order matters: the version check runs before the response reaches the database, default
    // values are set before the database and scheduling read them, and the database update comes
    // before updateFromResponse reads the selected player back.
    scheduler.enqueueClear();

    checkServerVersion(response);
    updateWorldTimes(response);
    GameSession2.getInstance().setDefaultValues(response.defaultValues);
    // The world and player prefix goes with the response; the local-cache flag is passed through
    // unchanged.
    getDatabase().handleResponse(keyPrefix(response.selectedPlayer), response,
        responseIsLocalCacheFromBkLaunch);

    updateFromResponse(response);
    // currentDataLag is the round trip that picks the collected schedule or the back-off.
    scheduleNotifications(response.currentDataLag);
    final boolean hasCastles = !player.getHabitats2().isEmpty();
    final boolean lostMostCastles = player.isAllianceHelpEligible();

    // Three cases throw after scheduling has run: no castles and help-eligible, help-eligible with
    // castles left, and no castles without eligibility; only a player with castles who is not
    // eligible continues.
    if (!hasCastles && lostMostCastles) {
      throw new NetworkClientCommand(
          ClientCommand.Builder.builder()
              .setMessage(
                  "You lost all your castles. "
                      + "Do you want to get help from your alliance "
                      + "to upgrade the new one?")
              .build());
    }

    if (lostMostCastles) {
      throw new NetworkClientCommand(
          ClientCommand.Builder.builder()
              .setMessage(
                  "You lost big percentage of your castles. "
                      + "Do you want to get help from your alliance "
                      + "to upgrade the new one?")
              .build());
    }

    if (!hasCastles) {
      throw new NetworkClientCommand(
          ClientCommand.Builder.builder()
              .setMessage("You have no castle left. Do you want to start anew?")
              .build());
    }

    // Reapplies the saved habitat choice to the new data before the achievement checks.
    selectHabitat(SelectedHabitat.builder(ResourceManager.getInstance()::getPreferences).build(this::getToken).getSelectedHabitatId());
    stateSaver.checkAchievements(context);
    player.getHabitats2().getHabitats(false);
    EventBus.getDefault().post(
            new DataUpdatedEvent(player.getHabitats2().sumTransitValues()));
    return response;
  }

  public static void sendRequestWithoutData(
      final Session session,
      final RxNetHandlerFactory requestHandler,
      final Action action) {
    // Same as sendRequest with no event and no result callback.
    sendRequest(session, requestHandler, null, action, null);
  }

  private static void prefetch(final app.support.GameSession session) {
    // Nothing to prefetch: no subscription service is held (billing is the unpaid stand-in); the
    // player's subscriptions are loaded when read (Database.loadPlayerSubscriptions).
  }

  private static void invokeCallback(Action action, BkServerResponse response) {
    // The response is not used; only the action runs.
    action.call();
  }

  // next sync check after three quarters of the session timeout
  private void setSessionTimeout(double sessionTimeout) {
    // Truncates to whole seconds; for example 100 s gives 50 + 25 = 75 s and 7 s gives 3 + 1 = 4
    // s.
    int timeout = (int) sessionTimeout;
    nextSyncCheck =
        BkDeviceDate.fromMillis(DurationFormatter.currentTimeMillis() + TimeUnit.SECONDS
            .toMillis((timeout>>1) + (timeout>>2)));
  }

  @Override
  public int getSelectedWorldId() {
    // Returns remainingScheduledRewardCount, which is -1 until a response supplies it.
    return remainingScheduledRewardCount;
  }

  @Override
  public void setSelectedWorldId(int id) {
    // Cancels the system notification whose type is id; scheduleNotifications calls this for
    // listed types with no pending notice.
    BkNotificationHandler.cancel(context, id);
  }

  @Override
  public BkDeviceDate getLastLoginDate() {
    // Returns worldDusk.
    return worldDusk;
  }

  @Override
  public BkDeviceDate getLastSyncDate() {
    // Returns allowProvidingHelpAfter, null until a response sends it.
    return allowProvidingHelpAfter;
  }

  @Override
  public BkDeviceDate getServerTime() {
    // Returns medalRankingPeriodEnd.
    return medalRankingPeriodEnd;
  }

  @Override
  public boolean hasFeature(String feature) {
    // True when feature is among the omitted entities of the last response that listed any.
    return ArrayUtils.contains(omittedEntities, feature);
  }

  @Override
  public BkDeviceDate getNextUpdateDate() {
    // Backed by guestAccountLifetimeEnd; the nextUpdateDate field is separate and set only by
    // updateWorldTimes.
    return guestAccountLifetimeEnd;
  }

  @Override
  public void setNextUpdateDate(BkDeviceDate next) {
    guestAccountLifetimeEnd = next;
  }

  @Override
  public void setSynced(boolean flag) {
    // Writes allianceFlag, which controls the AllianceChangedEvent in scheduleNotifications.
    allianceFlag = flag;
  }

  @Override
  public BkDeviceDate getStartDate() {
    // Returns medalRankingPeriodStart.
    return medalRankingPeriodStart;
  }

  @Override
  public void setAchievementsListener(AchievementListener achievementListener) {
    achievements.setListener(achievementListener);
  }

  @Override
  public int getLastRegionCycleId() {
    return lastRegionCycleId;
  }

  @Override
  public BkDeviceDate getLastRegionCycleRuntime() {
    return lastRegionCycleRuntime;
  }

  @Override
  public BkDeviceDate getExpiryDate() {
    // Returns nextMedalRankingTime.
    return nextMedalRankingTime;
  }

  @Override
  public BkDeviceDate getNextCycleCalculationWindowStartTime() {
    return cycleWindowStart;
  }

  @Override
  public int getRetryCount() {
    // Returns maxPurchasedGold.
    return maxPurchasedGold;
  }

  @Override
  public PreferenceStore getMessageHandler() {
    return preferenceStore;
  }

  @Override
  public boolean isAdvertisementEnabled() {
    // True only when worldDawn is strictly before worldDusk.
    return worldDawn.before(worldDusk);
  }

  @Override
  public ResourceProvider getTextProvider() {
    return statistics;
  }

  @Override
  public BkDeviceDate getBanEndDate() {
    // Returns activityPointsResetTime.
    return activityPointsResetTime;
  }

  @Override
  public BkDeviceDate getMaintenanceEnd() {
    // Returns worldDawn.
    return worldDawn;
  }

  @Override
  public BkDeviceDate getNextCycleCalculationWindowEndTime() {
    return cycleWindowEnd;
  }

  @Override
  public Database getDatabase() {
    // Looked up from BkDatabase on every call, with the holder and this session.
    return BkDatabase.getInstance(context, this);
  }

  @Override
  public void setOnline(boolean online) {
    // Writes partialUpdatePending, the same flag that setFullUpdateRequested writes.
    partialUpdatePending = online;
  }

  @Override
  public boolean isOnline() {
    // Returns advClusterEnabled.
    return advClusterEnabled;
  }

  @Override
  public String getErrorMessage() {
    // Returns transitTimestamp, the same value as getPartialTransitUpdateSince.
    return transitTimestamp;
  }

  @Override
  public void setPaused(boolean pause) {
    // Writes connected, as setLaunching does.
    connected = pause;
  }

  @Override
  public String getUrl() {
    AccountManager account = context.accountManager;
    // The account name followed by ".notes", or null without an account manager; getAccount() must
    // then be non-null.
    return account != null
        ? String.format(Locale.US, "%s.notes", account.getAccount().getName())
        : null;
  }

  @Override
  public String getPartialUpdateSince() {
    // getAuthKey returns the same responseTimestamp.
    return responseTimestamp;
  }

  @Override
  public String getPartialTransitUpdateSince() {
    return transitTimestamp;
  }

  @Override
  public boolean isFullUpdateRequested() {
    return partialUpdatePending;
  }

  @Override
  public void setFullUpdateRequested(boolean fullUpdateRequested) {
    partialUpdatePending = fullUpdateRequested;
  }

  @Override
  public String getAuthKey() {
    return responseTimestamp;
  }

  @Override
  public boolean isDemo() {
    // True once nextSyncCheck has passed.
    return BkDeviceDate.now().after(nextSyncCheck);
  }

  @Override
  public boolean isInitialized() {
    // Always true here, while NullSession returns false.
    return true;
  }

  @Override
  public AchievementManager getAchievements() {
    return achievements;
  }

  @Override
  public Player2 getPlayer() {
    return player;
  }

  @Override
  public boolean isConnected() {
    return connected;
  }

  @Override
  public void setLaunching(boolean launching) {
    connected = launching;
  }

  @Override
  public boolean hasAlliance() {
    return player != null && player.isInAlliance();
  }

  @Override
  public void disconnect() {
    // Like the start of reset, but keeps the database, the preferences and the advertisement
    // model.
    synchronized (this) {
      connected = false;
      scheduler.unregister();
    }
  }

  @Override
  public void setHabitatList(OwnedHabitat habitatList) {
    // Only the id is used, so selectHabitat's fallbacks apply.
    selectHabitat(habitatList.getId2());
  }

  @Override
  public void setTextProvider(ResourceProvider textProvider) {
    statistics = textProvider;
  }

  @Override
  public InboxCounter getAccount() {
    return notificationSettings;
  }

  @Override
  public BkDeviceDate getStartTime() {
    // Returns nextScheduledRewardDate.
    return nextScheduledRewardDate;
  }

}
