/*
 * Runs the superclass pass and then turns the "productArray" entry into a Product array. It
 * creates one new Product per element and fills each with a single Product extractor shared across
 * the loop.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerProductListWrapper$$ModelExtractor<T extends BkServerProductListWrapper> extends RequestResponse$$ModelExtractor<T> {
  @Override
  public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
    super.extract(object, nsObject, extractor, context);
    if (nsObject instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) nsObject;
      NSObject value;
      value = dict.get("productArray");
      // When the key is absent, productArray keeps its prior value, which is the model's empty
      // array.
      if (value != null) {
        // The value must be an NSArray; any other node type makes this cast throw a
        // ClassCastException.
        NSArray array = (NSArray) value;
        NSObject[] nsObjects = array.getArray();
        IModelExtractor<Product> itemExtractor = new Product$$ModelExtractor
        <>
        ();
        object.productArray = new Product[array.count()];
        for (int i = 0; i < nsObjects.length; i++) {
          // Each slot gets a new Product before extraction because the item extractor only fills
          // an object it is given.
          object.productArray[i] = new Product();
          itemExtractor.extract(object.productArray[i], nsObjects[i], extractor, context);
        }
      }
    }
  }
}
