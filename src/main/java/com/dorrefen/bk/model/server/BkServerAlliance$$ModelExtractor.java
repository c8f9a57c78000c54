/*
 * Copies an alliance record out of a property-list dictionary into a BkServerAlliance, key by key,
 * and every dictionary key is spelled the same as the field it fills. The caller supplies the
 * target object, the parsed NSObject, an INSExtractor that does the typed reads, and an
 * ExtractionContext, which this method never uses because it reads no dates. Each assignment
 * stands alone, so their order does not matter, and a new field needs only one more line of the
 * same shape.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

/**
 * T is bounded by BkServerAlliance, so the same extractor can fill subclasses, but it reads and
 * writes only fields declared on BkServerAlliance.
 */
public class BkServerAlliance$$ModelExtractor<T extends BkServerAlliance> implements IModelExtractor<T> {

  @Override
  public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
      // Anything other than a dictionary, null included, ends extraction at once and leaves every
      // field of the object as it was.
      if (!(nsObject instanceof NSDictionary)) {
          return;
      }
      final NSDictionary dict = (NSDictionary) nsObject;
      // Each read passes the field's current value as the third argument, so an object that still
      // holds BkServerAlliance's initializers hands those values to the extractor with the key,
      // for example -1 for the counters.
      object.name = extractor.getString(dict, "name", object.name);
      object.rankAverage = extractor.getInt(dict, "rankAverage", object.rankAverage);
      object.points = extractor.getInt(dict, "points", object.points);
      // Array keys go through typed readers. The string-array reader is used here, and the
      // int-array reader is used for treasury reports and the player lists below. The reader
      // chosen must match the field's declared element type.
      object.diplomacyToArray = extractor.getStringArray(dict, "diplomacyToArray", object.diplomacyToArray);
      object.allianceReportArray = extractor.getStringArray(dict, "allianceReportArray", object.allianceReportArray);
      object.treasuryReportArray = extractor.getIntArray(dict, "treasuryReportArray", object.treasuryReportArray);
      object.playerArray = extractor.getIntArray(dict, "playerArray", object.playerArray);
      object.invitedPlayerArray = extractor.getIntArray(dict, "invitedPlayerArray", object.invitedPlayerArray);
      object.applicantArray = extractor.getIntArray(dict, "applicantArray", object.applicantArray);
      object.descriptionText = extractor.getString(dict, "descriptionText", object.descriptionText);
      object.pointsAverage = extractor.getInt(dict, "pointsAverage", object.pointsAverage);
      object.id = extractor.getInt(dict, "id", object.id);
      object.rank = extractor.getInt(dict, "rank", object.rank);
      object.countForumThreads = extractor.getInt(dict, "countForumThreads", object.countForumThreads);
      // The two reservation settings start from the model's non-zero initializers, and those are
      // the values passed in on a fresh object.
      object.settingDurationOfPlayerHabitatReservation = extractor.getInt(dict, "settingDurationOfPlayerHabitatReservation", object.settingDurationOfPlayerHabitatReservation);
      object.settingNumberOfPlayerHabitatReservation = extractor.getInt(dict, "settingNumberOfPlayerHabitatReservation", object.settingNumberOfPlayerHabitatReservation);
      object.habitatReservationArray = extractor.getIntArray(dict, "habitatReservationArray", object.habitatReservationArray);
      object.sharedHabitatReservationArray = extractor.getIntArray(dict, "sharedHabitatReservationArray", object.sharedHabitatReservationArray);
      object.postedClashBattleHabitatPrimaryKeysArray = extractor.getIntArray(dict, "postedClashBattleHabitatPrimaryKeysArray", object.postedClashBattleHabitatPrimaryKeysArray);
      object.postedClashTransitPrimaryKeysArray = extractor.getStringArray(dict, "postedClashTransitPrimaryKeysArray", object.postedClashTransitPrimaryKeysArray);
      object.postedClashWelveRaPrimaryKeysArray = extractor.getStringArray(dict, "postedClashWelveRaPrimaryKeysArray", object.postedClashWelveRaPrimaryKeysArray);
      object.allianceSharingSourceArray = extractor.getStringArray(dict, "allianceSharingSourceArray", object.allianceSharingSourceArray);
      object.allianceSharingDestinationArray = extractor.getStringArray(dict, "allianceSharingDestinationArray", object.allianceSharingDestinationArray);
      // This is the only SparseIntArray field. The model starts it as an empty instance, so the
      // value handed in is non-null unless a caller has replaced it.
      object.habitatCountByTypeDictionary = extractor.getSparseIntArray(dict, "habitatCountByTypeDictionary", object.habitatCountByTypeDictionary);
      object.numberOfPlayersInAllianceHelp = extractor.getInt(dict, "numberOfPlayersInAllianceHelp", object.numberOfPlayersInAllianceHelp);
      object.ownedRegionArray = extractor.getIntArray(dict, "ownedRegionArray", object.ownedRegionArray);
      object.regionBuildingUpgradeArray = extractor.getStringArray(dict, "regionBuildingUpgradeArray", object.regionBuildingUpgradeArray);
      object.allianceBuildingArray = extractor.getStringArray(dict, "allianceBuildingArray", object.allianceBuildingArray);
      object.allianceBuildingUpgradeArray = extractor.getStringArray(dict, "allianceBuildingUpgradeArray", object.allianceBuildingUpgradeArray);
      object.regionCountryArray = extractor.getStringArray(dict, "regionCountryArray", object.regionCountryArray);
      object.allianceModifierArray = extractor.getStringArray(dict, "allianceModifierArray", object.allianceModifierArray);
      object.leaderArray = extractor.getIntArray(dict, "leaderArray", object.leaderArray);
      object.donationGoals = extractor.getIntArray(dict, "donationGoals", object.donationGoals);
      object.topTournamentPlacementCount = extractor.getInt(dict, "topTournamentPlacementCount", object.topTournamentPlacementCount);
  }

}
