/*
 * Fills a BkServerPlayer from a property-list node sent by the server. The superclass extractor
 * runs first so the inherited response part of the object is filled, and then the player's own
 * keys are read from the dictionary one by one into the matching public fields. Each read is
 * handed the field's current value, so the model's declared initial value, or a value left by an
 * earlier pass over the same object, is what the extractor has to fall back on. Only date reads
 * receive the ExtractionContext; the other reads use the shared INSExtractor alone. A node that is
 * not a dictionary changes none of the player fields.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;

import extraction.ExtractionContext;
import galvodex.internal.INSExtractor;

/**
 * T is bounded by BkServerPlayer rather than fixed to it, so an extractor for a subclass of the
 * player can reuse this one and get the same keys filled.
 */
public class BkServerPlayer$$ModelExtractor<T extends BkServerPlayer> extends RequestResponse$$ModelExtractor<T> {
  @Override
  public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
    // This runs before the dictionary check, so the inherited response fields are filled even when
    // the node is not a dictionary.
    super.extract(object, nsObject, extractor, context);
    // Any other node kind, such as an array or a plain value, leaves every player field at its
    // prior value.
    if (nsObject instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) nsObject;
      // The key strings are what the server dictionary must contain; they are literals and do not
      // follow the Java field names.
      object.id = extractor.getInt(dict, "id", object.id);
      object.nick = extractor.getString(dict, "nick", object.nick);
      // Date reads are the only ones given the context, so any context-dependent conversion done
      // by the extractor applies to date fields alone.
      object.lastReadForumDate = extractor.getDeviceDate(dict, "lastReadForumDate", object.lastReadForumDate, context);
      object.lastReadReportDate = extractor.getDeviceDate(dict, "lastReadReportDate", object.lastReadReportDate, context);
      // Read as a SparseIntArray, an int-keyed map of int values.
      object.conquestPointDictionary = extractor.getSparseIntArray(dict, "conquestPointDictionary", object.conquestPointDictionary);
      // Two levels of int keys: the outer SparseArray maps each key to its own SparseIntArray of
      // int values.
      object.conquestResourceDictionary = extractor.getSparseArrayWithSparseIntArray(dict, "conquestResourceDictionary", object.conquestResourceDictionary);
      object.availableMissionsArray = extractor.getIntArray(dict, "availableMissionsArray", object.availableMissionsArray);
      object.remainingVacationHours = extractor.getInt(dict, "remainingVacationHours", object.remainingVacationHours);
      object.gold = extractor.getInt(dict, "gold", object.gold);
      object.points = extractor.getInt(dict, "points", object.points);
      object.alliancePermission = extractor.getInt(dict, "alliancePermission", object.alliancePermission);
      object.rank = extractor.getInt(dict, "rank", object.rank);
      object.conquerResourceAmountForTypeDictionary = extractor.getSparseArrayWithSparseIntArray(dict, "conquerResourceAmountForTypeDictionary", object.conquerResourceAmountForTypeDictionary);
      object.conquestPoints = extractor.getInt(dict, "conquestPoints", object.conquestPoints);
      object.isOnVacation = extractor.getBoolean(dict, "isOnVacation", object.isOnVacation);
      // The result goes into an Integer field, so reportSetup can stay null, unlike the int
      // fields, which can only fall back to a number.
      object.reportSetup = extractor.getIntObject(dict, "reportSetup", object.reportSetup);
      object.alliance = extractor.getInt(dict, "alliance", object.alliance);
      object.vacationStartDate = extractor.getDeviceDate(dict, "vacationStartDate", object.vacationStartDate, context);
      object.attackProtectionEndDate = extractor.getDeviceDate(dict, "attackProtectionEndDate", object.attackProtectionEndDate, context);
      object.attackProtectionCooldownEndDate = extractor.getDeviceDate(dict, "attackProtectionCooldownEndDate", object.attackProtectionCooldownEndDate, context);
      object.numberOfFreeAttackProtectionsUsed = extractor.getInt(dict, "numberOfFreeAttackProtectionsUsed", object.numberOfFreeAttackProtectionsUsed);
      // Habitats arrive as plain int values in an int array, not as nested objects.
      object.habitatArray = extractor.getIntArray(dict, "habitatArray", object.habitatArray);
      object.playerBuildingArray = extractor.getStringArray(dict, "playerBuildingArray", object.playerBuildingArray);
      object.playerSubscriptionArray = extractor.getStringArray(dict, "playerSubscriptionArray", object.playerSubscriptionArray);
      object.allianceInvitationArray = extractor.getIntArray(dict, "allianceInvitationArray", object.allianceInvitationArray);
      object.allianceApplicationArray = extractor.getIntArray(dict, "allianceApplicationArray", object.allianceApplicationArray);
      object.unexpiredPlayerArtifactArray = extractor.getStringArray(dict, "unexpiredPlayerArtifactArray", object.unexpiredPlayerArtifactArray);
      // An int-keyed SparseArray whose values are device dates rather than ints.
      object.nextLegalFreeHabitatPurchaseDateDictionary = extractor.getSparseArrayWithDate(dict, "nextLegalFreeHabitatPurchaseDateDictionary", object.nextLegalFreeHabitatPurchaseDateDictionary);
      object.trackingEventArray = extractor.getStringArray(dict, "trackingEventArray", object.trackingEventArray);
      object.pendingEventArray = extractor.getStringArray(dict, "pendingEventArray", object.pendingEventArray);
      // The model starts this field with a four-entry array, and that array is what this read
      // falls back on.
      object.welveRaDiplomacyFilterArray = extractor.getIntArray(dict, "welveRaDiplomacyFilterArray", object.welveRaDiplomacyFilterArray);
      object.welveRaRequiredUnitAmountOffset = extractor.getInt(dict, "welveRaRequiredUnitAmountOffset", object.welveRaRequiredUnitAmountOffset);
      object.usedRelocateHabitat = extractor.getBoolean(dict, "usedRelocateHabitat", object.usedRelocateHabitat);
      object.allianceHelpEligible = extractor.getBoolean(dict, "allianceHelpEligible", object.allianceHelpEligible);
      object.remainingVacationHoursResetDate = extractor.getDeviceDate(dict, "remainingVacationHoursResetDate", object.remainingVacationHoursResetDate, context);
      object.nextHabitatRelocationTime = extractor.getDeviceDate(dict, "nextHabitatRelocationTime", object.nextHabitatRelocationTime, context);
      object.nextDailyRewardDropClaimDate = extractor.getDeviceDate(dict, "nextDailyRewardDropClaimDate", object.nextDailyRewardDropClaimDate, context);
      object.playerBuildingUpgradeArray = extractor.getStringArray(dict, "playerBuildingUpgradeArray", object.playerBuildingUpgradeArray);
      object.freeFinishBuildingCount = extractor.getInt(dict, "freeFinishBuildingCount", object.freeFinishBuildingCount);
      object.freeFinishBuildingCooldown = extractor.getDeviceDate(dict, "freeFinishBuildingCooldown", object.freeFinishBuildingCooldown, context);
      object.allianceTreasuryDepositCounter = extractor.getInt(dict, "allianceTreasuryDepositCounter", object.allianceTreasuryDepositCounter);
      object.allianceMedalDataArray = extractor.getStringArray(dict, "allianceMedalDataArray", object.allianceMedalDataArray);
      object.allianceMedalCount = extractor.getInt(dict, "allianceMedalCount", object.allianceMedalCount);
      object.descriptionText = extractor.getString(dict, "descriptionText", object.descriptionText);
      object.allianceMedalCountWeekly = extractor.getInt(dict, "allianceMedalCountWeekly", object.allianceMedalCountWeekly);
      object.spentAllianceMedalCount = extractor.getInt(dict, "spentAllianceMedalCount", object.spentAllianceMedalCount);
      object.abandonHabitatCooldown = extractor.getDeviceDate(dict, "abandonHabitatCooldown", object.abandonHabitatCooldown, context);
      object.allianceJoinDate = extractor.getDeviceDate(dict, "allianceJoinDate", object.allianceJoinDate, context);
      object.activityGiftCooldown = extractor.getDeviceDate(dict, "activityGiftCooldown", object.activityGiftCooldown, context);
      object.playerHeroArray = extractor.getIntArray(dict, "playerHeroArray", object.playerHeroArray);
      object.nextGemstoneDropDate = extractor.getDeviceDate(dict, "nextGemstoneDropDate", object.nextGemstoneDropDate, context);
      object.activityPoints = extractor.getInt(dict, "activityPoints", object.activityPoints);
      object.settingsVersion = extractor.getInt(dict, "settingsVersion", object.settingsVersion);
      object.vaultFillState = extractor.getInt(dict, "vaultFillState", object.vaultFillState);
      object.vaultFillTarget = extractor.getInt(dict, "vaultFillTarget", object.vaultFillTarget);
      object.habitatCountWeighted = extractor.getInt(dict, "habitatCountWeighted", object.habitatCountWeighted);
      // creationDate is the last key read, and nothing follows it inside the dictionary branch.
      object.creationDate = extractor.getDeviceDate(dict, "creationDate", object.creationDate, context);
    }
  }
}
