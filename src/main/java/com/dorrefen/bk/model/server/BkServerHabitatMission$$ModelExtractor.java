/*
 * Adds the mission id on top of the fields read by the BkServerOrder extractor.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.INSExtractor;

public class BkServerHabitatMission$$ModelExtractor<T extends BkServerHabitatMission> extends BkServerOrder$$ModelExtractor<T> {
  @Override
  public void extract(T instance, NSObject object, INSExtractor extractor, ExtractionContext context) {
    // Order fields are read first through super; missionId is then read only when the object is a
    // dictionary.
    super.extract(instance, object, extractor, context);
    if (object instanceof NSDictionary) {
      NSDictionary dictionary = (NSDictionary) object;
      instance.missionId = extractor.getInt(dictionary, "missionId", instance.missionId);
    }
  }
}
