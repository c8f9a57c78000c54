/*
 * Fills a BkServerAllianceReportTypeSettings from a plist. The RequestResponse extractor reads the
 * inherited fields first, and then the reportSettings int array is read from the same dictionary.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class BkServerAllianceReportTypeSettings$$ModelExtractor<T extends BkServerAllianceReportTypeSettings> extends RequestResponse$$ModelExtractor<T> {
  @Override
  public void extract(T model, NSObject plist, INSExtractor extractor, ExtractionContext context) {
    super.extract(model, plist, extractor, context);
    // If the plist is not a dictionary, only the superclass step runs and reportSettings is left
    // as it was.
    if (plist instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) plist;
      model.reportSettings = extractor.getIntArray(dict, "reportSettings", model.reportSettings);
    }
  }
}
