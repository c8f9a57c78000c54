/*
 * Builds the nested size and origin objects of a frame by handing each sub-dictionary to its own
 * generated extractor.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerFrame$$ModelExtractor<T extends BkServerFrame> implements IModelExtractor<T> {
  @Override
  public void extract(T instance, NSObject object, INSExtractor extractor, ExtractionContext context) {
    if (object instanceof NSDictionary) {
      NSDictionary dictionary = (NSDictionary) object;
      // A missing key leaves the field as it was. A present key always replaces the field with a
      // fresh object before filling it, so no values carry over from an earlier size.
      NSObject sizeObject = dictionary.get("size");
      if (sizeObject != null) {
        instance.size = new BkServerSize();
        new BkServerSize$$ModelExtractor<>().extract(instance.size, sizeObject, extractor, context);
      }
      NSObject originObject = dictionary.get("origin");
      if (originObject != null) {
        instance.origin = new BkServerOrigin();
        new BkServerOrigin$$ModelExtractor<>().extract(instance.origin, originObject, extractor, context);
      }
    }
  }
}
