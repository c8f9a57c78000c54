/*
 * Copies one alliance-help participant out of a property-list dictionary into a
 * BkServerAllianceHelpPlayer, field by field under matching keys. Input that is not a dictionary
 * returns before any field is touched. The four dates are read first and are the only reads given
 * the ExtractionContext. The nick, the ints and the participant flag use plain typed readers.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerAllianceHelpPlayer$$ModelExtractor<T extends BkServerAllianceHelpPlayer> implements IModelExtractor<T> {

  @Override
  public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
      if (!(nsObject instanceof NSDictionary)) {
          return;
      }
      final NSDictionary dict = (NSDictionary) nsObject;
      // Each date read hands over the field's current value, which is null on a fresh model
      // because the date fields have no initializer.
      object.endDate = extractor.getDeviceDate(dict, "endDate", object.endDate, context);
      object.goldTimerEnd = extractor.getDeviceDate(dict, "goldTimerEnd", object.goldTimerEnd, context);
      object.freeTimerEnd = extractor.getDeviceDate(dict, "freeTimerEnd", object.freeTimerEnd, context);
      object.premiumTimerEnd = extractor.getDeviceDate(dict, "premiumTimerEnd", object.premiumTimerEnd, context);
      object.nick = extractor.getString(dict, "nick", object.nick);
      object.helpState = extractor.getInt(dict, "helpState", object.helpState);
      object.alliancePermission = extractor.getInt(dict, "alliancePermission", object.alliancePermission);
      object.helpPoints = extractor.getInt(dict, "helpPoints", object.helpPoints);
      object.id = extractor.getInt(dict, "id", object.id);
      object.points = extractor.getInt(dict, "points", object.points);
      object.participant = extractor.getBoolean(dict, "participant", object.participant);
      // helpPointsLimit starts at 500 in the model, so 500 is the value passed in for a fresh
      // object.
      object.helpPointsLimit = extractor.getInt(dict, "helpPointsLimit", object.helpPointsLimit);
  }

}
