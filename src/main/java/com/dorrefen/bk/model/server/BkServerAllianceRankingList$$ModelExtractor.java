/*
 * Extends the RequestResponse extractor so that a ranking-list response first gets the base
 * response handling and then its own dictionary keys. The two overrides cast their argument to T
 * and forward to the typed overload. A caller holding this extractor as a RequestResponse or plain
 * Object extractor therefore still reaches this class's logic.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;

import extraction.ExtractionContext;

import galvodex.internal.INSExtractor;

public class BkServerAllianceRankingList$$ModelExtractor<T extends BkServerAllianceRankingList> extends RequestResponse$$ModelExtractor {

  @Override
  public void extract(RequestResponse obj, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
      // T erases to BkServerAllianceRankingList, so passing some other kind of RequestResponse
      // fails here with a ClassCastException.
      extract((T) obj, nsObject, extractor, context);
  }

  @Override public void extract(Object obj, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
      extract((T) obj, nsObject, extractor, context);
  }

  public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
      // The base extractor is called before the dictionary check, so it receives the input even
      // when this method then returns early.
      super.extract(object, nsObject, extractor, context);
      if (!(nsObject instanceof NSDictionary)) {
          return;
      }
      final NSDictionary dict = (NSDictionary) nsObject;
      NSObject rankingObj = dict.get("ranking");
      if (rankingObj != null) {
        NSArray rankingArr = (NSArray) rankingObj;
        rankingArr.getArray();
        new BkServerAllianceRanking$$ModelExtractor<BkServerAllianceRanking>();
        BkServerAllianceRanking[] childRankingArr = new BkServerAllianceRanking[rankingArr.count()];
        // the model has no field to keep the parsed rankings, so a present ranking array fails here
        throw null;
      }
  }

}
