/*
 * Fills a BkServerAllianceClash from a property-list dictionary and leaves the object untouched
 * when the input is not a dictionary. Each field is read under its own name, with its current
 * value passed alongside.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerAllianceClash$$ModelExtractor<T extends BkServerAllianceClash> implements IModelExtractor<T> {

  @Override
  public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
      if (!(nsObject instanceof NSDictionary)) {
          return;
      }
      final NSDictionary dict = (NSDictionary) nsObject;
      object.id = extractor.getInt(dict, "id", object.id);
      // The event date is the only read here that receives the ExtractionContext, which goes to
      // the device-date reader with the key.
      object.eventDate = extractor.getDeviceDate(dict, "eventDate", object.eventDate, context);
      object.battleType = extractor.getInt(dict, "battleType", object.battleType);
      object.affectedHabitat = extractor.getInt(dict, "affectedHabitat", object.affectedHabitat);
      object.safeRounds = extractor.getInt(dict, "safeRounds", object.safeRounds);
  }

}
