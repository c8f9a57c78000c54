/*
 * Fills a BkServerHabitat from one dictionary. Scalar fields, dates and string or int arrays go
 * through the INSExtractor getters, keyed by field name. The resource map is built here by running
 * BkServerResource's extractor on each entry. Steps run in a fixed sequence with no rollback: if a
 * step throws, fields handled before it already hold new values and later ones keep their old
 * values.
 */
package com.dorrefen.bk.model.server;

import android.util.SparseArray;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.Map;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerHabitat$$ModelExtractor<T extends BkServerHabitat> implements IModelExtractor<T> {
  @Override
  public void extract(T instance, NSObject object, INSExtractor extractor, ExtractionContext context) {
    // Any input other than an NSDictionary, including null, returns without touching the habitat.
    if (object instanceof NSDictionary) {
      NSDictionary dictionary = (NSDictionary) object;
      // Each getter is handed the field's current value, so model defaults such as -1 for points
      // and player reach the extractor as fallbacks.
      instance.id = extractor.getInt(dictionary, "id", instance.id);
      instance.mapX = extractor.getInt(dictionary, "mapX", instance.mapX);
      instance.mapY = extractor.getInt(dictionary, "mapY", instance.mapY);
      instance.points = extractor.getInt(dictionary, "points", instance.points);
      instance.name = extractor.getString(dictionary, "name", instance.name);
      instance.player = extractor.getInt(dictionary, "player", instance.player);
      instance.regionId = extractor.getInt(dictionary, "regionId", instance.regionId);
      // Date getters also receive the context, which is forwarded unchanged.
      instance.creationDate = extractor.getDeviceDate(dictionary, "creationDate", instance.creationDate, context);
      instance.nextNpcUpgradeDate = extractor.getDeviceDate(dictionary, "nextNpcUpgradeDate", instance.nextNpcUpgradeDate, context);
      // The resource value is looked up directly and cast without a type check, so it must be an
      // NSDictionary; any other type throws ClassCastException at this step.
      NSObject habitatResourceDictionaryObject = dictionary.get("habitatResourceDictionary");
      if (habitatResourceDictionaryObject != null) {
        NSDictionary objectDictionary = (NSDictionary) habitatResourceDictionaryObject;
        // One resource extractor instance is reused for every entry.
        IModelExtractor<BkServerResource> itemExtractor = new BkServerResource$$ModelExtractor<>();
        // A fresh SparseArray sized to the entry count replaces any earlier map, so resources
        // absent from the new data are dropped. If the key is missing altogether, the old map
        // stays.
        instance.habitatResourceDictionary = new SparseArray<>(objectDictionary.count());
        for (Map.Entry<String, NSObject> entry : objectDictionary.entrySet()) {
          // Keys must be decimal integer strings: "12" is stored at index 12, while a non-numeric
          // key throws NumberFormatException.
          int key = Integer.parseInt(entry.getKey());
          // Each value gets its own new BkServerResource, so entries never share state.
          BkServerResource itemInstance = new BkServerResource();
          itemExtractor.extract(itemInstance, entry.getValue(), extractor, context);
          // Keys such as "7" and "07" both parse to 7, so the entry visited later in iteration
          // order replaces the earlier one.
          instance.habitatResourceDictionary.put(key, itemInstance);
        }
      }
      // Each array field is reassigned to whatever its getter returns; no element-wise merge
      // happens here.
      instance.habitatMissionArray = extractor.getStringArray(dictionary, "habitatMissionArray", instance.habitatMissionArray);
      instance.habitatBuildingKeyArray = extractor.getIntArray(dictionary, "habitatBuildingKeyArray", instance.habitatBuildingKeyArray);
      instance.habitatUnitOrderArray = extractor.getStringArray(dictionary, "habitatUnitOrderArray", instance.habitatUnitOrderArray);
      instance.habitatTransitArray = extractor.getStringArray(dictionary, "habitatTransitArray", instance.habitatTransitArray);
      instance.habitatKnowledgeOrderArray = extractor.getStringArray(dictionary, "habitatKnowledgeOrderArray", instance.habitatKnowledgeOrderArray);
      instance.habitatBuildingUpgradeArray = extractor.getStringArray(dictionary, "habitatBuildingUpgradeArray", instance.habitatBuildingUpgradeArray);
      instance.nextBattleDate = extractor.getDeviceDate(dictionary, "nextBattleDate", instance.nextBattleDate, context);
      instance.relationship = extractor.getInt(dictionary, "relationship", instance.relationship);
      instance.blinkStatus = extractor.getInt(dictionary, "blinkStatus", instance.blinkStatus);
      instance.allianceId = extractor.getInt(dictionary, "allianceId", instance.allianceId);
      instance.localHabitatUnitArray = extractor.getStringArray(dictionary, "localHabitatUnitArray", instance.localHabitatUnitArray);
      instance.remoteHabitatUnitArray = extractor.getStringArray(dictionary, "remoteHabitatUnitArray", instance.remoteHabitatUnitArray);
      instance.noobProtectionEndDate = extractor.getDeviceDate(dictionary, "noobProtectionEndDate", instance.noobProtectionEndDate, context);
      instance.nextLegalRestockDate = extractor.getDeviceDate(dictionary, "nextLegalRestockDate", instance.nextLegalRestockDate, context);
      instance.habitatBuffArray = extractor.getStringArray(dictionary, "habitatBuffArray", instance.habitatBuffArray);
      instance.transitCount = extractor.getInt(dictionary, "transitCount", instance.transitCount);
      instance.nextTransitArrivalDate = extractor.getDeviceDate(dictionary, "nextTransitArrivalDate", instance.nextTransitArrivalDate, context);
      instance.nextAttackDate = extractor.getDeviceDate(dictionary, "nextAttackDate", instance.nextAttackDate, context);
      instance.fortressExpansionArray = extractor.getIntArray(dictionary, "fortressExpansionArray", instance.fortressExpansionArray);
      instance.habitatUpgradeOrderArray = extractor.getStringArray(dictionary, "habitatUpgradeOrderArray", instance.habitatUpgradeOrderArray);
      instance.habitatKnowledgeIdArray = extractor.getIntArray(dictionary, "habitatKnowledgeIdArray", instance.habitatKnowledgeIdArray);
      instance.habitatType = extractor.getInt(dictionary, "habitatType", instance.habitatType);
      instance.publicHabitatType = extractor.getInt(dictionary, "publicHabitatType", instance.publicHabitatType);
      instance.restockResourcesCooldown = extractor.getInt(dictionary, "restockResourcesCooldown", instance.restockResourcesCooldown);
      instance.hireArchitectOfferExpirationDate = extractor.getDeviceDate(dictionary, "hireArchitectOfferExpirationDate", instance.hireArchitectOfferExpirationDate,
          context);
      instance.hireUpgradeArchitectOfferExpirationDate = extractor.getDeviceDate(dictionary, "hireUpgradeArchitectOfferExpirationDate", instance.hireUpgradeArchitectOfferExpirationDate, context);
      instance.heroProtectionEndDate = extractor.getDeviceDate(dictionary, "heroProtectionEndDate", instance.heroProtectionEndDate, context);
      instance.isAggressor = extractor.getBoolean(dictionary, "isAggressor", instance.isAggressor);
    }
  }
}
