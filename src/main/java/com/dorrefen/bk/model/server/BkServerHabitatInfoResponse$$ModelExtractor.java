/*
 * Extends the generic response extraction with the nested "Data" payload.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;

import extraction.ExtractionContext;
import galvodex.internal.INSExtractor;

public class BkServerHabitatInfoResponse$$ModelExtractor<T extends BkServerHabitatInfoResponse> extends RequestResponse$$ModelExtractor<T> {
  @Override
  public void extract(T instance, NSObject object, INSExtractor extractor, ExtractionContext context) {
    // The superclass runs unconditionally, before the dictionary check below, so base fields are
    // handled first.
    super.extract(instance, object, extractor, context);
    if (object instanceof NSDictionary) {
      NSDictionary dictionary = (NSDictionary) object;
      // The capitalized key matches the name given in the model's annotation. A present value
      // always gets a new BkServerData.
      NSObject dataObject = dictionary.get("Data");
      if (dataObject != null) {
        instance.data = new BkServerData();
        new BkServerData$$ModelExtractor<>().extract(instance.data, dataObject, extractor, context);
      }
    }
  }
}
