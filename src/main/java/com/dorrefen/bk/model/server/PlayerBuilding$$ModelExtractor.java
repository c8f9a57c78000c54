/*
 * Copies a PlayerBuilding's id, four resource amounts and buildingID from a property-list
 * dictionary, one key per field, passing each field's current value along. It has no parent
 * extractor, and anything other than an NSDictionary leaves the instance untouched.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

import extraction.ExtractionContext;

public class PlayerBuilding$$ModelExtractor<T extends PlayerBuilding> implements IModelExtractor<T> {

  @Override
  public void extract(T instance, NSObject nsObject, INSExtractor nsExtractor, ExtractionContext extractionContext) {
    if (nsObject instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) nsObject;
      instance.id = nsExtractor.getString(dict, "id", instance.id);
      instance.r8Amount = nsExtractor.getInt(dict, "r8Amount", instance.r8Amount);
      instance.r10Amount = nsExtractor.getInt(dict, "r10Amount", instance.r10Amount);
      instance.r11Amount = nsExtractor.getInt(dict, "r11Amount", instance.r11Amount);
      instance.r12Amount = nsExtractor.getInt(dict, "r12Amount", instance.r12Amount);
      instance.buildingID = nsExtractor.getInt(dict, "buildingID", instance.buildingID);

    }
  }

}
