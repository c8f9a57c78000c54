/*
 * Copies the four string arrays of a BkServerEventFailedActionList from a dictionary, each under
 * the key matching its field name.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerEventFailedActionList$$ModelExtractor<T extends BkServerEventFailedActionList> implements IModelExtractor<T> {
  @Override
  public void extract(T instance, NSObject object, INSExtractor extractor, ExtractionContext context) {
    // A non-dictionary object skips every assignment, so any arrays already held stay in place.
    if (object instanceof NSDictionary) {
      NSDictionary dictionary = (NSDictionary) object;
      // The current array, null unless set earlier, is passed to the getter as its fallback
      // argument.
      instance.abandon = extractor.getStringArray(dictionary, "abandon", instance.abandon);
      instance.acknowledge = extractor.getStringArray(dictionary, "acknowledge", instance.acknowledge);
      instance.start = extractor.getStringArray(dictionary, "start", instance.start);
      instance.skip = extractor.getStringArray(dictionary, "skip", instance.skip);
    }
  }
}
