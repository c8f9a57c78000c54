/*
 * Keeps the client's in-memory copy of game state and updates it from server responses.
 * handleResponse takes the lock, raises the global data version and runs applyResponse. That
 * method sends each section of the response data to an apply helper. A helper either updates an
 * object in a map or SparseArray keyed by server id, or writes the rows through to a local
 * database DAO. Each section stamps its type in dataVersions with the response's version, so
 * readers can compare versions to spot changes. Events gathered during the update are posted on
 * the EventBus only after the lock is released. One shared instance comes from getInstance, and
 * clear() empties it and drops it so the next call builds a fresh one.
 */
package com.dorrefen.bk.model;

import android.content.Context;
import android.util.SparseArray;

import com.dd.plist.NSObject;
import com.dorrefen.bk.database.BkLocalDatabase;
import com.dorrefen.bk.database.DiscussionRepository;
import com.dorrefen.bk.database.DiscussionStore;
import com.dorrefen.bk.database.ForumThreadRepository;
import com.dorrefen.bk.database.PlayerStore;
import com.dorrefen.bk.database.SystemMessageRepository;
import com.dorrefen.bk.database.AllianceStore;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgrade;
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList;
import com.dorrefen.bk.model.alliance.AllianceClash;
import com.dorrefen.bk.model.alliance.AllianceWelveRaClash;
import com.dorrefen.bk.model.alliance.AllianceTransitClash;
import com.dorrefen.bk.model.alliance.AllianceForumThread;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.model.alliance.AllianceSummary;
import com.dorrefen.bk.model.alliance.ForumThreadEntry;
import com.dorrefen.bk.model.alliance.OwnAlliance;
import com.dorrefen.bk.model.habitat.ConstructionJob;
import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.HabitatMap;
import com.dorrefen.bk.model.habitat.HabitatOrder;
import com.dorrefen.bk.model.habitat.HabitatUnitOrder;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.habitat.ReservationList;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.ranking.RankCategory;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.reports.ReportGroupCache;
import com.dorrefen.bk.model.server.AllianceBuildingWithResources;
import com.dorrefen.bk.model.server.BkCountryBenefitUpgradeOrder;
import com.dorrefen.bk.model.server.BkActiveCountryBenefit;
import com.dorrefen.bk.model.server.BkInvitedFriend;
import com.dorrefen.bk.model.server.BkServerPlayerHeroPieces;
import com.dorrefen.bk.model.server.BkRegionControlItem;
import com.dorrefen.bk.model.server.BkRegionCountry;
import com.dorrefen.bk.model.server.BkRegionInfo;
import com.dorrefen.bk.model.server.BkServerAlliance;
import com.dorrefen.bk.model.server.BkServerAllianceClash;
import com.dorrefen.bk.model.server.BkServerAllianceHelpPlayer;
import com.dorrefen.bk.model.server.BkServerAllianceMedalData;
import com.dorrefen.bk.model.server.BkServerAllianceReport;
import com.dorrefen.bk.model.server.BkServerAllianceSharing;
import com.dorrefen.bk.model.server.BkServerBuildingUpgrade;
import com.dorrefen.bk.model.server.BkServerCountryCapitalCreationOrder;
import com.dorrefen.bk.model.server.BkServerCountryCreationOrder;
import com.dorrefen.bk.model.server.BkServerCountryUpgradeOrder;
import com.dorrefen.bk.model.server.BkServerData;
import com.dorrefen.bk.model.server.BkServerDiplomacy;
import com.dorrefen.bk.model.server.BkServerDiscussion;
import com.dorrefen.bk.model.server.BkServerDiscussionMemberChange;
import com.dorrefen.bk.model.server.BkServerForumThread;
import com.dorrefen.bk.model.server.BkServerForumThreadEntry;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerHabitatBuff;
import com.dorrefen.bk.model.server.BkServerHabitatMission;
import com.dorrefen.bk.model.server.BkServerHabitatUnit;
import com.dorrefen.bk.model.server.BkServerHabitatUpgradeOrder;
import com.dorrefen.bk.model.server.BkServerKnowledgeOrder;
import com.dorrefen.bk.model.server.BkServerPlayer;
import com.dorrefen.bk.model.server.BkServerPlayerArtifact;
import com.dorrefen.bk.model.server.BkServerPlayerHero;
import com.dorrefen.bk.model.server.BkServerPlayerHeroUpgradeOrder;
import com.dorrefen.bk.model.server.BkServerRegionBuildingUpgrade;
import com.dorrefen.bk.model.server.BkServerReservation;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.BkServerSystemMessage;
import com.dorrefen.bk.model.server.BkServerTile;
import com.dorrefen.bk.model.server.BkServerTrackableEvent;
import com.dorrefen.bk.model.server.BkServerTrackingEventHistory;
import com.dorrefen.bk.model.server.BkServerTransit;
import com.dorrefen.bk.model.server.BkServerUnitOrder;
import com.dorrefen.bk.model.server.PlayerBuilding;
import com.dorrefen.bk.model.server.PlayerSubscription;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.ui.main.gameoptions.GemstonePopUpSettings;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.collections.CollectionsKt;

import galvodex.GalvoDex;

import artifacts.PlayerArtifact;

import org.greenrobot.eventbus.EventBus;

import conquest.ConquestRules;

import events.AllianceChangedEvent;
import events.ConqueredCastleEvent;
import events.HabitatUpgradedEvent;
import events.LostCastleEvent;
import events.NewEventsEvent;

import regions.MedalSnapshot;

import regionsmap.RegionMapDataManager;

import app.errors.CompareUtils;
import support.RepositoryDispatcher;

import app.events3.GiftEvent;
import app.events3.HistoryTrackedEvent;
import app.events3.ServerEvent;

import io.reactivex.Maybe;

import app.habitat.map.ServerHabitatTile;

import tournament2.TournamentYieldEntry;

public class BkDatabase implements Database {

    /**
     * The shared instance; clear() sets it back to null, after which getInstance constructs a new
     * database with that call's context and session.
     */
    private static volatile Database instance;
    /**
     * Null until a response carries clash battles; takeAllianceClashBattles hands the list out and
     * nulls it, and resetAlliance nulls it when the player's alliance changes.
     */
    private List allianceClashBattles;
    /**
     * Same lifecycle as the battle list: filled from allianceClashTransit, handed out once by
     * takeAllianceClashTransits, and nulled by resetAlliance.
     */
    private List allianceClashTransits;
    /**
     * Filled from allianceClashWelveRa and handed out once by takeAllianceClashSupportBridges;
     * resetAlliance leaves this list alone.
     */
    private List allianceClashSupportBridges;
    private final AtomicBoolean dirty = new AtomicBoolean();
    /**
     * Held by handleResponse for the whole of applyResponse; getDataVersion reports -1 while it is
     * held, which in turn makes the take methods return null.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Forum thread ids the server reports as unread; the copy-on-write set lets readers iterate a
     * snapshot while a response replaces the contents.
     */
    private final Set unreadThreadIds = new CopyOnWriteArraySet<>();
    /**
     * Ids of reports already marked as known; Set.add returning false on a duplicate id is what
     * markReportKnown passes back.
     */
    private final Set knownReportIds = new CopyOnWriteArraySet<>();
    private final AtomicBoolean cleared = new AtomicBoolean(false);
    /**
     * Replaced as a whole whenever a response carries allianceModifier; an empty array from the
     * server empties it.
     */
    private final List allianceModifiers = new ArrayList<>(0);
    /**
     * Starts as the shared immutable empty list and is only ever reassigned to a fresh ArrayList,
     * so getHeroPieces never returns null.
     */
    private List heroPieces;
    private List heroSkillActivations;
    private List activityPointRewards;
    /**
     * -1 until the first handleResponse, which copies that response's selectedPlayer here; the
     * shown code assigns it nowhere else.
     */
    private int currentPlayerId;
    /**
     * Pre-incremented once per handleResponse, so the first response is version 1; getDataVersion
     * falls back to it for types with no entry of their own.
     */
    private int dataVersion;
    /**
     * Result of the last sortAllianceReports call, kept so getCustomSortedReports can return it
     * without sorting again.
     */
    private List customSortedReports;
    /**
     * Alliance reports from the last response that carried them, sorted with
     * compareAllianceReportsByDate.
     */
    private List sortedAllianceReports;
    private final GemstonePopUpSettings gemstonePopUpHandler;
    /**
     * Returned as the notification cache; refreshItems removes keys from it and clear() empties
     * it.
     */
    private final Map pendingKeys;
    private final BkLocalDatabase localDatabase;
    private Session session;
    private final DiscussionStore discussionRepository;
    private final PlayerStore forumThreadRepository;
    private final AllianceStore systemMessageRepository;
    /**
     * Players keyed by player id; the selected player is stored as a Player2 and all others as
     * plain Player.
     */
    private final SparseArray<Player> players;
    /**
     * Habitats keyed by habitat id; a stored object is replaced by a new OwnedHabitat or
     * PublicHabitat when its ownership or public type changes.
     */
    private final SparseArray<PublicHabitat> habitats;
    private final SparseArray<Alliance> alliances;
    private final Map<String, UpgradableBuildingOrder> habitatBuildingUpgrades;
    private final Map<String, BkServerHabitatUnit> habitatUnits;
    private final Map<String, PlayerBuildingUpgrade> playerBuildingUpgrades;
    private final Map<String, Transit> transits;
    private final Map<String, HabitatUnitOrder> habitatUnitOrders;
    private final Map<String, MissionRecord> habitatMissions;
    private final Map<String, HabitatKnowledgeOrder> knowledgeOrders;
    private final Map<String, DiplomacyEntry> diplomacies;
    /**
     * Not final because takeTiles and onLowMemory swap in a new empty map rather than clearing the
     * old one.
     */
    private Map<Object, ServerHabitatTile> tiles;
    private final Map<String, PlayerArtifact> artifacts;
    private final Map<String, HabitatBuff> habitatBuffs;
    private final Map<String, ServerEvent> trackableEvents;
    private final Map<Object, HistoryTrackedEvent> trackingEventHistories;
    private final Collection pendingItems;
    private final Collection queuedItems;
    private final Map<Object, GiftEvent> trackableEventStates;
    /**
     * Not final because resetAlliance replaces it with a new empty SparseArray.
     */
    private SparseArray<ReservationEntry> reservations;
    private final Map<String, MedalSnapshot> allianceMedals;
    private final SparseArray<DiscussionMemberChange> discussionMemberChanges;
    private final RegionMapDataManager regionMapDataManager;
    private final ReportGroupCache reportCache;
    /**
     * Not final because resetAlliance replaces it with a new empty map.
     */
    private Map<String, AllianceSharing> allianceSharings;
    private final Map<String, ConstructionJob> habitatUpgradeOrders;
    /**
     * Maps a model class to the data version of the last response that touched that kind of data;
     * cleared only by clear().
     */
    private final Map<Class, Integer> dataVersions;
    /**
     * Rebuilt from scratch on each response that carries allianceHelpPlayer; no data version is
     * stamped for it.
     */
    private final Players allianceHelpPlayers;
    /**
     * Starts as a CopyOnWriteArrayList, but applyResponse and clear() later assign plain
     * ArrayLists, so the copy-on-write behaviour only lasts until the first region update.
     */
    private List<BkRegionInfo> regionInfos;
    /**
     * Replaced in place from response.data.activeTournament; getActiveTournaments returns this
     * same list object, so callers see later replacements.
     */
    private final List activeTournaments;
    private final List activePlayerTournaments;
    /** The player-tournament yields of the last tournament details response. */
    private final List<TournamentYieldEntry> playerTournamentYields = new ArrayList<>();
    /** The alliance-tournament yields of the last tournament details response. */
    private final List<TournamentYieldEntry> allianceTournamentYields = new ArrayList<>();
    private List invitedFriendsList;
    private final List<BkRegionControlItem> regionsControls;
    private final Map<String, RegionBuildingUpgrade> regionBuildingUpgrades;
    private final Map<String, AllianceBuildingUpgrade> allianceBuildingUpgrades;
    private final Map<String, HeroUpgrade> heroUpgrades;
    private final SparseArray<HeroState> heroes;
    /**
     * The seven rank tables are loaded from the response's defaultValues only when the matching
     * rank array is present, and clear() does not reset them.
     */
    private final RankTable playerRankTable;
    private final RankTable playerRankFemaleTable;
    private final RankTable allianceRankTable;
    private final RankTable regionRankTable;
    private final RankTable countryRankTable;
    private final RankTable gemstoneRankTable;
    private final RankTable heroRankTable;
    private final List<RegionCountry> regionCountries;
    private final List<BkActiveCountryBenefit> activeCountryBenefits;
    private final Map<String, CountryBenefitUpgrade> countryBenefitUpgrades;
    private final Map<String, CountryCapitalCreationUpgrade> countryCapitalCreationUpgrades;
    private final Map<String, CountryCreationUpgrade> countryCreationUpgrades;
    private final Map<String, CountryUpgrade> countryUpgrades;

    /**
     * Private; getInstance is the only caller. Collections, counters and rank tables start empty,
     * the local database singleton is fetched, and three repositories are created that each get
     * their own dispatcher and a reference back to this database.
     */
    private BkDatabase(Context context, Session gameSession) {
        List emptyList = Collections.EMPTY_LIST;
        heroPieces = emptyList;
        heroSkillActivations = emptyList;
        activityPointRewards = emptyList;
        currentPlayerId = -1;
        dataVersion = 0;
        customSortedReports = new ArrayList<>(0);
        sortedAllianceReports = new ArrayList<>(0);
        gemstonePopUpHandler = new GemstonePopUpSettings();
        pendingKeys = new HashMap<>(0);
        // The Room-style database is fetched once and kept; all DAO writes and deletes in this
        // class go through it.
        this.localDatabase = BkLocalDatabase.Companion.getInstance(context);
        this.session = gameSession;
        discussionRepository = new DiscussionRepository(this, new RepositoryDispatcher());
        forumThreadRepository = new ForumThreadRepository(this, new RepositoryDispatcher());
        systemMessageRepository = new SystemMessageRepository(this, new RepositoryDispatcher());
        cleared.set(false);
        players = new SparseArray<>();
        habitats = new SparseArray<>();
        alliances = new SparseArray<>();
        habitatBuildingUpgrades = new HashMap<>();
        habitatUnits = new HashMap<>();
        playerBuildingUpgrades = new HashMap<>();
        transits = new HashMap<>();
        habitatUnitOrders = new HashMap<>();
        habitatMissions = new HashMap<>();
        knowledgeOrders = new HashMap<>();
        diplomacies = new HashMap<>();
        tiles = new HashMap<>();
        artifacts = new HashMap<>();
        habitatBuffs = new HashMap<>();
        trackableEvents = new HashMap<>();
        trackingEventHistories = new HashMap<>();
        pendingItems = new ArrayList<>();
        queuedItems = new ArrayList<>();
        trackableEventStates = new HashMap<>();
        reservations = new SparseArray<>();
        allianceMedals = new HashMap<>();
        discussionMemberChanges = new SparseArray<>();
        dirty.set(true);
        regionMapDataManager = new RegionMapDataManager(context, this);
        reportCache = new ReportGroupCache();
        allianceSharings = new HashMap<>();
        habitatUpgradeOrders = new HashMap<>(0);
        dataVersions = new HashMap<>();
        allianceHelpPlayers = new Players(0);
        regionInfos = new CopyOnWriteArrayList<>();
        activeTournaments = new ArrayList<>();
        activePlayerTournaments = new ArrayList<>();
        invitedFriendsList = new ArrayList<>();
        regionsControls = new ArrayList<>();
        regionBuildingUpgrades = new HashMap<>();
        allianceBuildingUpgrades = new HashMap<>();
        heroUpgrades = new HashMap<>();
        heroes = new SparseArray<>();
        playerRankTable = new RankTable();
        playerRankFemaleTable = new RankTable();
        allianceRankTable = new RankTable();
        regionRankTable = new RankTable();
        countryRankTable = new RankTable();
        gemstoneRankTable = new RankTable();
        heroRankTable = new RankTable();
        regionCountries = new ArrayList<>();
        activeCountryBenefits = new ArrayList<>();
        countryBenefitUpgrades = new HashMap<>();
        countryCapitalCreationUpgrades = new HashMap<>();
        countryCreationUpgrades = new HashMap<>();
        countryUpgrades = new HashMap<>();
    }

    /**
     * Upserts a buff by server id, reusing any stored object so holders of it see the new values.
     * Fields are applied before loadBuff resolves links through this database.
     */
    private void applyHabitatBuff(BkServerHabitatBuff serverHabitatBuff) {
        HabitatBuff habitatBuff = habitatBuffs.get(serverHabitatBuff.id);
        if (habitatBuff == null) {
            habitatBuff = new HabitatBuff();
            habitatBuffs.put(serverHabitatBuff.id, habitatBuff);
        }
        habitatBuff.applyServerBuff(serverHabitatBuff);
        habitatBuff.loadBuff(this, serverHabitatBuff);
    }

    /**
     * Unlike the upsert helpers, this builds a new object each time, so a repeated id replaces the
     * stored order and earlier references stop seeing updates.
     */
    private void applyKnowledgeOrder(BkServerKnowledgeOrder serverKnowledgeOrder) {
        HabitatKnowledgeOrder order = new HabitatKnowledgeOrder();
        order.updateFromServer(serverKnowledgeOrder);
        knowledgeOrders.put(serverKnowledgeOrder.id, order);
    }

    /**
     * Same replace-by-new-object pattern as knowledge orders, keyed by the server mission id.
     */
    private void applyHabitatMission(BkServerHabitatMission serverMission) {
        MissionRecord mission = new MissionRecord();
        mission.updateFromServer(serverMission);
        habitatMissions.put(serverMission.id, mission);
    }

    /**
     * Decodes the plist node into a server unit object and stores that raw object under its id; a
     * duplicate id overwrites the earlier unit.
     */
    private void applyHabitatUnit(final NSObject nsObject) {
        final BkServerHabitatUnit unit = GalvoDex.extractFrom(nsObject).into(new BkServerHabitatUnit());
        habitatUnits.put(unit.id, unit);
    }

    /**
     * Upserts by server id, keeping the existing ConstructionJob instance. setDestination runs
     * after the field update and is given this database to resolve its target.
     */
    private void applyHabitatUpgradeOrder(BkServerHabitatUpgradeOrder serverEntity) {
        ConstructionJob order = habitatUpgradeOrders.get(serverEntity.id);
        if (order == null) {
            order = new ConstructionJob();
            habitatUpgradeOrders.put(serverEntity.id, order);
        }
        order.updateFromServer(serverEntity);
        order.setDestination(this, serverEntity);
    }

    /**
     * The map key is read from the parsed upgrade, so it must come after updateFromServer; a
     * repeated order id replaces the stored upgrade.
     */
    private void applyHeroUpgrade(BkServerPlayerHeroUpgradeOrder upgradeOrder) {
        HeroUpgrade upgrade = new HeroUpgrade();
        upgrade.updateFromServer(upgradeOrder);
        heroUpgrades.put(upgrade.getOrderId(), upgrade);
    }

    /**
     * Stores a freshly built artifact under the server id, replacing any earlier one.
     */
    private void applyArtifact(BkServerPlayerArtifact serverArtifact) {
        PlayerArtifact artifact = new PlayerArtifact();
        artifact.update(serverArtifact);
        artifacts.put(serverArtifact.id, artifact);
    }

    /**
     * No in-memory copy is kept: the building goes straight to the chatDao table and is read back
     * through loadPlayerBuildings.
     */
    private void applyPlayerBuilding(NSObject nsObject) {
        final PlayerBuilding building = GalvoDex.extractFrom(nsObject).into(new PlayerBuilding());
        localDatabase.chatDao().insert(building);
    }

    /**
     * Decoded through GalvoDex, then converted into a domain upgrade keyed by its own order id.
     */
    private void applyPlayerBuildingUpgrade(NSObject nsObject) {
        final BkServerBuildingUpgrade serverBuildingUpgrade = GalvoDex.extractFrom(nsObject).into(new BkServerBuildingUpgrade());
        PlayerBuildingUpgrade buildingUpgrade = new PlayerBuildingUpgrade();
        buildingUpgrade.updateFromServer(serverBuildingUpgrade);
        playerBuildingUpgrades.put(buildingUpgrade.getOrderId(), buildingUpgrade);
    }

    /**
     * Written straight to the unitDao table; loadPlayerSubscriptions reads it back.
     */
    private void applyPlayerSubscription(NSObject nsObject) {
        final PlayerSubscription playerSubscription = GalvoDex.extractFrom(nsObject).into(new PlayerSubscription());
        localDatabase.unitDao().insert(playerSubscription);
    }

    /**
     * Replace-by-new-object, keyed by the order id taken from the parsed upgrade.
     */
    private void applyRegionBuildingUpgrade(BkServerRegionBuildingUpgrade regionBuildingUpgrade) {
        RegionBuildingUpgrade buildingUpgrade = new RegionBuildingUpgrade();
        buildingUpgrade.updateFromServer(regionBuildingUpgrade);
        regionBuildingUpgrades.put(buildingUpgrade.getOrderId(), buildingUpgrade);
    }

    /**
     * Upserts into the int-keyed SparseArray, then lets the entry resolve its links through this
     * database once its own fields are set.
     */
    private void applyReservation(BkServerReservation serverReservation) {
        ReservationEntry reservationEntry = reservations.get(serverReservation.id);
        if (reservationEntry == null) {
            reservationEntry = new ReservationEntry();
            reservations.put(serverReservation.id, reservationEntry);
        }
        reservationEntry.updateFrom(serverReservation);
        reservationEntry.resolveLinks(this, serverReservation);
    }

    /**
     * Reads the field once into a local so the whole upsert works on one map even if takeTiles
     * swaps the field. Tile fields are updated before loadHabitats links habitats.
     */
    private void applyTile(BkServerTile serverTile) {
        Map<Object, ServerHabitatTile> tiles = this.tiles;
        ServerHabitatTile tile = tiles.get(serverTile.id);
        if (tile == null) {
            tile = new ServerHabitatTile();
            tiles.put(serverTile.id, tile);
        }
        tile.update(serverTile);
        tile.loadHabitats(this, serverTile);
    }

    /**
     * Splits trackable events into two stores. Events for which hasMatchingEventName is true are
     * kept in trackableEvents under their event name. All others are kept in trackableEventStates
     * under their id and served as gift events. New objects are updated before being stored
     * because the key is read from the updated object.
     */
    private void applyTrackableEvent(BkServerTrackableEvent event) {
        if (event.hasMatchingEventName()) {
            ServerEvent serverEvent = trackableEvents.get(event.eventName);
            if (serverEvent == null) {
                serverEvent = new ServerEvent();
                serverEvent.update(event);
                trackableEvents.put(serverEvent.getEventName(), serverEvent);
            }
            else {
                serverEvent.update(event);
            }
        }
        else {
            GiftEvent giftEvent = trackableEventStates.get(event.id);
            if (giftEvent == null) {
                giftEvent = new GiftEvent();
                giftEvent.update(event);
                trackableEventStates.put(giftEvent.getId(), giftEvent);
            }
            else {
                giftEvent.update(event);
            }
        }
    }

    /**
     * Upsert keyed by the server id; an existing history object is updated in place.
     */
    private void applyTrackingEventHistory(BkServerTrackingEventHistory serverEntity) {
        HistoryTrackedEvent historyTrackedEvent = trackingEventHistories.get(serverEntity.id);
        if (historyTrackedEvent == null) {
            historyTrackedEvent = new HistoryTrackedEvent();
            historyTrackedEvent.update(serverEntity);
            trackingEventHistories.put(serverEntity.id, historyTrackedEvent);
        }
        else {
            historyTrackedEvent.update(serverEntity);
        }
    }

    /**
     * Builds and links a new Transit, then keeps it only if it has not arrived by now. For
     * example, a transit whose arrival is before now removes any stored transit with the same id
     * instead of being added. Otherwise it replaces the stored one.
     */
    private void applyTransit(final BkServerTransit bkServerTransit, final BkDeviceDate now) {
        final Transit transit = new Transit();
        transit.updateFromServer(bkServerTransit);
        transit.updateHabitats(this, bkServerTransit);
        if (transit.arrivesBeforeDate(now)) {
            transits.remove(bkServerTransit.id);
        }
        else {
            transits.put(bkServerTransit.id, transit);
        }
    }

    private void applyUnitOrder(BkServerUnitOrder unitOrder) {
        HabitatUnitOrder order = new HabitatUnitOrder();
        order.updateFromServer(unitOrder);
        habitatUnitOrders.put(unitOrder.id, order);
    }

    /**
     * Runs only for the stored selected player and only for private player data (hasGold). It acts
     * when the server's habitat id array differs from the one the stored player holds.
     */
    private void handlePlayerHabitatChanges(final int dataVersion, final Set<Event> generatedEvents, final BkServerPlayer serverPlayer, final Player player, final String host, final PreferenceStore preferences) {
        int[] previousHabitatArray = null;
        if (player != null) {
            previousHabitatArray = player.getHabitatIdList();
        }

        // Check if there are any habitats that no longer belong to us
        if (serverPlayer.hasGold() && !Arrays.equals(serverPlayer.habitatArray, previousHabitatArray)) {
            // Each id in the ArrayUtils.subtract result goes through removeHabitat with its units
            // and orders. Only one lost-castle event is raised however many ids there are. A null
            // result raises none.
            final int[] lostHabitats = ArrayUtils.subtract(serverPlayer.habitatArray, previousHabitatArray);
            if (lostHabitats != null) {
                for (final int lostHabitatId : lostHabitats) {
                    removeHabitat(lostHabitatId, dataVersion);
                }
                generatedEvents.add(Event.OUR_PLAYER_HAS_LOST_CASTLE);
            }
            // ConquestRules decides from the habitat count, the host and the preferences whether a
            // conquered-castle event is due; the event set keeps it from being added twice.
            if (ConquestRules.INSTANCE.check(serverPlayer.habitatArray.length, host, preferences)) {
                generatedEvents.add(Event.OUR_PLAYER_HAS_CONQUERED_CASTLE);
            }
        }
    }

    /**
     * Used when the selected player is not stored yet. Precondition: the server player must carry
     * private data (hasGold), or DumbDeveloperException is thrown and the whole response update
     * aborts.
     */
    private void checkConqueredCastle(final Set<Event> generatedEvents, final BkServerPlayer serverPlayer, final String host, final PreferenceStore preferences) {
        if (!serverPlayer.hasGold()) {
            throw new DumbDeveloperException("Method should be called with private player only!");
        }
        if (ConquestRules.INSTANCE.check(serverPlayer.habitatArray.length, host, preferences)) {
            generatedEvents.add(Event.OUR_PLAYER_HAS_CONQUERED_CASTLE);
        }
    }

    /**
     * Matching keys are collected first and removed after the loop, because removing through the
     * map while iterating its entry set would throw ConcurrentModificationException. Orders with a
     * null complete date are never collected.
     */
    private void removeFinishedEntries(Map<String, ? extends HabitatOrder> orders) {
        final List<String> finishedOrders = new ArrayList<>();
        for (Map.Entry<String, ? extends HabitatOrder> entry : orders.entrySet()) {
            HabitatOrder order = entry.getValue();
            if (order.getCompleteDate() != null && !order.getCompleteDate().isInPast()) {
                finishedOrders.add(entry.getKey());
            }
        }
        orders.keySet().removeAll(finishedOrders);
    }

    /**
     * One timestamp is taken for the whole pass. The keys are copied to an array so entries can be
     * removed inside the loop without disturbing iteration.
     */
    private void removeFinishedTransits() {
        final BkDeviceDate now = BkDeviceDate.now();
        if (!transits.isEmpty()) {
            String[] keys = new String[transits.size()];
            transits.keySet().toArray(keys);

            for (String key : keys) {
                Transit transit = transits.get(key);
                if (transit != null && transit.arrivesBeforeDate(now)) {
                    transits.remove(transit.getId());
                }
            }
        }
    }

    /**
     * Wipes the data that belongs to the previous alliance and stamps each affected type with
     * changeId, so readers notice the change.
     */
    private void resetAlliance(int allianceId, int changeId) {
        alliances.remove(allianceId);
        dataVersions.put(OwnAlliance.class, changeId);
        dataVersions.put(Alliance.class, changeId);

        // The playerDao table is where forum threads are saved (see addForumThreads), so this
        // empties the old alliance's forum.
        localDatabase.playerDao().deleteAll();
        dataVersions.put(AllianceForumThread.class, changeId);
        dataVersions.put(ForumThreadEntry.class, changeId);

        allianceClashBattles = null;
        dataVersions.put(AllianceSummary.class, changeId);
        allianceClashTransits = null;
        dataVersions.put(AllianceTransitClash.class, changeId);

        // Sharings and reservations are only replaced, and their versions bumped, when they are
        // null or non-empty. An already empty map or array keeps its version.
        Map<String, AllianceSharing> allianceSharings = this.allianceSharings;
        if (allianceSharings == null || !allianceSharings.isEmpty()) {
            this.allianceSharings = new HashMap<>(0);
            dataVersions.put(AllianceSharing.class, changeId);
        }

        SparseArray<ReservationEntry> reservations = this.reservations;
        if (reservations == null || reservations.size() > 0) {
            this.reservations = new SparseArray<>(0);
            dataVersions.put(ReservationEntry.class, changeId);
        }
    }

    /**
     * Unknown ids are a no-op, and no version is stamped for them. For a known habitat, the units
     * it provided are removed. For an owned habitat, its knowledge orders, unit orders and active
     * upgrade order are removed too. The habitat itself is removed last.
     */
    private void removeHabitat(int previouslyOwnedHabitatId, int dataVersion) {
        PublicHabitat lostHabitat = habitats.get(previouslyOwnedHabitatId);
        if (lostHabitat != null) {
            dataVersions.put(BkServerHabitatUnit.class, dataVersion);

            // Remove all units provided by this habitat
            List<String> lostProvidedUnits = new ArrayList<>();
            // Matching keys are gathered and removed in bulk afterwards, again to avoid changing
            // the map during iteration.
            Iterator<Map.Entry<String, BkServerHabitatUnit>> iterator = habitatUnits.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, BkServerHabitatUnit> entry = iterator.next();
                if (previouslyOwnedHabitatId == entry.getValue().sourceHabitat) {
                    lostProvidedUnits.add(entry.getKey());
                }
            }
            habitatUnits.keySet().removeAll(lostProvidedUnits);

            if (lostHabitat instanceof OwnedHabitat) {
                OwnedHabitat ownedHabitat = (OwnedHabitat) lostHabitat;
                // remove all knowledge orders
                List<String> lostKnowledgeOrders = new ArrayList<>();
                // The habitat's own order lists give the ids to delete from the shared order maps.
                for (Object order : ownedHabitat.getKnowledgeOrders()) {
                    lostKnowledgeOrders.add(((HabitatKnowledgeOrder) order).getOrderId());
                }
                knowledgeOrders.keySet().removeAll(lostKnowledgeOrders);

                // remove all unit orders
                List<String> lostUnitOrders = new ArrayList<>();
                for (Object order : ownedHabitat.getUnitOrders()) {
                    lostUnitOrders.add(((HabitatUnitOrder) order).getOrderId());
                }
                habitatUnitOrders.keySet().removeAll(lostUnitOrders);

                // remove the active upgrade order of this habitat
                HabitatOrder upgrade = ownedHabitat.findActiveUpgradeOrder(GameSession2.getInstance().getGameState().habitatUpgrades);
                if (upgrade != null) {
                    habitatUpgradeOrders.keySet().remove(upgrade.getOrderId());
                }
            }
            habitats.remove(previouslyOwnedHabitatId);
        }
    }

    /**
     * The clash helpers below share one pattern: copy the server fields first, then resolve the
     * habitat references through this database.
     */
    private AllianceSummary createAllianceClashBattle(BkServerAllianceClash clash) {
        AllianceSummary battle = new AllianceSummary();
        battle.update(clash);
        battle.updateHabitat(this, clash);
        return battle;
    }

    private AllianceWelveRaClash createClashWelveRa(BkServerAllianceClash clash) {
        AllianceWelveRaClash welveRa = new AllianceWelveRaClash();
        welveRa.update(clash);
        welveRa.updateHabitat(this, clash);
        return welveRa;
    }

    private AllianceTransitClash createClashTransit(BkServerAllianceClash clash) {
        AllianceTransitClash clashTransit = new AllianceTransitClash();
        clashTransit.update(clash);
        clashTransit.updateHabitat(this, clash);
        return clashTransit;
    }

    /**
     * The context and session take effect only when the instance is created. On later calls a
     * GameSession replaces the stored session through registerListener, and other Session types
     * are ignored.
     */
    public static Database getInstance(Context context, Session gs) {
        // Double-checked locking on the volatile field, so the constructor runs at most once per
        // instance lifetime. The gs argument is stored only when the instance is created. Later
        // calls register it only if it is a GameSession.
        if (instance == null) {
            synchronized (BkDatabase.class) {
                if (instance == null) {
                    instance = new BkDatabase(context, gs);
                }
            }
        } else {
            if (gs instanceof GameSession) {
                instance.registerListener((GameSession) gs);
            }
        }
        return instance;
    }

    /**
     * Returns true at the first habitat whose stored detailed type differs from the server's.
     * Habitats not stored yet, and server types of -1, never count as a change.
     */
    private boolean hasChangedHabitatType(BkServerHabitat[] habitats) {
        for (BkServerHabitat habitat : habitats) {
            if (isHabitatTypeChanged(getPublicHabitat(habitat.id), habitat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Precondition: the stored player has a non-null alliance. When its id differs from the
     * server's, the old alliance id is reset. For example, stored 12 and server 0 removes alliance
     * 12 and raises the alliance-changed event.
     */
    private void handleAllianceChange(final int dataVersion, final Set<Event> generatedEvents, final int possiblyUpdatedAllianceId, final Player player) {
        Alliance currentAlliance = player.getAlliance();
        if (currentAlliance.getId() != possiblyUpdatedAllianceId) {
            resetAlliance(currentAlliance.getId(), dataVersion);
            generatedEvents.add(Event.OUR_PLAYER_HAS_CHANGED_ALLIANCE);
        }
    }

    /**
     * Every building whose buildingID is not 100 is visible. For that id, the featureEventBuilding
     * flag in GameSession2's default values decides.
     */
    private static Boolean isBuildingVisible(PlayerBuilding building) {
        if (building.buildingID != 100) {
            return Boolean.TRUE;
        }
        return GameSession2.getInstance().getDefaultValues().featureEventBuilding;
    }

    /**
     * Returns the original set when there is nothing extra, and the extra set when the original is
     * null. Otherwise the extra events are added into the original set, which is changed and
     * returned.
     */
    private Set<Event> mergeSets(Set<Event> additionalEvents, Set<Event> originalEvents) {
        if (additionalEvents == null || additionalEvents.isEmpty()) {
            return originalEvents;
        }
        else if (originalEvents == null) {
            return additionalEvents;
        }
        originalEvents.addAll(additionalEvents);
        return originalEvents;
    }

    /**
     * A new alliance is created as OwnAlliance if it contains the selected player. A stored plain
     * Alliance is swapped for a new OwnAlliance once the server sends details, so references to
     * the old object stop receiving updates. Fields are applied before players are resolved.
     */
    private void updateAlliance(int selectedPlayer, BkServerAlliance bkServerAlliance) {
        Alliance entity = alliances.get(bkServerAlliance.id);
        boolean isMyAlliance = bkServerAlliance.hasPlayer(selectedPlayer);
        if (entity == null) {
            entity = isMyAlliance ? new OwnAlliance() : new Alliance();
            alliances.put(bkServerAlliance.id, entity);
        }
        else if (bkServerAlliance.hasDetails() && !(entity instanceof OwnAlliance)) {
            entity = new OwnAlliance();
            alliances.put(bkServerAlliance.id, entity);
        }

        entity.update(bkServerAlliance);
        entity.updatePlayers(this, bkServerAlliance);
    }

    /**
     * Written straight to the allianceDao table; getAllianceBuildings reads it back by id.
     */
    private void applyAllianceBuilding(NSObject nsObject) {
        final AllianceBuildingWithResources allianceBuilding = GalvoDex.extractFrom(nsObject).into(new AllianceBuildingWithResources());
        localDatabase.allianceDao().insert(allianceBuilding);
    }

    /**
     * Same decode-and-convert path as player building upgrades, stored in the alliance upgrade map
     * under its order id.
     */
    private void applyAllianceBuildingUpgrade(NSObject nsObject) {
        final BkServerBuildingUpgrade serverBuildingUpgrade = GalvoDex.extractFrom(nsObject).into(new BkServerBuildingUpgrade());
        AllianceBuildingUpgrade buildingUpgrade = new AllianceBuildingUpgrade();
        buildingUpgrade.updateFromServer(serverBuildingUpgrade);
        allianceBuildingUpgrades.put(buildingUpgrade.getOrderId(), buildingUpgrade);
    }

    /**
     * Upserts by medal id and returns the snapshot, so the caller can also store it under its
     * name.
     */
    private MedalSnapshot updateAllianceMedal(BkServerAllianceMedalData serverEntity) {
        MedalSnapshot medalSnapshot = allianceMedals.get(serverEntity.getAllianceMedalId());
        if (medalSnapshot == null) {
            medalSnapshot = new MedalSnapshot();
            allianceMedals.put(serverEntity.getAllianceMedalId(), medalSnapshot);
        }

        medalSnapshot.loadFrom(serverEntity);

        return medalSnapshot;
    }

    /**
     * Upsert keyed by sharing id; resolve runs after update so the links see current fields.
     */
    private void applyAllianceSharing(BkServerAllianceSharing serverAllianceSharing) {
        AllianceSharing allianceSharing = allianceSharings.get(serverAllianceSharing.id);
        if (allianceSharing == null) {
            allianceSharing = new AllianceSharing();
            allianceSharings.put(serverAllianceSharing.id, allianceSharing);
        }
        allianceSharing.update(serverAllianceSharing);
        allianceSharing.resolve(this, serverAllianceSharing);
    }

    /**
     * Replace-by-new-object keyed by the parsed order id, in the map read by
     * getHabitatBuildingUpgrades.
     */
    private void applyHabitatBuildingUpgrade(BkServerBuildingUpgrade buildingUpgrade) {
        UpgradableBuildingOrder order = new UpgradableBuildingOrder();
        order.updateFromServer(buildingUpgrade);
        habitatBuildingUpgrades.put(order.getOrderId(), order);
    }

    /**
     * The four country order helpers share one pattern: build a new upgrade, fill it, and store it
     * under its own order id, replacing any earlier entry.
     */
    private void applyCountryBenefitUpgrade(BkCountryBenefitUpgradeOrder serverEntity) {
        CountryBenefitUpgrade upgrade = new CountryBenefitUpgrade();
        upgrade.updateFromServer(serverEntity);
        countryBenefitUpgrades.put(upgrade.getOrderId(), upgrade);
    }

    private void applyCountryCapitalCreation(BkServerCountryCapitalCreationOrder serverEntity) {
        CountryCapitalCreationUpgrade upgrade = new CountryCapitalCreationUpgrade();
        upgrade.updateFromServer(serverEntity);
        countryCapitalCreationUpgrades.put(upgrade.getOrderId(), upgrade);
    }

    /**
     * Keeps the server order and passes the current session to each report; the callers sort the
     * list afterwards.
     */
    private List<AllianceReport> toAllianceReports(BkServerAllianceReport[] reports) {
        final List<AllianceReport> result = new ArrayList<>(reports.length);
        for (BkServerAllianceReport report : reports) {
            AllianceReport allianceReport = new AllianceReport();
            allianceReport.update(report, session);
            result.add(allianceReport);
        }
        return result;
    }

    private void applyCountryCreation(BkServerCountryCreationOrder serverEntity) {
        CountryCreationUpgrade upgrade = new CountryCreationUpgrade();
        upgrade.updateFromServer(serverEntity);
        countryCreationUpgrades.put(upgrade.getOrderId(), upgrade);
    }

    private void applyCountryUpgrade(BkServerCountryUpgradeOrder serverEntity) {
        CountryUpgrade upgrade = new CountryUpgrade();
        upgrade.updateFromServer(serverEntity);
        countryUpgrades.put(upgrade.getOrderId(), upgrade);
    }

    /**
     * Handles habitats whose public type changed. Precondition: the selected player is stored as a
     * Player2, because of the cast. An owned habitat of that player first gets its fortress
     * expansion ids removed from the map and handed to player.setHabitats, then is re-applied.
     */
    private void upgradeHabitats(final int selectedPlayer, final List<BkServerHabitat> habitats) {
        final Player2 player = (Player2) getPlayer(selectedPlayer);
        for (BkServerHabitat habitat : habitats) {
            if (habitat.player == selectedPlayer) {
                PublicHabitat habitatAt = getPublicHabitat(habitat.id);
                if (habitatAt instanceof OwnedHabitat) {
                    final HabitatMap fortressExpansions = ((OwnedHabitat) habitatAt).getFortressExpansions();
                    final int size = fortressExpansions.size();
                    final int[] expansionsArray = new int[size];
                    for (int i = 0; i < size; i++) {
                        // Each expansion id is removed from the habitat map and recorded in the
                        // same position of the array passed to the player.
                        final int key = fortressExpansions.getAt(i).getId2();
                        expansionsArray[i] = key;
                        this.habitats.remove(key);
                    }
                    player.setHabitats(this, expansionsArray);
                }
                applyHabitat(habitat, habitatAt);
            } else {
                // Habitats of other players are simply dropped. The second applyResponse pass
                // started by the caller then recreates them through updateHabitat with their new
                // type.
                this.habitats.remove(habitat.id);
            }
        }
        // Once the current player is stored, this drops the tile cache and the discussion member
        // changes, so tiles are rebuilt from later responses.
        onLowMemory();
    }

    /**
     * Upsert keyed by diplomacy id. Entries the own alliance no longer lists are pruned later in
     * applyResponse.
     */
    private void applyDiplomacy(BkServerDiplomacy entry) {
        DiplomacyEntry diplomacyEntry = diplomacies.get(entry.id);
        if (diplomacyEntry == null) {
            diplomacyEntry = new DiplomacyEntry();
            diplomacies.put(entry.id, diplomacyEntry);
        }
        diplomacyEntry.loadFromServer(entry);
        diplomacyEntry.resolveAlliance(this);
    }

    /**
     * Each id in the player's habitat array that is stored as a plain PublicHabitat is replaced by
     * the OwnedHabitat from cloneForPlayer. Unknown ids and already-owned habitats are left alone.
     * The version is stamped only when a replacement happens.
     */
    private void upgradeHabitatTypes(int dataVersion, int[] createdHabitatIds, int playerId) {
        if (createdHabitatIds != null) {
            for (int habitatId : createdHabitatIds) {
                final PublicHabitat previousHabitat = habitats.get(habitatId);
                if (previousHabitat != null && !(previousHabitat instanceof OwnedHabitat)) {
                    OwnedHabitat ownedHabitat = previousHabitat.cloneForPlayer(this, playerId);
                    habitats.put(habitatId, ownedHabitat);
                    dataVersions.put(OwnedHabitat.class, dataVersion);
                }
            }
        }
    }

    /**
     * Upsert keyed by int id. Players are resolved in a later step of applyResponse, after the
     * players themselves have been stored.
     */
    private void applyDiscussionMemberChange(final BkServerDiscussionMemberChange serverMemberChange) {
        DiscussionMemberChange memberChange = discussionMemberChanges.get(serverMemberChange.id);
        if (memberChange == null) {
            memberChange = new DiscussionMemberChange();
            memberChange.updateFromServer(serverMemberChange);
            discussionMemberChanges.put(serverMemberChange.id, memberChange);
        }
        else {
            memberChange.updateFromServer(serverMemberChange);
        }
    }

    /**
     * Applies one response in a fixed order: tiles, players, rank tables, events, orders, units,
     * DB-backed rows, transits, alliances, heroes, habitats, buffs, messages, clashes, forum,
     * links, regions, tournaments. Later steps resolve references to objects stored by earlier
     * ones, so reordering sections can leave links unresolved. Returns the events to dispatch.
     */
    private Set<Event> applyResponse(final String host, final BkServerResponse response, final BkServerData data, final int dataVersion, final boolean derivedChange) {
        // Map tiles are applied even when the response carries no data block.
        if (response.map != null) {
            dataVersions.put(ServerHabitatTile.class, dataVersion);
            for (BkServerTile tile : response.map.tileArray) {
                applyTile(tile);
            }
        }

        // Without a data block nothing else applies, and the immutable empty set means no events.
        if (data == null)
            return Collections.emptySet();

        // A new set of events that will be reported after all data has been applied
        Set<Event> generatedEvents = new HashSet<>();

        // Becomes true only when the selected player is in this response. It gates the
        // clear-and-reload of tracking events, medals, trackable events and histories, so partial
        // responses do not wipe them.
        boolean containsPlayer = false;
        if (data.player != null) {
            dataVersions.put(Player.class, dataVersion);
            // A non-positive selectedPlayer falls back to the player id captured from the first
            // response.
            final int selectedPlayer = resolveSelectedPlayer(response.selectedPlayer);
            for (BkServerPlayer serverPlayer : data.player) {
                // Update the selected player
                if (serverPlayer.id == selectedPlayer) {
                    dataVersions.put(Player2.class, dataVersion);
                    Player player = players.get(selectedPlayer);
                    if (player != null) {
                        // Promoting newly held habitats to OwnedHabitat first lets the alliance
                        // and habitat checks see the current ownership types.
                        if (serverPlayer.hasGold()) {
                            upgradeHabitatTypes(dataVersion, serverPlayer.habitatArray, serverPlayer.id);
                        }
                        handleAllianceChange(dataVersion, generatedEvents, serverPlayer.alliance, player);
                        handlePlayerHabitatChanges(dataVersion, generatedEvents, serverPlayer, player, host, ResourceManager.getInstance().getDefaultPreferences());
                    }
                    else {
                        checkConqueredCastle(generatedEvents, serverPlayer, host, ResourceManager.getInstance().getDefaultPreferences());
                    }
                    // The recursive pass started at the habitat step passes derivedChange true, so
                    // only then, or when a caller asks for it, is the selected player itself
                    // updated here.
                    if (derivedChange) {
                        addPlayers(selectedPlayer, serverPlayer);
                    }
                    containsPlayer = true;
                }
                // Ensure at least an empty player exists
                else {
                    // Every other player in the response is created or refreshed, so later link
                    // resolution can find it.
                    addPlayers(selectedPlayer, serverPlayer);
                }
            }
        }
        if (response.defaultValues != null && response.defaultValues.playerRank != null) {
            playerRankTable.loadRanks(response.defaultValues.playerRank);
        }
        if (response.defaultValues != null && response.defaultValues.playerRankFemale != null) {
            playerRankFemaleTable.loadRanks(response.defaultValues.playerRankFemale);
        }
        if (response.defaultValues != null && response.defaultValues.allianceRank != null) {
            allianceRankTable.loadRanks(response.defaultValues.allianceRank);
        }
        if (response.defaultValues != null && response.defaultValues.regionRank != null) {
            regionRankTable.loadRanks(response.defaultValues.regionRank);
        }
        if (response.defaultValues != null && response.defaultValues.countryRank != null) {
            countryRankTable.loadRanks(response.defaultValues.countryRank);
        }
        if (response.defaultValues != null && response.defaultValues.gemstoneRank != null) {
            gemstoneRankTable.loadRanks(response.defaultValues.gemstoneRank);
        }
        if (response.defaultValues != null && response.defaultValues.heroRank != null) {
            heroRankTable.loadRanks(response.defaultValues.heroRank);
        }

        // The version is stamped whenever the section is present, but the stored gift events are
        // cleared and reloaded only when the selected player came along too.
        if (data.trackingEvent != null) {
            dataVersions.put(GiftEvent.class, dataVersion);
            if (containsPlayer) {
                trackableEventStates.clear();
                for (BkServerTrackableEvent event : data.trackingEvent) {
                    applyTrackableEvent(event);
                }
            }
        }
        // Clearing first drops medals the server no longer sends. Each snapshot ends up under both
        // its medal id and its name, so getAllianceMedal accepts either key.
        if (data.allianceMedals != null && containsPlayer) {
            allianceMedals.clear();
            for (BkServerAllianceMedalData serverMedal : data.allianceMedals) {
                final MedalSnapshot medal = updateAllianceMedal(serverMedal);
                allianceMedals.put(medal.getName(), medal);
            }
        }

        PreferenceStore preferenceStore = ResourceManager.getInstance().getDefaultPreferences();
        // The tutorial flag is stored per host, so each server keeps its own value.
        String key = host + "PREF_KEY_SHOULD_START_TUTORIAL";
        // Trackable events are taken when this server's tutorial flag is unset, or when the
        // featureServerTrackedNewTutorial default is off.
        if (data.trackableEvent != null && (!preferenceStore.getBoolean(key, false) ||
                !GameSession2.getInstance().getDefaultValues().featureServerTrackedNewTutorial)) {
            dataVersions.put(ServerEvent.class, dataVersion);
            if (containsPlayer) {
                trackableEvents.clear();
                for (BkServerTrackableEvent event : data.trackableEvent) {
                    applyTrackableEvent(event);
                }
            }
        }
        // Raised whenever any trackable event is stored, even if this response changed none, so
        // the sticky new-events notice is posted again after each such response.
        if (!trackableEvents.isEmpty()) {
            generatedEvents.add(Event.NEW_EVENTS_AVAILABLE);
        }
        if (data.trackingEventHistory != null) {
            dataVersions.put(HistoryTrackedEvent.class, dataVersion);
            if (containsPlayer) {
                trackingEventHistories.clear();
                for (BkServerTrackingEventHistory history : data.trackingEventHistory) {
                    applyTrackingEventHistory(history);
                }
            }
        }

        // Order sections follow one pattern: stamp the version, prune through
        // removeFinishedEntries, then upsert or replace each server order.
        if (data.habitatUpgradeOrder != null) {
            dataVersions.put(ConstructionJob.class, dataVersion);
            removeFinishedEntries(habitatUpgradeOrders);
            for (BkServerHabitatUpgradeOrder serverUpgradeOrder : data.habitatUpgradeOrder) {
                applyHabitatUpgradeOrder(serverUpgradeOrder);
            }
        }
        if (data.habitatBuildingUpgrade != null) {
            dataVersions.put(UpgradableBuildingOrder.class, dataVersion);
            removeFinishedEntries(habitatBuildingUpgrades);
            for (BkServerBuildingUpgrade buildingUpgrade : data.habitatBuildingUpgrade) {
                applyHabitatBuildingUpgrade(buildingUpgrade);
            }
        }
        if (data.habitatUnitOrder != null) {
            dataVersions.put(HabitatUnitOrder.class, dataVersion);
            removeFinishedEntries(habitatUnitOrders);
            for (BkServerUnitOrder unitOrder : data.habitatUnitOrder) {
                applyUnitOrder(unitOrder);
            }
        }
        // Units are never pruned here; entries go away only when overwritten by id, when their
        // source habitat is removed, or on clear().
        if (data.habitatUnit != null) {
            dataVersions.put(BkServerHabitatUnit.class, dataVersion);
            for (NSObject serverUnit : data.habitatUnit.getArray()) {
                applyHabitatUnit(serverUnit);
            }
        }

        // The next three sections write straight to local database tables instead of in-memory
        // maps, stamping the row class so readers know to reload.
        if (data.playerBuilding != null) {
            dataVersions.put(PlayerBuilding.class, dataVersion);
            for (NSObject serverBuilding : data.playerBuilding.getArray()) {
                applyPlayerBuilding(serverBuilding);
            }
        }

        if (data.playerSubscription != null) {
            dataVersions.put(PlayerSubscription.class, dataVersion);
            for (NSObject serverSubscription : data.playerSubscription.getArray()) {
                applyPlayerSubscription(serverSubscription);
            }
        }

        if (data.allianceBuilding != null) {
            dataVersions.put(AllianceBuildingWithResources.class, dataVersion);
            for (NSObject serverAllianceBuilding : data.allianceBuilding.getArray()) {
                applyAllianceBuilding(serverAllianceBuilding);
            }
        }

        // Player building upgrades stamp the UpgradableBuildingOrder version rather than their own
        // class, so a reader of that version sees habitat, player and alliance building upgrade
        // changes alike.
        if (data.playerBuildingUpgrade != null) {
            dataVersions.put(UpgradableBuildingOrder.class, dataVersion);
            for (NSObject serverBuildingUpgrade : data.playerBuildingUpgrade.getArray()) {
                applyPlayerBuildingUpgrade(serverBuildingUpgrade);
            }
        }

        if (data.allianceBuildingUpgrade != null) {
            dataVersions.put(UpgradableBuildingOrder.class, dataVersion);
            for (NSObject serverBuildingUpgrade : data.allianceBuildingUpgrade.getArray()) {
                applyAllianceBuildingUpgrade(serverBuildingUpgrade);
            }
        }

        if (data.regionBuildingUpgrade != null) {
            dataVersions.put(RegionBuildingUpgrade.class, dataVersion);
            for (BkServerRegionBuildingUpgrade regionBuildingUpgrade : data.regionBuildingUpgrade) {
                applyRegionBuildingUpgrade(regionBuildingUpgrade);
            }
        }

        if (data.playerHeroesUpgrade != null) {
            dataVersions.put(HeroUpgrade.class, dataVersion);
            removeFinishedEntries(heroUpgrades);
            for (BkServerPlayerHeroUpgradeOrder upgradeOrder : data.playerHeroesUpgrade) {
                applyHeroUpgrade(upgradeOrder);
            }
        }

        // Runs on every response with data, so arrived transits disappear even when no transit
        // section is sent.
        removeFinishedTransits();

        if (data.transit != null) {
            dataVersions.put(Transit.class, dataVersion);
            // One timestamp for the whole section, so all transits in the response are judged
            // against the same instant.
            final BkDeviceDate now = BkDeviceDate.now();
            for (BkServerTransit transit : data.transit) {
                applyTransit(transit, now);
            }
        }
        if (data.habitatMission != null) {
            dataVersions.put(MissionRecord.class, dataVersion);
            removeFinishedEntries(habitatMissions);
            for (BkServerHabitatMission serverMission : data.habitatMission) {
                applyHabitatMission(serverMission);
            }
        }
        if (data.habitatKnowledgeOrder != null) {
            dataVersions.put(HabitatKnowledgeOrder.class, dataVersion);
            removeFinishedEntries(knowledgeOrders);
            for (BkServerKnowledgeOrder bkServerKnowledgeOrder : data.habitatKnowledgeOrder) {
                applyKnowledgeOrder(bkServerKnowledgeOrder);
            }
        }

        // Replaces the sorted report list; no data version is stamped for alliance reports.
        if (data.allianceReport != null) {
            applyAllianceReports(data.allianceReport);
        }
        if (data.alliance != null) {
            dataVersions.put(OwnAlliance.class, dataVersion);
            for (BkServerAlliance alliance : data.alliance) {
                updateAlliance(resolveSelectedPlayer(response.selectedPlayer), alliance);
            }
        }
        if (data.diplomacy != null) {
            dataVersions.put(DiplomacyEntry.class, dataVersion);
            for (BkServerDiplomacy entry : data.diplomacy) {
                applyDiplomacy(entry);
            }
        }
        // response.data is the same object as data on both the normal and the recursive pass,
        // since handleResponse passes response.data through.
        if (response.data.playerHeroesArray != null) {
            applyPlayerHeroes(response.data.playerHeroesArray);
        }

        // Hero pieces, skill activations and activity rewards are each replaced by a fresh list
        // when present and kept unchanged when absent.
        if (response.data.playerHeroesPiecesArray != null) {
            heroPieces = new ArrayList<>();
            heroPieces.addAll(Arrays.asList(response.data.playerHeroesPiecesArray));
        }

        if (data.playerHeroesSkillActivation != null) {
            heroSkillActivations = new ArrayList<>();
            heroSkillActivations.addAll(Arrays.asList(data.playerHeroesSkillActivation));
        }

        if (data.activityPointReward != null) {
            activityPointRewards = new ArrayList<>();
            activityPointRewards.addAll(Arrays.asList(data.activityPointReward));
        }

        // Habitats are applied only when the same data block carries no report.
        if (data.habitat != null && data.report == null) {
            // Checked before updateHabitats changes anything, so the comparison is against the
            // types stored before this response.
            if (hasChangedHabitatType(data.habitat)) {
                generatedEvents.add(Event.HABITAT_WAS_UPGRADED);
            }

            // Returns true when any habitat's public type changed; by then upgradeHabitats has
            // already replaced or removed the affected objects.
            final boolean gotNewHabitats = updateHabitats(resolveSelectedPlayer(response.selectedPlayer), data.habitat, dataVersion);

            // Habitat types changed, so the whole response is applied again
            if (gotNewHabitats) {
                // The second pass reuses the same dataVersion and passes derivedChange true. The
                // immediate return means the remaining sections (buffs onward) are applied only by
                // that pass.
                Set<Event> additionalEvents = applyResponse(host, response, data, dataVersion, true);
                Set<Event> mergedEvents = mergeSets(additionalEvents, generatedEvents);
                // mergeSets returns either generatedEvents itself or the second pass's set, so
                // this addAll folds the second pass's events in.
                if (mergedEvents != null) {
                    generatedEvents.addAll(mergedEvents);
                }
                return generatedEvents;
            }
        }

        if (data.habitatBuff != null) {
            dataVersions.put(HabitatBuff.class, dataVersion);
            // Expired buffs are removed through the iterator before the new ones are applied,
            // which avoids a ConcurrentModificationException.
            Iterator<Map.Entry<String, HabitatBuff>> iterator = habitatBuffs.entrySet().iterator();
            while (iterator.hasNext()) {
                HabitatBuff buff = iterator.next().getValue();
                if (buff.isExpired()) {
                    iterator.remove();
                }
            }
            for (BkServerHabitatBuff serverHabitatBuffData : data.habitatBuff) {
                applyHabitatBuff(serverHabitatBuffData);
            }
        }

        if (data.discussion != null) {
            dataVersions.put(Discussion.class, dataVersion);
            // blockingAwait waits on this thread for the write to finish, so the rows are stored
            // before the lock is released and events go out.
            localDatabase.baseDao().saveAll(data.discussion).blockingAwait();
        }

        if (data.discussionEntry != null) {
            dataVersions.put(DiscussionEntry.class, dataVersion);
            localDatabase.discussionDao().saveEntries(data.discussionEntry);
        }

        if (data.discussionMemberChange != null) {
            dataVersions.put(DiscussionMemberChange.class, dataVersion);
            for (BkServerDiscussionMemberChange serverMemberChange : data.discussionMemberChange) {
                applyDiscussionMemberChange(serverMemberChange);
            }
        }

        // System messages follow the same blocking write, into the reportDao table.
        if (data.systemMessage != null) {
            dataVersions.put(SystemMessageItem.class, dataVersion);
            localDatabase.reportDao().saveAll(data.systemMessage).blockingAwait();
        }
        if (data.playerArtifact != null) {
            dataVersions.put(PlayerArtifact.class, dataVersion);
            for (BkServerPlayerArtifact serverArtifact : data.playerArtifact) {
                applyArtifact(serverArtifact);
            }
        }

        if (data.habitatReservation != null) {
            dataVersions.put(ReservationEntry.class, dataVersion);
            for (BkServerReservation serverReservation : data.habitatReservation) {
                applyReservation(serverReservation);
            }
        }

        // Clash lists are rebuilt from scratch, so clashes missing from the response disappear.
        if (data.allianceClashBattle != null) {
            // Destroy existing collection and add all items from the server
            dataVersions.put(AllianceSummary.class, dataVersion);
            allianceClashBattles = new ArrayList<>(data.allianceClashBattle.length);
            for (BkServerAllianceClash clash : data.allianceClashBattle) {
                allianceClashBattles.add(createAllianceClashBattle(clash));
            }
        }

        if (data.allianceClashTransit != null) {
            dataVersions.put(AllianceTransitClash.class, dataVersion);
            allianceClashTransits = new ArrayList<>(data.allianceClashTransit.length);
            for (BkServerAllianceClash clash : data.allianceClashTransit) {
                allianceClashTransits.add(createClashTransit(clash));
            }
        }

        if (data.allianceClashWelveRa != null) {
            dataVersions.put(AllianceWelveRaClash.class, dataVersion);
            allianceClashSupportBridges = new ArrayList<>(data.allianceClashWelveRa.length);
            for (BkServerAllianceClash clash : data.allianceClashWelveRa) {
                allianceClashSupportBridges.add(createClashWelveRa(clash));
            }
        }

        if (data.allianceSharing != null) {
            dataVersions.put(AllianceSharing.class, dataVersion);
            for (BkServerAllianceSharing serverAllianceSharing : data.allianceSharing) {
                applyAllianceSharing(serverAllianceSharing);
            }
        }

        // The helper list is rebuilt in server order; an empty array empties it.
        if (data.allianceHelpPlayer != null) {
            allianceHelpPlayers.clear();
            for (BkServerAllianceHelpPlayer player : data.allianceHelpPlayer) {
                AllianceHelpPlayer helpPlayer = new AllianceHelpPlayer();
                helpPlayer.updateFromServer(player);
                allianceHelpPlayers.add(helpPlayer);
            }
        }

        // Threads are saved, and waited for, before their messages. Messages are processed only
        // when threads came in the same response.
        if (data.forumThread != null) {
            dataVersions.put(AllianceForumThread.class, dataVersion);
            localDatabase.playerDao().saveAll(data.forumThread).blockingAwait();
            if (data.forumMessage != null) {
                dataVersions.put(ForumThreadEntry.class, dataVersion);
                for (BkServerForumThread serverForumThread : data.forumThread) {
                    // Each message listed in a thread's forumMessageArray is given that thread's
                    // id through setDraftContent before insertion. For example, a thread listing
                    // two message ids stamps both of those messages. The cost is threads times
                    // messages.
                    Set threadEntryIds = new HashSet<>(Arrays.asList(serverForumThread.forumMessageArray));
                    for (BkServerForumThreadEntry threadEntry : data.forumMessage) {
                        if (threadEntryIds.contains(threadEntry.id)) {
                            threadEntry.setDraftContent(serverForumThread.id);
                        }
                    }
                }
                localDatabase.worldDao().insertAll(data.forumMessage);
            }
        }

        // This second pass over players runs after habitats and alliances are stored, so
        // updateHabitatsAndAlliance can resolve them.
        final BkServerPlayer[] players = data.player;
        if (data.discussionMemberChange != null) {
            for (BkServerDiscussionMemberChange serverMemberChange : data.discussionMemberChange) {
                // Relies on the member-change step above having stored every id in this array,
                // since get() returns null for unknown ids.
                discussionMemberChanges.get(serverMemberChange.id).resolvePlayers(this, serverMemberChange);
            }
        }
        if (players != null) {
            for (BkServerPlayer entry : players) {
                final Player player = this.players.get(entry.id);
                if (player != null) {
                    player.updateHabitatsAndAlliance(this, entry);
                }
            }
        }

        // A current player without an alliance cannot have unread alliance threads, so the set is
        // emptied.
        if (getPlayer(currentPlayerId) != null) {
            final Player currentPlayer = getPlayer(currentPlayerId);
            if (!currentPlayer.isInAlliance()) {
                if (!unreadThreadIds.isEmpty()) {
                    unreadThreadIds.clear();
                }
            }
        }

        // Runs after the clearing step, so an unread array from the server always wins.
        if (response.unreadThreadArray != null) {
            unreadThreadIds.clear();
            unreadThreadIds.addAll(Arrays.asList(response.unreadThreadArray));
        }
        // Only the first alliance that carries details is used; the break skips any others.
        if (data.alliance != null) {
            for (BkServerAlliance alliance : data.alliance) {
                if (alliance.hasDetails()) {
                    if (alliance.diplomacyToArray != null) {
                        // Diplomacy entries whose ids this alliance no longer lists are dropped.
                        diplomacies.keySet().retainAll(Arrays.asList(alliance.diplomacyToArray));
                    }
                    if (alliance.habitatReservationArray != null || alliance.sharedHabitatReservationArray != null) {
                        // concatAll merges the own and shared reservation id arrays, and that
                        // combined list is passed to ArrayUtils.removeKeys on the stored
                        // reservations.
                        int[] reservations = ArrayUtils.concatAll(
                                alliance.habitatReservationArray,
                                alliance.sharedHabitatReservationArray
                        );
                        ArrayUtils.removeKeys(this.reservations, reservations);
                        dataVersions.put(ReservationEntry.class, dataVersion);
                    }
                    break;
                }
            }
        }

        // An empty or missing array leaves the previous region controls in place, so the server
        // cannot empty this list.
        if (!ArrayUtils.isEmpty(response.data.regionsControls)) {
            regionsControls.clear();
            regionsControls.addAll(Arrays.asList(response.data.regionsControls));
        }

        if (!ArrayUtils.isEmpty(response.data.regionCountry)) {
            regionCountries.clear();
            // Each server country is wrapped in a RegionCountry that gets this database for
            // lookups.
            List<RegionCountry> countryList = CollectionsKt.map(Arrays.asList(response.data.regionCountry), this::toRegionCountry);
            regionCountries.addAll(countryList);
        }

        if (!ArrayUtils.isEmpty(response.data.activeCountryBenefits)) {
            activeCountryBenefits.clear();
            activeCountryBenefits.addAll(Arrays.asList(response.data.activeCountryBenefits));
        }

        // The four country order sections follow the stamp, prune and replace pattern of the
        // habitat orders.
        if (data.countryBenefitUpgradeOrder != null) {
            dataVersions.put(CountryBenefitUpgrade.class, dataVersion);
            removeFinishedEntries(countryBenefitUpgrades);
            for (BkCountryBenefitUpgradeOrder serverEntity : data.countryBenefitUpgradeOrder) {
                applyCountryBenefitUpgrade(serverEntity);
            }
        }

        if (data.countryCapitalCreationOrder != null) {
            dataVersions.put(CountryCapitalCreationUpgrade.class, dataVersion);
            removeFinishedEntries(countryCapitalCreationUpgrades);
            for (BkServerCountryCapitalCreationOrder serverEntity : data.countryCapitalCreationOrder) {
                applyCountryCapitalCreation(serverEntity);
            }
        }

        if (data.countryCreationOrder != null) {
            dataVersions.put(CountryCreationUpgrade.class, dataVersion);
            removeFinishedEntries(countryCreationUpgrades);
            for (BkServerCountryCreationOrder serverEntity : data.countryCreationOrder) {
                applyCountryCreation(serverEntity);
            }
        }

        if (data.countryUpgradeOrder != null) {
            dataVersions.put(CountryUpgrade.class, dataVersion);
            removeFinishedEntries(countryUpgrades);
            for (BkServerCountryUpgradeOrder serverEntity : data.countryUpgradeOrder) {
                applyCountryUpgrade(serverEntity);
            }
        }

        // On first load every region is taken, with its control items sorted ascending. After
        // that, existing regions are kept in their order and each one is swapped for the
        // response's version when present. For example, stored [1,2] with response [2,3] gives [1,
        // new 2]; region 3 is not added.
        if (!ArrayUtils.isEmpty(response.data.regionsInfo)) {
            List<BkRegionInfo> newRegionInfos = new ArrayList<>();

            if (regionInfos.isEmpty()) {
                for (BkRegionInfo bkRegionInfo : response.data.regionsInfo) {
                    ArrayUtils.sort(bkRegionInfo.getRegionControlItemArray(), BkDatabase::compareAscending);
                    newRegionInfos.add(bkRegionInfo);
                }
            }
            else {
                for (BkRegionInfo bkRegionInfo : regionInfos) {
                    BkRegionInfo newRegionInfo = (BkRegionInfo) ArrayUtils.firstMatch(response.data.regionsInfo,
                            regionInfo -> isSameRegion(bkRegionInfo, (BkRegionInfo) regionInfo));

                    if (newRegionInfo == null) {
                        newRegionInfos.add(bkRegionInfo);
                    }
                    else {
                        ArrayUtils.sort(newRegionInfo.getRegionControlItemArray(), BkDatabase::compareAscendingInt);
                        newRegionInfos.add(newRegionInfo);
                    }
                }
            }

            // The new list is built aside and assigned in one step, so readers holding the old
            // list never see it half-built.
            regionInfos = newRegionInfos;
        }

        // Non-null arrays replace the tournament lists, so an empty array does empty them, unlike
        // the region arrays above.
        if (response.data.activeTournament != null) {
            activeTournaments.clear();
            activeTournaments.addAll(Arrays.asList(response.data.activeTournament));
        }

        if (response.data.activePlayerTournament != null) {
            activePlayerTournaments.clear();
            activePlayerTournaments.addAll(Arrays.asList(response.data.activePlayerTournament));
        }

        if (response.data.invitedFriends != null) {
            invitedFriendsList = new ArrayList<>();
            invitedFriendsList.addAll(Arrays.asList(response.data.invitedFriends));
        }

        if (response.data.allianceModifier != null) {
            allianceModifiers.clear();
            allianceModifiers.addAll(Arrays.asList(response.data.allianceModifier));
        }

        // Runs on every response with data, whether or not the settings are present.
        gemstonePopUpHandler.loadSettings(data.gemstonePopUpSettings);

        return generatedEvents;
    }

    /**
     * Sorts a fresh list with the swapped-argument date comparator, then swaps the field to it in
     * one assignment.
     */
    private void applyAllianceReports(BkServerAllianceReport[] reports) {
        final List<AllianceReport> sorted = toAllianceReports(reports);
        Collections.sort(sorted, BkDatabase::compareAllianceReportsByDate);
        sortedAllianceReports = sorted;
    }

    /**
     * Ownership is judged against currentPlayerId, not the selected player. A habitat of that
     * player not yet stored as OwnedHabitat is replaced in the map by a new one before the fields
     * are applied.
     */
    private void applyHabitat(final BkServerHabitat bkServerHabitat, PublicHabitat entity) {
        if (bkServerHabitat.player == currentPlayerId && !(entity instanceof OwnedHabitat)) {
            entity = new OwnedHabitat();
            habitats.put(bkServerHabitat.id, entity);
        }

        entity.updateFromServer(bkServerHabitat);
        entity.refreshProviders(this, bkServerHabitat);
    }

    /**
     * New habitats are created with the right class, updated, stored, and only then given their
     * providers. A stored habitat whose public type changed is left untouched and true is
     * returned, so the caller switches to upgradeHabitats.
     */
    private boolean updateHabitat(BkServerHabitat bkServerHabitat, int currentPlayerId, int dataVersion) {
        PublicHabitat entity = habitats.get(bkServerHabitat.id);
        boolean isTypeChanged = false;
        if (entity == null) {
            if (currentPlayerId == bkServerHabitat.player) {
                entity = new OwnedHabitat();
            }
            else {
                entity = new PublicHabitat();
            }
            entity.updateFromServer(bkServerHabitat);
            habitats.put(bkServerHabitat.id, entity);
            entity.refreshProviders(this, bkServerHabitat);
        }
        else {
            isTypeChanged = isPublicTypeChanged(entity, bkServerHabitat);
            if (!isTypeChanged) {
                // only update the actual entity if the type hasn't changed
                // it would normally be updated in the following call to upgradeHabitats(..)
                applyHabitat(bkServerHabitat, entity);
            }
        }
        // PublicHabitat is stamped for every habitat; OwnedHabitat is stamped as well when the
        // entity is owned.
        dataVersions.put(PublicHabitat.class, dataVersion);
        if (entity instanceof OwnedHabitat) {
            dataVersions.put(OwnedHabitat.class, dataVersion);
        }

        return isTypeChanged;
    }

    /**
     * Upsert keyed by hero id. The class is chosen only at creation: heroes of the current player
     * get a PlayerHeroUpdater and others a plain HeroState, and a stored hero keeps its class.
     */
    private void applyPlayerHeroes(BkServerPlayerHero[] heroes) {
        for (BkServerPlayerHero bkHero : heroes) {
            HeroState hero = this.heroes.get(bkHero.getId());
            if (hero == null) {
                if (bkHero.getPlayer() == currentPlayerId) {
                    hero = new PlayerHeroUpdater();
                } else {
                    hero = new HeroState();
                }
                this.heroes.put(bkHero.getId(), hero);
            }
            hero.setHero(bkHero);
        }
    }

    /**
     * Habitats up to and including the first public type change go through updateHabitat. After
     * that they are only checked and collected if their type changed too. For example, [A
     * unchanged, B changed, C changed, D unchanged] applies A, then passes B and C to
     * upgradeHabitats, and leaves D for the recursive pass.
     */
    private boolean updateHabitats(int selectedPlayer, BkServerHabitat[] habitats, int dataVersion) {
        List<BkServerHabitat> upgradedHabitatIds = null;
        boolean typeChanged = false;
        for (BkServerHabitat habitat : habitats) {
            if (!typeChanged) {
                typeChanged = updateHabitat(habitat, selectedPlayer, dataVersion);
                if (typeChanged) {
                    upgradedHabitatIds = new ArrayList<>();
                    upgradedHabitatIds.add(habitat);
                }
            }
            else if (isPublicTypeChanged(getPublicHabitat(habitat.id), habitat)) {
                upgradedHabitatIds.add(habitat);
            }
        }

        if (typeChanged) {
            // Merge upgraded habitats
            upgradeHabitats(selectedPlayer, upgradedHabitatIds);
        }

        return typeChanged;
    }

    /**
     * Returns -1 while any thread holds the lock, including the updating thread itself. Otherwise
     * it returns the type's own stamp, or the global version. For example, Transit stamped 7 with
     * global 9 returns 7, and an unstamped class or null returns 9.
     */
    @Override
    public int getDataVersion(Class type) {
        if (lock.isLocked())
            return -1;
        if (type != null) {
            Integer version = dataVersions.get(type);
            if (version != null)
                return version;
        }
        return this.dataVersion;
    }

    /**
     * Builds a fresh list in ascending id order, since SparseArray keeps keys sorted.
     */
    @Override
    public ReservationList getReservations() {
        final ReservationList result = new ReservationList(reservations.size());
        for (int i = 0; i < reservations.size(); i++) {
            result.add(reservations.valueAt(i));
        }
        return result;
    }

    /**
     * Unknown ids are skipped, and no ids gives an empty list. The result is sorted by the list's
     * own sort.
     */
    @Override
    public CountryBenefitUpgradeList getCountryBenefitUpgrades(String... ids) {
        CountryBenefitUpgradeList result;
        if (ids != null && ids.length > 0) {
            result = new CountryBenefitUpgradeList(ids.length);
            for (String id : ids) {
                if (countryBenefitUpgrades.containsKey(id)) {
                    CountryBenefitUpgrade upgrade = countryBenefitUpgrades.get(id);
                    if (upgrade != null) {
                        result.add(upgrade);
                    }
                }
            }
        }
        else {
            result = new CountryBenefitUpgradeList(0);
        }
        result.sort();
        return result;
    }

    /**
     * Always stores a plain PublicHabitat, replacing whatever object had that id, owned ones
     * included.
     */
    @Override
    public void addPublicHabitat(BkServerHabitat habitat) {
        final PublicHabitat domain = new PublicHabitat();
        domain.updateFromServer(habitat);
        this.habitats.put(habitat.id, domain);
        domain.refreshProviders(this, habitat);
    }

    /**
     * Returns null while an update is running. Otherwise hands out the list and nulls the field,
     * so a second call returns null until a response brings new data. The handed-out list is
     * sorted in place.
     */
    @Override
    public List takeAllianceClashSupportBridges() {
        List result = null;
        if (getDataVersion(null) != -1) {
            result = allianceClashSupportBridges;
            if (result != null) {
                allianceClashSupportBridges = null;
            }
            if (result != null) {
                Collections.sort(result, AllianceClash.comparator);
            }
        }
        return result;
    }

    /**
     * Same lookup as the other id-list getters, but without sorting.
     */
    @Override
    public BuildingList getHabitatBuildingUpgrades(String... ids) {
        BuildingList result;
        if (ids != null && ids.length > 0) {
            result = new BuildingList(ids.length);
            for (String id : ids) {
                if (habitatBuildingUpgrades.containsKey(id)) {
                    UpgradableBuildingOrder order = habitatBuildingUpgrades.get(id);
                    if (order != null) {
                        result.add(order);
                    }
                }
            }
        }
        else {
            result = new BuildingList(0);
        }
        return result;
    }

    /**
     * Swaps in an empty map and returns the values of the old one, which no longer receives tile
     * updates.
     */
    @Override
    public Collection takeTiles() {
        Map<Object, ServerHabitatTile> previousTiles = this.tiles;
        this.tiles = new HashMap<>();
        return previousTiles.values();
    }

    /**
     * The player id is captured only on the first call. The version is pre-incremented, and events
     * go out after the lock is released, so subscribers that call getDataVersion see the real
     * version rather than -1.
     */
    @Override
    public void handleResponse(final String host, final BkServerResponse response, final boolean derivedChange) {
        // Keep track of the initial player ID
        if (this.currentPlayerId == -1) {
            this.currentPlayerId = response.selectedPlayer;
        }

        // Ensure we don't send any events while we update the underlying data
        lock.lock();
        Set<Event> events;
        try {
            events = applyResponse(host, response, response.data, ++this.dataVersion, derivedChange);
        } finally {
            lock.unlock();
        }
        afterApplyResponse();

        // Only asks the JVM for a collection; it may run later or not at all.
        System.gc();

        // Finally send any events that came up during server processing
        if (events != null && !events.isEmpty()) {
            // Each collected event posts once, in HashSet iteration order, which is not the order
            // they were raised.
            for (Event event : events) {
                event.dispatch();
            }
        }
    }

    /**
     * The class is chosen only on creation: the id matching currentPlayerId gets a Player2 and all
     * others a Player. Existing objects are updated in place and keep their class.
     */
    @Override
    public void addPlayers(int currentPlayerId, final BkServerPlayer... players) {
        for (BkServerPlayer serverPlayer : players) {
            Player player = this.players.get(serverPlayer.id);
            if (player == null) {
                if (currentPlayerId == serverPlayer.id) {
                    player = new Player2();
                }
                else {
                    player = new Player();
                }
                this.players.put(serverPlayer.id, player);
            }
            player.updateFromServer(serverPlayer);
        }
    }

    @Override
    public CountryUpgradeList getCountryUpgrades(String... ids) {
        CountryUpgradeList result;
        if (ids != null && ids.length > 0) {
            result = new CountryUpgradeList(ids.length);
            for (String id : ids) {
                if (countryUpgrades.containsKey(id)) {
                    CountryUpgrade upgrade = countryUpgrades.get(id);
                    if (upgrade != null) {
                        result.add(upgrade);
                    }
                }
            }
        }
        else {
            result = new CountryUpgradeList(0);
        }
        return result;
    }

    /**
     * Snapshot in ascending hero id order; later changes to the SparseArray do not affect it.
     */
    @Override
    public List<HeroState> getHeroes() {
        List<HeroState> result = new ArrayList<>(heroes.size());
        for (int i = 0; i < heroes.size(); i++) {
            result.add(heroes.valueAt(i));
        }
        return result;
    }

    /**
     * Replaces the contents; null leaves the collection empty.
     */
    @Override
    public void setQueuedItems(Collection objects) {
        queuedItems.clear();
        if (objects != null)
            queuedItems.addAll(objects);
    }

    /**
     * Only a non-null session that differs from the stored one replaces it.
     */
    @Override
    public void registerListener(GameSession gameLoader) {
        if (gameLoader != null && session != gameLoader) {
            session = gameLoader;
        }
    }

    @Override
    public void setPendingItems(Collection items) {
        this.pendingItems.clear();
        if (items != null) {
            this.pendingItems.addAll(items);
        }
    }

    /**
     * The save runs first, then the repository step. Both are lazy and run on the io scheduler
     * only once subscribed.
     */
    @Override
    public Maybe addDiscussions(BkServerDiscussion[] discussions) {
        return localDatabase.baseDao().saveAll(discussions).andThen(discussionRepository.saveDiscussions(discussions)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    @Override
    public void updateAlliances(int selectedPlayer, BkServerAlliance... alliances) {
        for (BkServerAlliance alliance : alliances) {
            updateAlliance(selectedPlayer, alliance);
        }
    }

    /**
     * The female table is used only when the stored gender is FEMALE_GENDER and
     * featurePlayerRanksFemale is on; a missing preference defaults to MALE_GENDER.
     */
    @Override
    public RankTable getGenderedPlayerRankTable() {
        boolean featurePlayerRanksFemale = GameSession2.getInstance().getDefaultValues().featurePlayerRanksFemale;
        String gender = ResourceManager.getInstance().getDefaultPreferences().getString("PREFS_KEY_SELECTED_GENDER", "MALE_GENDER");
        return gender != null && gender.equals("FEMALE_GENDER") && featurePlayerRanksFemale ? playerRankFemaleTable : playerRankTable;
    }

    /**
     * Linear scan for the closest active castle that is not this habitat and has a different
     * owner. The strict less-than keeps the first one found on a tie, and null comes back when
     * none qualify.
     */
    @Override
    public PublicHabitat findNearestCastle(PublicHabitat habitat) {
        PublicHabitat nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < habitats.size(); i++) {
            PublicHabitat candidate = habitats.valueAt(i);
            if (candidate != null && candidate.getId2() != habitat.getId2() && candidate.getPublicType() == PublicHabitat.Type.PublicType.CASTLE
                    && candidate.isActive()) {
                float distance = habitat.distanceToHabitat(candidate);
                if (distance < nearestDistance && !habitat.isOwnedBySame(candidate)) {
                    nearest = candidate;
                    nearestDistance = distance;
                }
            }
        }
        return nearest;
    }

    /** The nearest habitat that no player holds (the tutorial's raid target); null when the map shows none. */
    @Override
    public PublicHabitat findClosestFreeHabitat(PublicHabitat habitat) {
        // Linear scan with no check against the habitat's own id; the strict less-than keeps the
        // first of equally distant candidates.
        PublicHabitat nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (int i = 0; i < habitats.size(); i++) {
            PublicHabitat candidate = habitats.valueAt(i);
            if (candidate != null && candidate.isFree() && habitat.distanceToHabitat(candidate) < nearestDistance) {
                nearest = candidate;
                nearestDistance = habitat.distanceToHabitat(candidate);
            }
        }
        return nearest;
    }

    /**
     * Lazy: nothing is deleted until the Completable is subscribed; it then runs on the io
     * scheduler.
     */
    @Override
    public io.reactivex.Completable deleteDiscussions(String... ids) {
        return io.reactivex.Completable.fromAction(() -> this.deleteDiscussionsSync(ids)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Only upgrades whose complete date is set and later than epoch millisecond zero are returned;
     * unknown ids are skipped.
     */
    @Override
    public CountryCreationUpgradeList getCountryCreationUpgrades(String... ids) {
        CountryCreationUpgradeList result;
        if (ids != null && ids.length > 0) {
            result = new CountryCreationUpgradeList(ids.length);
            for (String id : ids) {
                if (countryCreationUpgrades.containsKey(id)) {
                    HabitatOrder upgrade = countryCreationUpgrades.get(id);
                    if (upgrade != null && upgrade.getCompleteDate() != null && upgrade.getCompleteDate().getTime() > 0L) {
                        result.add(upgrade);
                    }
                }
            }
        }
        else {
            result = new CountryCreationUpgradeList(0);
        }
        return result;
    }

    /**
     * The cleared flag is set before the class lock is taken. Under that lock, the same one
     * getInstance uses, the collections are emptied and the instance is dropped. Rank tables,
     * report lists, clash lists, unreadThreadIds, currentPlayerId and dataVersion stay as they are
     * on this object.
     */
    @Override
    public void clear() {
        cleared.set(true);

        synchronized (BkDatabase.class) {
            players.clear();
            habitats.clear();
            alliances.clear();
            habitatBuildingUpgrades.clear();
            habitatUnits.clear();
            playerBuildingUpgrades.clear();
            transits.clear();
            habitatUnitOrders.clear();
            habitatMissions.clear();
            knowledgeOrders.clear();
            diplomacies.clear();
            tiles.clear();
            artifacts.clear();
            habitatBuffs.clear();
            trackableEvents.clear();
            trackingEventHistories.clear();
            pendingItems.clear();
            queuedItems.clear();
            trackableEventStates.clear();
            reservations.clear();
            allianceMedals.clear();
            discussionMemberChanges.clear();
            dirty.set(true);
            allianceSharings.clear();
            habitatUpgradeOrders.clear();
            dataVersions.clear();
            allianceHelpPlayers.clear();
            regionInfos = new ArrayList<>();
            regionsControls.clear();
            regionCountries.clear();
            activeTournaments.clear();
            activePlayerTournaments.clear();
            playerTournamentYields.clear();
            allianceTournamentYields.clear();
            invitedFriendsList.clear();
            regionBuildingUpgrades.clear();
            allianceBuildingUpgrades.clear();
            heroUpgrades.clear();
            heroes.clear();
            activeCountryBenefits.clear();
            countryBenefitUpgrades.clear();
            countryCapitalCreationUpgrades.clear();
            countryCreationUpgrades.clear();
            countryUpgrades.clear();
            knownReportIds.clear();
            pendingKeys.clear();
            instance = null;
        }
    }

    /**
     * Returns null, not an empty collection, when there are no gift events. The values view is
     * live and changes with the map.
     */
    @Override
    public Collection getGiftEvents() {
        return !trackableEventStates.isEmpty() ? trackableEventStates.values() : null;
    }

    /**
     * Tournament categories share the alliance table. The hero table is picked by category name,
     * and only after the subject checks. Any other category gets the ungendered player table; for
     * example, subjectType "region" returns regionRankTable.
     */
    @Override
    public RankTable getRankingList(RankCategory rankCategory) {
        final boolean isTournamentRank = rankCategory.subjectType.equals("tournament");
        final boolean isAllianceRank = rankCategory.subjectType.equals("alliance");
        final boolean isRegionRank = rankCategory.subjectType.equals("region");
        final boolean isCountryRank = rankCategory.subjectType.equals("country");
        final boolean isHeroRank = rankCategory.name.equals("category_player_heroes_owned");
        return (isAllianceRank || isTournamentRank) ? allianceRankTable
                : isRegionRank ? regionRankTable
                : isCountryRank ? countryRankTable
                : isHeroRank ? heroRankTable
                : playerRankTable;
    }

    /**
     * Saves the messages, then calls loadById on the system message repository with the number of
     * messages saved; it runs on io once subscribed.
     */
    @Override
    public Maybe addSystemMessages(BkServerSystemMessage[] messages) {
        return localDatabase.reportDao().saveAll(messages).andThen(systemMessageRepository.loadById(messages.length)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    @Override
    public List takeAllianceClashBattles() {
        List result = null;
        if (getDataVersion(null) != -1) {
            result = allianceClashBattles;
            if (result != null) {
                allianceClashBattles = null;
            }
            if (result != null) {
                Collections.sort(result, AllianceClash.comparator);
            }
        }
        return result;
    }

    /**
     * Unknown ids are skipped; the result is sorted.
     */
    @Override
    public PlayerBuildingUpgradeList getPlayerBuildingUpgrades(String... ids) {
        PlayerBuildingUpgradeList result;
        if (ids != null && ids.length > 0) {
            result = new PlayerBuildingUpgradeList(ids.length);
            for (String id : ids) {
                if (playerBuildingUpgrades.containsKey(id)) {
                    PlayerBuildingUpgrade upgrade = playerBuildingUpgrades.get(id);
                    if (upgrade != null) {
                        result.add(upgrade);
                    }
                }
            }
        }
        else {
            result = new PlayerBuildingUpgradeList(0);
        }
        result.sort();
        return result;
    }

    /**
     * Keys that are absent are ignored.
     */
    @Override
    public void refreshItems(String... keys) {
        for (String key : keys) {
            pendingKeys.remove(key);
        }
    }

    /**
     * Same complete-date filter as the country creation lookup.
     */
    @Override
    public CountryCapitalCreationUpgradeList getCountryCapitalCreationUpgrades(String... ids) {
        CountryCapitalCreationUpgradeList result;
        if (ids != null && ids.length > 0) {
            result = new CountryCapitalCreationUpgradeList(ids.length);
            for (String id : ids) {
                if (countryCapitalCreationUpgrades.containsKey(id)) {
                    HabitatOrder upgrade = countryCapitalCreationUpgrades.get(id);
                    if (upgrade != null && upgrade.getCompleteDate() != null && upgrade.getCompleteDate().getTime() > 0L) {
                        result.add(upgrade);
                    }
                }
            }
        }
        else {
            result = new CountryCapitalCreationUpgradeList(0);
        }
        return result;
    }

    /**
     * Same hand-over-once contract as takeAllianceClashBattles.
     */
    @Override
    public List takeAllianceClashTransits() {
        List result = null;
        if (getDataVersion(null) != -1) {
            result = allianceClashTransits;
            if (result != null) {
                allianceClashTransits = null;
            }
            if (result != null) {
                Collections.sort(result, AllianceClash.comparator);
            }
        }
        return result;
    }

    @Override
    public HeroUpgradeList getHeroUpgrades(String... ids) {
        HeroUpgradeList result;
        if (ids != null && ids.length > 0) {
            result = new HeroUpgradeList(ids.length);
            for (String id : ids) {
                if (heroUpgrades.containsKey(id)) {
                    HeroUpgrade heroUpgrade = heroUpgrades.get(id);
                    if (heroUpgrade != null) {
                        result.add(heroUpgrade);
                    }
                }
            }
        }
        else {
            result = new HeroUpgradeList(0);
        }
        return result;
    }

    /**
     * Unlike getGiftEvents, this returns an empty list when nothing is stored; otherwise a live
     * values view.
     */
    @Override
    public Collection getTrackingEventHistories() {
        Collection emptyCollection = Collections.emptyList();
        return !trackingEventHistories.isEmpty() ? trackingEventHistories.values() : emptyCollection;
    }

    /**
     * Does nothing until the current player is stored. Clearing the discussion member changes
     * means later lookups of them return null until a response brings them again.
     */
    @Override
    public void onLowMemory() {
        if (getPlayer(currentPlayerId) != null) {
            tiles = new HashMap<>();
            discussionMemberChanges.clear();
            dirty.set(true);
        }
    }

    @Override
    public Maybe addForumThreads(BkServerForumThread[] forumThreads) {
        return localDatabase.playerDao().saveAll(forumThreads).andThen(forumThreadRepository.loadById(forumThreads.length)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * A null comparator falls back to compareAllianceReports. The sorted list is kept as
     * customSortedReports and returned as the same object.
     */
    @Override
    public List sortAllianceReports(BkServerAllianceReport[] data, Comparator comparator) {
        final List<AllianceReport> sorted = toAllianceReports(data);
        Collections.sort(sorted, comparator == null ? BkDatabase::compareAllianceReports : comparator);
        customSortedReports = sorted;
        return sorted;
    }

    @Override
    public AllianceBuildingUpgradeList getAllianceBuildingUpgrades(String... ids) {
        AllianceBuildingUpgradeList result;
        if (ids != null && ids.length > 0) {
            result = new AllianceBuildingUpgradeList(ids.length);
            for (String id : ids) {
                if (allianceBuildingUpgrades.containsKey(id)) {
                    AllianceBuildingUpgrade upgrade = allianceBuildingUpgrades.get(id);
                    if (upgrade != null) {
                        result.add(upgrade);
                    }
                }
            }
        }
        else {
            result = new AllianceBuildingUpgradeList(0);
        }
        return result;
    }

    @Override
    public RegionBuildingUpgradeList getRegionBuildingUpgrades(String... ids) {
        RegionBuildingUpgradeList result;
        if (ids != null && ids.length > 0) {
            result = new RegionBuildingUpgradeList(ids.length);
            for (String id : ids) {
                if (regionBuildingUpgrades.containsKey(id)) {
                    RegionBuildingUpgrade upgrade = regionBuildingUpgrades.get(id);
                    if (upgrade != null) {
                        result.add(upgrade);
                    }
                }
            }
        }
        else {
            result = new RegionBuildingUpgradeList(0);
        }
        return result;
    }

    /**
     * With ids, the result is aligned to the ids array through ArrayUtils.collectValues; with
     * none, it holds every stored player in ascending id order.
     */
    @Override
    public Player[] getPlayers(int... ids) {
        Player[] result;
        if (ids != null && ids.length > 0) {
            result = new Player[ids.length];
            ArrayUtils.collectValues(players, ids, result);
        } else {
            result = new Player[players.size()];
            ArrayUtils.copyValues(players, result);
        }
        return result;
    }

    /**
     * Saves the single discussion, then runs the repository's deleteDiscussion with its id; lazy
     * and on io.
     */
    @Override
    public Maybe addDiscussion(BkServerDiscussion discussion) {
        return localDatabase.baseDao().saveAll(new BkServerDiscussion[]{discussion}).andThen(discussionRepository.deleteDiscussion(discussion.id)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Removes the id from the copy-on-write unread set; an id not in the set changes nothing.
     */
    @Override
    public void markThreadAsRead(AllianceForumThread thread) {
        if (!unreadThreadIds.isEmpty()) {
            unreadThreadIds.remove(thread.getId());
        }
    }

    /**
     * For example, 0 or -3 resolves to currentPlayerId, while 42 stays 42.
     */
    private int resolveSelectedPlayer(final int selectedPlayer) {
        return (selectedPlayer <= 0 ? currentPlayerId : selectedPlayer);
    }

    /**
     * -1 means the server sent no public type, and an unknown habitat is not a change; only a
     * differing known type returns true.
     */
    private boolean isPublicTypeChanged(final PublicHabitat habitatAt, final BkServerHabitat newHabitat) {
        return (habitatAt != null
                && newHabitat.publicHabitatType != -1
                && !habitatAt.getPublicType().equals(PublicHabitat.Type.PublicType.fromId(newHabitat.publicHabitatType)));
    }

    private boolean isHabitatTypeChanged(final PublicHabitat habitatAt, final BkServerHabitat newHabitat) {
        return (habitatAt != null
                && newHabitat.habitatType != -1
                && !habitatAt.getType().equals(PublicHabitat.Type.fromId(newHabitat.habitatType)));
    }

    /**
     * The arguments are swapped relative to the parameters, reversing whatever order
     * CompareUtils.compareDates gives for report dates.
     */
    private static int compareAllianceReports(final AllianceReport report1, final AllianceReport report2) {
        return CompareUtils.compareDates(report2.getDate(), report1.getDate());
    }

    /**
     * Same argument order as compareAllianceReports; used for the reports stored on each response.
     */
    private static int compareAllianceReportsByDate(final AllianceReport report1, final AllianceReport report2) {
        return CompareUtils.compareDates(report2.getDate(), report1.getDate());
    }

    /**
     * Applied to rows read back from the chatDao table, so hidden buildings never reach callers.
     */
    private static List<PlayerBuilding> filterVisibleBuildings(List<PlayerBuilding> buildings) {
        return CollectionsKt.filter(buildings, building -> isBuildingVisible(building));
    }

    /**
     * The four sync deletes run inside Completable.fromAction on the io scheduler, not on the
     * caller's thread.
     */
    private void deleteDiscussionsSync(String[] discussionIds) {
        localDatabase.baseDao().deleteByIds(discussionIds);
    }

    private void deleteForumThreadsSync(String[] threadIds) {
        localDatabase.playerDao().deleteByIds(threadIds);
    }

    private void deleteForumMessagesSync(String[] messageIds) {
        localDatabase.worldDao().deleteByIds(messageIds);
    }

    private void deleteSystemMessagesSync(String[] messageIds) {
        localDatabase.reportDao().deleteByIds(messageIds);
    }

    /**
     * Method reference target for mapping server countries in applyResponse.
     */
    private RegionCountry toRegionCountry(BkRegionCountry country) {
        return new RegionCountry(this, country);
    }

    /**
     * Ascending int order for region control items on the first region load.
     */
    private static int compareAscending(int first, int second) {
        return Integer.compare(first, second);
    }

    /**
     * Regions match by id alone when merging region info.
     */
    private static boolean isSameRegion(BkRegionInfo regionInfo, BkRegionInfo other) {
        return other.getId() == regionInfo.getId();
    }

    /**
     * Same ascending order, used when a stored region is replaced during a merge.
     */
    private static int compareAscendingInt(int first, int second) {
        return Integer.compare(first, second);
    }

    private void afterApplyResponse() {
    }

    @Override
    public PlayerStore getForumThreadStore() {
        return forumThreadRepository;
    }

    @Override
    public RankTable getHeroRankTable() {
        return heroRankTable;
    }

    @Override
    public RankTable getPlayerRankTable() {
        return playerRankTable;
    }

    @Override
    public List getActivePlayerTournaments() {
        return activePlayerTournaments;
    }

    /**
     * The yield list is shared state between this store and the getter below; callers get copies,
     * never this list.
     */
    @Override
    public void storePlayerTournamentYields(Collection<TournamentYieldEntry> yields) {
        // Replaces the earlier yields, also when the response held none.
        playerTournamentYields.clear();
        playerTournamentYields.addAll(yields);
    }

    /**
     * Returns a copy, so the caller's list is not changed by later stores and cannot change the
     * stored yields.
     */
    @Override
    public List<TournamentYieldEntry> getPlayerTournamentYieldsList() {
        return new ArrayList<>(playerTournamentYields);
    }

    @Override
    public void storeAllianceTournamentYields(Collection<TournamentYieldEntry> yields) {
        // Replaces the earlier yields, also when the response held none.
        allianceTournamentYields.clear();
        allianceTournamentYields.addAll(yields);
    }

    /**
     * A copy for the same reason as the player yield getter.
     */
    @Override
    public List<TournamentYieldEntry> getAllianceTournamentYieldsList() {
        return new ArrayList<>(allianceTournamentYields);
    }

    @Override
    public ReportGroupCache getReportCatalog() {
        return reportCache;
    }

    @Override
    public PublicHabitat getPublicHabitat(int habitatId) {
        return habitats.get(habitatId);
    }

    @Override
    public GemstonePopUpSettings getGameOptions() {
        return gemstonePopUpHandler;
    }

    @Override
    public HabitatBuff getHabitatBuff(String id) {
        return habitatBuffs.get(id);
    }

    @Override
    public HabitatKnowledgeOrder getKnowledgeOrder(String id) {
        return knowledgeOrders.get(id);
    }

    @Override
    public io.reactivex.Completable deleteForumThreads(String... ids) {
        return io.reactivex.Completable.fromAction(() -> this.deleteForumThreadsSync(ids)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    @Override
    public ConstructionJob getHabitatUpgradeOrder(String id) {
        return habitatUpgradeOrders.get(id);
    }

    @Override
    public CountryCreationUpgradeList getAllCountryCreationUpgrades() {
        return new CountryCreationUpgradeList(countryCreationUpgrades.values());
    }

    @Override
    public GiftEvent getGiftEvent(String id) {
        return trackableEventStates.get(id);
    }

    @Override
    public List getActiveTournaments() {
        return activeTournaments;
    }

    @Override
    public CountryCapitalCreationUpgradeList getAllCountryCapitalCreationUpgrades() {
        return new CountryCapitalCreationUpgradeList(countryCapitalCreationUpgrades.values());
    }

    @Override
    public List<BkActiveCountryBenefit> getActiveCountryBenefits() {
        return activeCountryBenefits;
    }

    /**
     * Reads the rows from the chatDao table lazily and drops buildings that isBuildingVisible
     * rejects.
     */
    @Override
    public Maybe<List<PlayerBuilding>> loadPlayerBuildings(String... ids) {
        return localDatabase.chatDao().loadByIds(ids).map(buildings -> filterVisibleBuildings((List<PlayerBuilding>) buildings));
    }

    @Override
    public Collection getPendingItems() {
        return pendingItems;
    }

    @Override
    public boolean isThreadUnread(AllianceForumThread thread) {
        return unreadThreadIds.contains(thread.getId());
    }

    @Override
    public BkLocalDatabase getLocalDatabase() {
        return localDatabase;
    }

    /**
     * Checks the id set filled by markReportKnown; clear() empties it.
     */
    @Override
    public boolean isReportKnown(Report report) {
        return knownReportIds.contains(report.getId());
    }

    /**
     * Returns the stored list itself; the next response with alliance reports replaces the field,
     * not the list contents.
     */
    @Override
    public List getSortedAllianceReports() {
        return sortedAllianceReports;
    }

    /**
     * Reads without consuming, unlike takeAllianceClashBattles; null until a response brings
     * battles.
     */
    @Override
    public List getAllianceClashBattles() {
        return allianceClashBattles;
    }

    @Override
    public Player getPlayer(int playerId) {
        return players.get(playerId);
    }

    @Override
    public Map getNotificationCache() {
        return pendingKeys;
    }

    @Override
    public List<BkRegionInfo> getRegionInfos() {
        return regionInfos;
    }

    @Override
    public DiscussionMemberChange getDiscussionMemberChange(int id) {
        return discussionMemberChanges.get(id);
    }

    @Override
    public List getAllianceBuildings(String[] ids) {
        return localDatabase.allianceDao().getByIds(ids);
    }

    /**
     * True the first time a report id is marked and false for a duplicate.
     */
    @Override
    public boolean markReportKnown(Report report) {
        return knownReportIds.add(report.getId());
    }

    @Override
    public AllianceStore getSystemMessageStore() {
        return systemMessageRepository;
    }

    @Override
    public io.reactivex.Completable deleteSystemMessages(String... ids) {
        return io.reactivex.Completable.fromAction(() -> this.deleteSystemMessagesSync(ids)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    @Override
    public MedalSnapshot getAllianceMedal(String id) {
        return allianceMedals.get(id);
    }

    @Override
    public List getAllianceClashTransits() {
        return allianceClashTransits;
    }

    @Override
    public Alliance getAlliance(int allianceId) {
        return alliances.get(allianceId);
    }

    @Override
    public DiscussionStore getDiscussionStore() {
        return discussionRepository;
    }

    @Override
    public Players getAllianceHelpPlayers() {
        return allianceHelpPlayers;
    }

    @Override
    public RankTable getRegionRankTable() {
        return regionRankTable;
    }

    @Override
    public CountryBenefitUpgradeList getAllCountryBenefitUpgrades() {
        return new CountryBenefitUpgradeList(countryBenefitUpgrades.values());
    }

    @Override
    public List<BkRegionControlItem> getRegionsControls() {
        return regionsControls;
    }

    @Override
    public RankTable getGemstoneRankTable() {
        return gemstoneRankTable;
    }

    @Override
    public RegionMapDataManager getRegionMapDataManager() {
        return regionMapDataManager;
    }

    @Override
    public int getCurrentPlayerId() {
        return currentPlayerId;
    }

    @Override
    public List getCustomSortedReports() {
        return customSortedReports;
    }

    @Override
    public HabitatUnitOrder getUnitOrder(String id) {
        return habitatUnitOrders.get(id);
    }

    /**
     * The emptiness check returns null early; otherwise a missing id also gives null.
     */
    @Override
    public ReservationEntry getReservation(int id) {
        return reservations.size() > 0 ? reservations.get(id) : null;
    }

    @Override
    public CountryUpgradeList getAllCountryUpgrades() {
        return new CountryUpgradeList(countryUpgrades.values());
    }

    @Override
    public List<RegionCountry> getRegionCountries() {
        return regionCountries;
    }

    @Override
    public List getHeroSkillActivations() {
        return heroSkillActivations;
    }

    @Override
    public Transit getTransit(String id) {
        return transits.get(id);
    }

    @Override
    public Collection getQueuedItems() {
        return queuedItems;
    }

    @Override
    public MissionRecord getHabitatMission(String id) {
        return habitatMissions.get(id);
    }

    @Override
    public Maybe loadPlayerSubscriptions(String... ids) {
        return localDatabase.unitDao().loadByIds(ids);
    }

    /**
     * Removes the event, so each trackable event is handed out at most once until a response
     * stores it again; null when absent.
     */
    @Override
    public ServerEvent takeTrackableEvent(String eventName) {
        return trackableEvents.remove(eventName);
    }

    @Override
    public List<BkInvitedFriend> getInvitedFriends() {
        return invitedFriendsList;
    }

    @Override
    public PlayerArtifact getArtifact(String id) {
        return artifacts.get(id);
    }

    @Override
    public List<BkServerPlayerHeroPieces> getHeroPieces() {
        return heroPieces;
    }

    @Override
    public List getActivityPointRewards() {
        return activityPointRewards;
    }

    @Override
    public List getAllianceModifiers() {
        return allianceModifiers;
    }

    @Override
    public AllianceSharing getAllianceSharing(String id) {
        return allianceSharings.get(id);
    }

    @Override
    public DiplomacyEntry getDiplomacy(String id) {
        return diplomacies.get(id);
    }

    @Override
    public List getAllianceClashSupportBridges() {
        return allianceClashSupportBridges;
    }

    @Override
    public RankTable getAllianceRankTable() {
        return allianceRankTable;
    }

    @Override
    public BkServerHabitatUnit getHabitatUnit(String id) {
        return habitatUnits.get(id);
    }

    @Override
    public io.reactivex.Completable deleteForumMessages(String... ids) {
        return io.reactivex.Completable.fromAction(() -> this.deleteForumMessagesSync(ids)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    @Override
    public RankTable getCountryRankTable() {
        return countryRankTable;
    }

    @Override
    public boolean isCleared() {
        return cleared.get();
    }

    /**
     * Each constant posts one event object on the default EventBus. The conquered-castle and
     * new-events constants post sticky, so subscribers that register later still receive the last
     * one.
     */
    private enum Event {

        OUR_PLAYER_HAS_CHANGED_ALLIANCE {
            @Override
            public void dispatch() {
                EventBus.getDefault().post(new AllianceChangedEvent());
            }
        },
        OUR_PLAYER_HAS_LOST_CASTLE {
            @Override
            public void dispatch() {
                EventBus.getDefault().post(new LostCastleEvent());
            }
        },
        OUR_PLAYER_HAS_CONQUERED_CASTLE {
            @Override
            public void dispatch() {
                EventBus.getDefault().postSticky(new ConqueredCastleEvent());
            }
        },
        HABITAT_WAS_UPGRADED {
            @Override
            public void dispatch() {
                EventBus.getDefault().post(new HabitatUpgradedEvent());
            }
        },
        NEW_EVENTS_AVAILABLE {
            @Override
            public void dispatch() {
                EventBus.getDefault().postSticky(new NewEventsEvent());
            }
        };

        /**
         * Called by handleResponse after the lock is released, once per distinct event raised
         * during the update.
         */
        public abstract void dispatch();
    }
}
