/*
 * Fills report variables from a property-list dictionary, mixing plain reads with nested objects.
 * The nested keys are alliance, region, tournament, capturedHabitat and habitat, and each is
 * handled the same way. When the key is present, a new model instance replaces the field and its
 * own extractor fills it using the shared INSExtractor and context. When the key is absent, the
 * field keeps its value. The plain values and the two resource maps are read under their own
 * names, with the current value passed alongside.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerAllianceReport$Variables$$ModelExtractor<T extends BkServerAllianceReport.Variables> implements IModelExtractor<T> {

  @Override
  public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
      if (!(nsObject instanceof NSDictionary)) {
          return;
      }
      final NSDictionary dict = (NSDictionary) nsObject;
      // Under this key the variables hold a full ranking object, whereas the report itself stores
      // alliance as an int.
      NSObject allianceObj = dict.get("alliance");
      if (allianceObj != null) {
        object.alliance = new BkServerAllianceRanking();
        // The ranking extractor returns at once on input that is not a dictionary. In that case
        // the field still ends up holding a new ranking with default fields and id 0, not null.
        new BkServerAllianceRanking$$ModelExtractor<BkServerAllianceRanking>().extract(object.alliance, allianceObj, extractor, context);
      }
      NSObject regionObj = dict.get("region");
      if (regionObj != null) {
        object.region = new BkServerRegion();
        new BkServerRegion$$ModelExtractor<BkServerRegion>().extract(object.region, regionObj, extractor, context);
      }
      NSObject tournamentObj = dict.get("tournament");
      if (tournamentObj != null) {
        object.tournament = new BkServerTournament();
        new BkServerTournament$$ModelExtractor<BkServerTournament>().extract(object.tournament, tournamentObj, extractor, context);
      }
      // Both maps go through the string-to-int map reader, and on a new Variables object the value
      // passed in is null.
      object.resources = extractor.getMapOfStringIntFrom(dict, "resources", object.resources);
      object.shopPurchase = extractor.getMapOfStringIntFrom(dict, "shopPurchase", object.shopPurchase);
      object.newDiplomaticRelation = extractor.getInt(dict, "newDiplomaticRelation", object.newDiplomaticRelation);
      object.oldDiplomaticRelation = extractor.getInt(dict, "oldDiplomaticRelation", object.oldDiplomaticRelation);
      object.newAlliancePermission = extractor.getInt(dict, "newAlliancePermission", object.newAlliancePermission);
      object.oldAlliancePermission = extractor.getInt(dict, "oldAlliancePermission", object.oldAlliancePermission);
      object.allianceClashID = extractor.getInt(dict, "allianceClashID", object.allianceClashID);
      object.habitatID = extractor.getInt(dict, "habitatID", object.habitatID);
      object.targetId = extractor.getInt(dict, "targetId", object.targetId);
      // regionId, capitalId and countryId start at -1 in the model, so -1 is what gets passed in
      // when these keys are read.
      object.regionId = extractor.getInt(dict, "regionId", object.regionId);
      object.percentage = extractor.getInt(dict, "percentage", object.percentage);
      object.name = extractor.getString(dict, "name", object.name);
      object.capitalId = extractor.getInt(dict, "capitalId", object.capitalId);
      object.countryId = extractor.getInt(dict, "countryId", object.countryId);
      // capturedHabitat and habitat share the ReportHabitat type, but each gets its own new
      // instance and extractor, so filling one never touches the other.
      NSObject capturedHabitatObj = dict.get("capturedHabitat");
      if (capturedHabitatObj != null) {
        object.capturedHabitat = new BkServerAllianceReport.Variables.ReportHabitat();
        new BkServerAllianceReport$Variables$ReportHabitat$$ModelExtractor<BkServerAllianceReport.Variables.ReportHabitat>().extract(object.capturedHabitat, capturedHabitatObj, extractor, context);
      }
      NSObject habitatObj = dict.get("habitat");
      if (habitatObj != null) {
        object.habitat = new BkServerAllianceReport.Variables.ReportHabitat();
        new BkServerAllianceReport$Variables$ReportHabitat$$ModelExtractor<BkServerAllianceReport.Variables.ReportHabitat>().extract(object.habitat, habitatObj, extractor, context);
      }
      object.oldRankingPosition = extractor.getInt(dict, "oldRankingPosition", object.oldRankingPosition);
      object.newRankingPosition = extractor.getInt(dict, "newRankingPosition", object.newRankingPosition);
      object.habitatType = extractor.getInt(dict, "habitatType", object.habitatType);
  }

}
