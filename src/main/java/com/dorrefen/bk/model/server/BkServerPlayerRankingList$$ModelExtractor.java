/*
 * Extracts a ranking list response. The superclass is extended as a raw type, so the two overrides
 * taking RequestResponse and Object receive calls made through its erased signatures. Each casts
 * the object to T and forwards it to the typed overload, which runs the superclass pass and then
 * looks for a "ranking" entry in the dictionary.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;

import extraction.ExtractionContext;
import galvodex.internal.INSExtractor;

public class BkServerPlayerRankingList$$ModelExtractor<T extends BkServerPlayerRankingList> extends RequestResponse$$ModelExtractor {
  @Override
  public void extract(RequestResponse object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
    // The cast to T is unchecked; casting picks the typed overload below instead of calling this
    // method again.
    extract((T) object, nsObject, extractor, context);
  }

  @Override
  public void extract(Object object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
    extract((T) object, nsObject, extractor, context);
  }

  public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
    // Runs before the dictionary check, so response fields are filled whatever kind of node
    // arrives.
    super.extract(object, nsObject, extractor, context);
    if (nsObject instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) nsObject;
      NSObject value;
      value = dict.get("ranking");
      if (value != null) {
        NSArray array = (NSArray) value;
        array.getArray();
        new BkServerPlayerRanking$$ModelExtractor<>();
        // BkServerPlayerRanking is abstract, so its entries cannot be created
        BkServerPlayerRanking ranking[] = new BkServerPlayerRanking[array.count()];
        throw null;
      }
    }
  }
}
