/*
 * Fills a Modifier from a property-list dictionary. The parent extractor runs first, then each
 * annotated field is read by key through the INSExtractor, with the field's current value passed
 * along. Input that is not an NSDictionary gets only the parent's extraction.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.habitat.AbstractModelObject$$ModelExtractor;

import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class Modifier$$ModelExtractor<T extends Modifier> extends AbstractModelObject$$ModelExtractor<T> {

  @Override
  public void extract(T instance, NSObject nsObject, INSExtractor nsExtractor, ExtractionContext extractionContext) {
    super.extract(instance, nsObject, nsExtractor, extractionContext);
    if (nsObject instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) nsObject;
      instance.targetArray = nsExtractor.getStringArray(dict, "targetArray", instance.targetArray);
      instance.type = nsExtractor.getInt(dict, "type", instance.type);
      instance.order = nsExtractor.getInt(dict, "order", instance.order);
      // The decimal comes from two keys. This matches toPlist, which writes the unscaled value as
      // a string and the scale as a separate entry.
      instance.percentage = nsExtractor.getBigDecimal(dict, "percentageInt", "percentageScale", instance.percentage);
      instance.corps = nsExtractor.getString(dict, "corps", instance.corps);
      instance.transit = nsExtractor.getString(dict, "transit", instance.transit);
      instance.transitEndpoint = nsExtractor.getString(dict, "transitEndpoint", instance.transitEndpoint);
      instance.resource = nsExtractor.getString(dict, "resource", instance.resource);

    }
  }

}
