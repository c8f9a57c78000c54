/*
 * Reads the map coordinates and public habitat type of one report habitat from a property-list
 * dictionary, and returns early on any other input. It serves both the habitat and capturedHabitat
 * entries of report variables. A value there that is not a dictionary leaves a new habitat at 0, 0
 * with type 0.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerAllianceReport$Variables$ReportHabitat$$ModelExtractor<T extends BkServerAllianceReport.Variables.ReportHabitat> implements IModelExtractor<T> {

  @Override
  public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
      if (!(nsObject instanceof NSDictionary)) {
          return;
      }
      final NSDictionary dict = (NSDictionary) nsObject;
      object.mapX = extractor.getInt(dict, "mapX", object.mapX);
      object.mapY = extractor.getInt(dict, "mapY", object.mapY);
      object.publicHabitatType = extractor.getInt(dict, "publicHabitatType", object.publicHabitatType);
  }

}
