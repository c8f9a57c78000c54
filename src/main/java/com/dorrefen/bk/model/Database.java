/*
 * Declares the contract of the client-side game data store. It offers lookups by int id or by
 * String ids (often varargs) that return players, alliances, habitats, transits, orders, upgrade
 * lists, rank tables, and region and tournament data. It also has add and delete operations for
 * discussions, forum threads and system messages, which return RxJava Maybe or Completable values,
 * and handleResponse, which takes an action name and a server response. clear, isCleared,
 * onLowMemory and registerListener complete the abstract part. The default methods at the end
 * forward to abstract ones under other names, and the three fetch methods adapt the Maybe results
 * of the add methods into SystemMessageList values.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.database.AllianceStore;
import com.dorrefen.bk.database.BkLocalDatabase;
import com.dorrefen.bk.database.DiscussionStore;
import com.dorrefen.bk.database.PlayerStore;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList;
import com.dorrefen.bk.model.alliance.AllianceForumThread;
import com.dorrefen.bk.model.alliance.AllianceSharing;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.ConstructionJob;
import com.dorrefen.bk.model.habitat.HabitatUnitOrder;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.habitat.ReservationList;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.ranking.RankCategory;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.reports.ReportGroupCache;
import com.dorrefen.bk.model.server.BkActiveCountryBenefit;
import com.dorrefen.bk.model.server.BkInvitedFriend;
import com.dorrefen.bk.model.server.BkRegionControlItem;
import com.dorrefen.bk.model.server.BkRegionInfo;
import com.dorrefen.bk.model.server.BkServerAlliance;
import com.dorrefen.bk.model.server.BkServerAllianceReport;
import com.dorrefen.bk.model.server.BkServerDiscussion;
import com.dorrefen.bk.model.server.BkServerForumThread;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerHabitatUnit;
import com.dorrefen.bk.model.server.BkServerPlayer;
import com.dorrefen.bk.model.server.BkServerPlayerHeroPieces;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.BkServerSystemMessage;
import com.dorrefen.bk.model.server.PlayerBuilding;
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry;
import com.dorrefen.bk.ui.main.gameoptions.GemstonePopUpSettings;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import artifacts.PlayerArtifact;

import app.events3.GiftEvent;
import app.events3.ServerEvent;

import io.reactivex.Maybe;
import io.reactivex.Completable;

import regions.MedalSnapshot;

import regionsmap.RegionMapDataManager;

import tournament2.TournamentYieldEntry;

public interface Database {
  PlayerStore getForumThreadStore();

  int getDataVersion(Class type);

  ReservationList getReservations();

  RankTable getGenderedPlayerRankTable();

  RankTable getHeroRankTable();

  /**
   * The String... parameter can be called with no ids, which passes an empty array. The
   * getAll-prefixed upgrade methods, such as getAllCountryUpgrades, take no ids at all.
   */
  CountryUpgradeList getCountryUpgrades(String... ids);

  /**
   * Like the other raw List, Collection and Map results in this interface, no element type is
   * declared, so callers cast each element themselves. The take-prefixed methods sit beside
   * get-prefixed ones with matching names; for example, getAllianceClashSupportBridges is declared
   * further down.
   */
  List takeAllianceClashSupportBridges();

  void addPublicHabitat(BkServerHabitat habitat);

  List<HeroState> getHeroes();

  BuildingList getHabitatBuildingUpgrades(String... ids);

  Collection takeTiles();

  ReportGroupCache getReportCatalog();

  PublicHabitat getPublicHabitat(int id);

  GemstonePopUpSettings getGameOptions();

  HabitatBuff getHabitatBuff(String id);

  void handleResponse(String action, BkServerResponse response, boolean flag);

  void addPlayers(int id, BkServerPlayer... players);

  CountryCapitalCreationUpgradeList getCountryCapitalCreationUpgrades(String... ids);

  List takeAllianceClashBattles();

  HabitatKnowledgeOrder getKnowledgeOrder(String id);

  /**
   * The delete methods return a Completable, which reports completion or an error to whoever
   * subscribes to it.
   */
  Completable deleteDiscussions(String... ids);

  ConstructionJob getHabitatUpgradeOrder(String id);

  void setQueuedItems(Collection objects);

  void registerListener(GameSession gameLoader);

  CountryCreationUpgradeList getAllCountryCreationUpgrades();

  ServerEvent takeTrackableEvent(String eventName);

  List takeAllianceClashTransits();

  void setPendingItems(Collection items);

  RegionBuildingUpgradeList getRegionBuildingUpgrades(String... ids);

  List getActivePlayerTournaments();

  /**
   * Keeps the player-tournament yields of the last response, replacing the earlier ones.
   */
  void storePlayerTournamentYields(Collection<TournamentYieldEntry> yields);

  List<TournamentYieldEntry> getPlayerTournamentYieldsList();

  /**
   * Keeps the alliance-tournament yields of the last response, replacing the earlier ones.
   */
  void storeAllianceTournamentYields(Collection<TournamentYieldEntry> yields);

  List<TournamentYieldEntry> getAllianceTournamentYieldsList();

  Maybe<List<PlayerBuilding>> loadPlayerBuildings(String... ids);

  Collection getGiftEvents();

  /**
   * The Maybe is raw. fetchDiscussions wraps the emitted value as a List, so an implementation
   * must emit a List here.
   */
  Maybe addDiscussions(BkServerDiscussion[] discussions);

  boolean isThreadUnread(AllianceForumThread thread);

  BkLocalDatabase getLocalDatabase();

  boolean isReportKnown(Report report);

  List getActiveTournaments();

  void updateAlliances(int id, BkServerAlliance... alliances);

  List<BkActiveCountryBenefit> getActiveCountryBenefits();

  RankTable getPlayerRankTable();

  Player getPlayer(int playerId);

  Map getNotificationCache();

  List getSortedAllianceReports();

  DiscussionMemberChange getDiscussionMemberChange(int id);

  List getAllianceBuildings(String[] ids);

  boolean markReportKnown(Report report);

  AllianceStore getSystemMessageStore();

  Completable deleteForumThreads(String... ids);

  MedalSnapshot getAllianceMedal(String id);

  PublicHabitat findNearestCastle(PublicHabitat habitat);

  PublicHabitat findClosestFreeHabitat(PublicHabitat habitat);

  List getAllianceClashBattles();

  /**
   * DiplomacyEntry.resolveAlliance treats a null result as an unknown alliance and falls back to
   * default values, so implementations may return null for an id they do not hold.
   */
  Alliance getAlliance(int allianceId);

  Completable deleteSystemMessages(String... ids);

  DiscussionStore getDiscussionStore();

  CountryCreationUpgradeList getCountryCreationUpgrades(String... ids);

  Player[] getPlayers(int... ids);

  void clear();

  Collection getTrackingEventHistories();

  RankTable getRegionRankTable();

  CountryUpgradeList getAllCountryUpgrades();

  RankTable getRankingList(RankCategory category);

  List<BkRegionInfo> getRegionInfos();

  /**
   * fetchSystemMessages casts the emitted value straight to SystemMessageList. Unlike
   * addDiscussions and addForumThreads, an implementation must therefore emit a SystemMessageList
   * itself, not a plain List.
   */
  Maybe addSystemMessages(BkServerSystemMessage[] messages);

  RankTable getGemstoneRankTable();

  RegionMapDataManager getRegionMapDataManager();

  int getCurrentPlayerId();

  List getAllianceClashTransits();

  List<BkRegionControlItem> getRegionsControls();

  HabitatUnitOrder getUnitOrder(String id);

  PlayerBuildingUpgradeList getPlayerBuildingUpgrades(String... ids);

  /**
   * The invalidate default forwards here with the same array, unchanged.
   */
  void refreshItems(String... ids);

  ReservationEntry getReservation(int id);

  CountryBenefitUpgradeList getCountryBenefitUpgrades(String... ids);

  CountryCapitalCreationUpgradeList getAllCountryCapitalCreationUpgrades();

  List getCustomSortedReports();

  List<RegionCountry> getRegionCountries();

  List getHeroSkillActivations();

  Transit getTransit(String id);

  HeroUpgradeList getHeroUpgrades(String... ids);

  Collection getPendingItems();

  Collection getQueuedItems();

  MissionRecord getHabitatMission(String id);

  void onLowMemory();

  Maybe loadPlayerSubscriptions(String... ids);

  GiftEvent getGiftEvent(String id);

  List<BkInvitedFriend> getInvitedFriends();

  /**
   * Like addDiscussions, the emitted value must be a List, because fetchForumThreads wraps it.
   */
  Maybe addForumThreads(BkServerForumThread[] threads);

  List sortAllianceReports(BkServerAllianceReport[] reports, Comparator comparator);

  PlayerArtifact getArtifact(String id);

  AllianceBuildingUpgradeList getAllianceBuildingUpgrades(String... ids);

  List<BkServerPlayerHeroPieces> getHeroPieces();

  Completable deleteForumMessages(String... ids);

  List getActivityPointRewards();

  List getAllianceModifiers();

  AllianceSharing getAllianceSharing(String id);

  Players getAllianceHelpPlayers();

  DiplomacyEntry getDiplomacy(String id);

  List getAllianceClashSupportBridges();

  Maybe addDiscussion(BkServerDiscussion discussion);

  void markThreadAsRead(AllianceForumThread thread);

  RankTable getAllianceRankTable();

  BkServerHabitatUnit getHabitatUnit(String id);

  CountryBenefitUpgradeList getAllCountryBenefitUpgrades();

  RankTable getCountryRankTable();

  boolean isCleared();

  /** Forgets the stored entries with those keys, so the next load asks the server again; see refreshItems. */
  default void invalidate(String... ids) {
    // The same array is passed on, so a call with no ids reaches refreshItems with an empty array.
    refreshItems(ids);
  }

  /** The stored reservation with that id, or null; see getReservation. */
  default ReservationEntry getReservationEntry(int id) {
    return getReservation(id);
  }

  /** The alliance with that id; see getAlliance. */
  default Alliance findAlliance(int allianceId) {
    return getAlliance(allianceId);
  }

  /** Marks the report as read (known); see markReportKnown. */
  default boolean markRead(Report report) {
    return markReportKnown(report);
  }

  /** The stored alliance-clash support bridges; see getAllianceClashSupportBridges. */
  default List getSupportClashes() {
    return getAllianceClashSupportBridges();
  }

  /** The stored alliance-clash transits (the clash information entries); see getAllianceClashTransits. */
  default List getInfoClashes() {
    return getAllianceClashTransits();
  }

  /** The stored alliance-clash battles; see getAllianceClashBattles. */
  default List getBattleClashes() {
    return getAllianceClashBattles();
  }
  /** Stores the system messages of a response and hands them back as one list; see addSystemMessages. */
  default Maybe<SystemMessageList> fetchSystemMessages(BkServerSystemMessage[] messages) {
    // The cast runs inside the stream when the value is emitted. If addSystemMessages emits
    // anything other than a SystemMessageList, the Maybe signals a ClassCastException instead of a
    // value. An empty Maybe stays empty because map is not called.
    return addSystemMessages(messages).map(list -> (SystemMessageList) list);
  }

  /** Stores the discussions of a response and hands them back as one list; see addDiscussions. */
  default Maybe<SystemMessageList> fetchDiscussions(BkServerDiscussion[] discussions) {
    // The SystemMessageList constructor keeps the given List itself without copying it. Changes
    // made through the returned wrapper therefore change the list that addDiscussions emitted.
    return addDiscussions(discussions).map(list -> new SystemMessageList((List) list));
  }

  /** Stores the forum threads of a response and hands them back as one list; see addForumThreads. */
  default Maybe<SystemMessageList> fetchForumThreads(BkServerForumThread[] threads) {
    // Wrapped the same way as fetchDiscussions, so the wrapper shares the emitted list rather than
    // copying it.
    return addForumThreads(threads).map(list -> new SystemMessageList((List) list));
  }
}
