package com.dorrefen.bk.model;

import com.dorrefen.bk.database.AllianceStore;
import com.dorrefen.bk.database.BkLocalDatabase;
import com.dorrefen.bk.database.DiscussionStore;
import com.dorrefen.bk.database.PlayerStore;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.alliance.AllianceBuildingUpgradeList;
import com.dorrefen.bk.model.alliance.AllianceForumThread;
import com.dorrefen.bk.model.alliance.AllianceRecord;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.habitat.HabitatBuff;
import com.dorrefen.bk.model.habitat.HabitatKnowledgeOrder;
import com.dorrefen.bk.model.habitat.HabitatRecord;
import com.dorrefen.bk.model.habitat.HabitatUnitOrder;
import com.dorrefen.bk.model.habitat.MissionRecord;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.habitat.ReservationList;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.ranking.RankCategory;
import com.dorrefen.bk.model.reports.Report;
import com.dorrefen.bk.model.reports.ReportGroupCache;
import com.dorrefen.bk.model.server.BkServerAlliance;
import com.dorrefen.bk.model.server.BkServerAllianceReport;
import com.dorrefen.bk.model.server.BkServerDiscussion;
import com.dorrefen.bk.model.server.BkServerForumThread;
import com.dorrefen.bk.model.server.BkServerHabitat;
import com.dorrefen.bk.model.server.BkServerHabitatUnit;
import com.dorrefen.bk.model.server.BkServerPlayer;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.BkServerSystemMessage;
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

/**
 * Central access point for the game model. Lookups come in three shapes: by int id, by String id,
 * and by varargs String ids that return a typed list or a reactive Operation or Observables.
 */
public interface Database {
  PlayerStore getDatabaseHelper();

  int countOfType(Class type);

  ReservationList getDataStore();

  RankTable getActiveTasks();

  RankTable getFinishedTasks();

  CountryUpgradeList findPlayerList(String... ids);

  /**
   * Raw List and Collection return types carry no element type, so callers cast each element
   * themselves.
   */
  List getSortedPlayers();

  void updateHabitat(BkServerHabitat habitat);

  List getVisibleItems();

  BuildingList findHabitat(String... ids);

  Collection getAllAlliances();

  ReportGroupCache getReportCatalog();

  PublicHabitat getPublicHabitat(int id);

  GemstonePopUpSettings getGameOptions();

  HabitatBuff getHabitatType(String id);

  /**
   * Single entry point that takes a server response together with the action string it belongs to.
   */
  void handleResponse(String action, BkServerResponse response, boolean flag);

  void addPlayers(int id, BkServerPlayer... players);

  CountryCapitalCreationUpgradeList getCapitalCreationUpgrades(String... ids);

  List getUnreadReports();

  HabitatKnowledgeOrder getKnowledgeOrder(String id);

  Completable getRankings(String... ids);

  HabitatRecord getHabitatRecord(String id);

  void setSystemMessages(Collection messages);

  void registerListener(GameSession session);

  CountryCreationUpgradeList getDefaultFilter();

  ServerEvent getServerEvent(String id);

  List getHabitats();

  void removeItems(Collection items);

  RegionBuildingUpgradeList getRegionBuildingUpgrades();

  List getAllHabitats();

  /**
   * The reactive methods here take server arrays or id lists and hand back Observables rather than
   * results, so the work completes later.
   */
  Maybe loadAttacks(String... ids);

  Collection getCachedItems();

  Maybe addDiscussions(BkServerDiscussion[] discussions);

  boolean isMember(AllianceForumThread thread);

  BkLocalDatabase getLocalDatabase();

  boolean canDelete(Report report);

  List getEvents();

  void updateAlliances(int id, BkServerAlliance... alliances);

  List getLoadedItems();

  RankTable getCurrentPlayerState();

  Player getTileAt(int id);

  Map getLocationMap();

  List getVisibleReports();

  DiscussionMemberChange getFleetAt(int id);

  List findByNames(String[] names);

  boolean isReportDeletable(Report report);

  AllianceStore getQueryBuilder();

  Completable getRecords(String... ids);

  MedalSnapshot getMedalSnapshot(String id);

  PublicHabitat mergeHabitat(PublicHabitat habitat);

  List getUnreadMessages();

  Alliance getAllianceById(int id);

  Completable loadPlayerInfo(String... ids);

  DiscussionStore getDbUpdater();

  CountryCreationUpgradeList getFilters(String... ids);

  Players getPlayers();

  void clear();

  Collection getFleetList();

  RankTable getPendingSync();

  CountryUpgradeList getPlayerMapping();

  RankTable getRankingList(RankCategory category);

  List getActiveFleets();

  Maybe addSystemMessages(BkServerSystemMessage[] messages);

  RankTable getOwnedHabitats();

  RegionMapDataManager getNotificationManager();

  int getCurrentPlayerId();

  List getAllSystemMessages();

  List getPendingRequests();

  HabitatUnitOrder getHabitatCategory(String id);

  PlayerBuildingUpgradeList getBuildingUpgrades(String... ids);

  void refreshItems(String... ids);

  ReservationEntry getReservation(int id);

  RegionBuildingUpgradeList getStatusInfo(String... ids);

  CountryCapitalCreationUpgradeList getSelectionState();

  List getRecentItems();

  List getPendingActions();

  List getSortedReports();

  Transit getTransit(String id);

  HeroUpgradeList getStatistics(String... ids);

  Collection getDiscussionList();

  Collection getRawObjects();

  MissionRecord getBuildingTemplate(String id);

  void onLowMemory();

  Maybe loadDiscussions(String... ids);

  GiftEvent getGiftEvent(String id);

  List getSpecialItems();

  Maybe addForumThreads(BkServerForumThread[] threads);

  /**
   * The caller supplies the ordering; the reports come back as a plain list.
   */
  List sortAllianceReports(BkServerAllianceReport[] reports, Comparator comparator);

  PlayerArtifact getPreference(String id);

  AllianceBuildingUpgradeList getAllianceInfo(String... ids);

  List getHistory();

  UpgradeList findUpgrades(String... ids);

  List getInvites();

  List getTargetList();

  AllianceRecord getAllianceRecord(String id);

  Player[] getTilesByIds(int... ids);

  DiplomacyEntry getDiplomacy(String id);

  List getPlayerList();

  Maybe addDiscussion(BkServerDiscussion discussion);

  void removeMember(AllianceForumThread thread);

  RankTable getAlliancePlayers();

  BkServerHabitatUnit getUnitByName(String name);

  Completable loadHabitatInfo(String... ids);

  RankTable getMapRegions();

  boolean isLoaded();
}
