/*
 * Copies the five artifact keys from a dictionary node into a BkServerPlayerArtifact, each read
 * handed the field's current value. It implements IModelExtractor directly, so there is no
 * superclass pass, and a node that is not a dictionary leaves the object unchanged.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerPlayerArtifact$$ModelExtractor<T extends BkServerPlayerArtifact> implements IModelExtractor<T> {
  @Override
  public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
    if (nsObject instanceof NSDictionary) {
      NSDictionary dict = (NSDictionary) nsObject;
      // The id key is read as a String, while artifactID on the next line is read as an int.
      object.id = extractor.getString(dict, "id", object.id);
      object.artifactID = extractor.getInt(dict, "artifactID", object.artifactID);
      object.expirationDate = extractor.getDeviceDate(dict, "expirationDate", object.expirationDate, context);
      object.insertionDate = extractor.getDeviceDate(dict, "insertionDate", object.insertionDate, context);
      object.position = extractor.getInt(dict, "position", object.position);
    }
  }
}
