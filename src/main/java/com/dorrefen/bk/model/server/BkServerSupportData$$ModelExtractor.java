/*
 * Fills a BkServerSupportData from a plist dictionary: the parent extractor first fills the
 * inherited response fields, then this one reads the single double total.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;

import extraction.ExtractionContext;
import galvodex.internal.INSExtractor;

public class BkServerSupportData$$ModelExtractor<T extends BkServerSupportData> extends RequestResponse$$ModelExtractor<T> {
  @Override public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
    super.extract(object, nsObject, extractor, context);
    if (nsObject instanceof NSDictionary) {
      NSDictionary plistDict = (NSDictionary) nsObject;
      // The field's current value, initially 0, is passed as the fallback; input that is not a
      // dictionary gets only the parent's fields.
      object.totalExpensesForPurchasedGoods = extractor.getDouble(plistDict, "totalExpensesForPurchasedGoods", object.totalExpensesForPurchasedGoods);
    }
  }
}
