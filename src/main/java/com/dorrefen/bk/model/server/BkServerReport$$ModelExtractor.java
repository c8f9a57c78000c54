/*
 * Fills a BkServerReport from a dictionary. The scalar keys are read first, and then the nested
 * "content" value is handed to BkServerReportContent's own extractor.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerReport$$ModelExtractor<T extends BkServerReport> implements IModelExtractor<T> {
  @Override
  public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
    if (nsObject instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) nsObject;
      object.date = extractor.getDeviceDate(dict, "date", object.date, context);
      object.habitat = extractor.getInt(dict, "habitat", object.habitat);
      object.type = extractor.getInt(dict, "type", object.type);
      object.id = extractor.getInt(dict, "id", object.id);
      object.published = extractor.getBoolean(dict, "published", object.published);
      NSObject value;
      value = dict.get("content");
      // A missing content key leaves content as it was, null by default. A present one always
      // replaces it with a new object, which discards any earlier content.
      if (value != null) {
        object.content = new BkServerReportContent();
        IModelExtractor<BkServerReportContent> itemExtractor = new BkServerReportContent$$ModelExtractor
        <>
        ();
        // The raw value is passed on without a type check, so the content extractor is left to
        // decide what to do with a node that is not a dictionary.
        itemExtractor.extract(object.content, value, extractor, context);
      }
    }
  }
}
