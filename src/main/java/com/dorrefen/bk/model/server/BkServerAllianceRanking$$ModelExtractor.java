/*
 * Fills a BkServerAllianceRanking from a property-list dictionary, reading five ints and the name
 * under keys that match the field names. A value that is not a dictionary returns at once. A
 * caller that has just created the target, as the report variables extractor does, is then left
 * with an all-default ranking whose id is 0.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerAllianceRanking$$ModelExtractor<T extends BkServerAllianceRanking> implements IModelExtractor<T> {

  @Override
  public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
      if (!(nsObject instanceof NSDictionary)) {
          return;
      }
      final NSDictionary dict = (NSDictionary) nsObject;
      object.rankAverage = extractor.getInt(dict, "rankAverage", object.rankAverage);
      object.points = extractor.getInt(dict, "points", object.points);
      object.id = extractor.getInt(dict, "id", object.id);
      object.pointsAverage = extractor.getInt(dict, "pointsAverage", object.pointsAverage);
      object.name = extractor.getString(dict, "name", object.name);
      object.rank = extractor.getInt(dict, "rank", object.rank);
  }

}
