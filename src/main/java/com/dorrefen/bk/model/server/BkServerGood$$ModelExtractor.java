/*
 * Reads a good's product id string and integer state from a dictionary.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerGood$$ModelExtractor<T extends BkServerGood> implements IModelExtractor<T> {
  @Override
  public void extract(T instance, NSObject object, INSExtractor extractor, ExtractionContext context) {
    // Other object types leave both fields unchanged, and the existing values are passed along as
    // fallbacks.
    if (object instanceof NSDictionary) {
      NSDictionary dictionary = (NSDictionary) object;
      instance.productId = extractor.getString(dictionary, "productId", instance.productId);
      instance.state = extractor.getInt(dictionary, "state", instance.state);
    }
  }
}
