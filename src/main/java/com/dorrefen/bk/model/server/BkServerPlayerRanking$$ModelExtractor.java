/*
 * Reads nick, points, rank and id from a dictionary node into a ranking entry. T is bounded by the
 * abstract BkServerPlayerRanking, so the caller must pass an instance of some concrete subclass to
 * fill.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerPlayerRanking$$ModelExtractor<T extends BkServerPlayerRanking> implements IModelExtractor<T> {
  @Override
  public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
    if (nsObject instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) nsObject;
      object.nick = extractor.getString(dict, "nick", object.nick);
      object.points = extractor.getInt(dict, "points", object.points);
      object.rank = extractor.getInt(dict, "rank", object.rank);
      object.id = extractor.getInt(dict, "id", object.id);
    }
  }
}
