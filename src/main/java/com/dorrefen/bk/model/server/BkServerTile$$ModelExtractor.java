/*
 * Reads a tile's id, int array and nested frame from a plist dictionary, handing the frame
 * dictionary to BkServerFrame's own extractor.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import extraction.ExtractionContext;
import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerTile$$ModelExtractor<T extends BkServerTile> implements IModelExtractor<T> {
  @Override public void extract(T object, NSObject nsObject, INSExtractor extractor, ExtractionContext context) {
    if (nsObject instanceof NSDictionary) {
      NSDictionary plistDict = (NSDictionary) nsObject;
      object.id = extractor.getString(plistDict, "id", object.id);
      object.habitatArray = extractor.getIntArray(plistDict, "habitatArray", object.habitatArray);
      NSObject frameDict = plistDict.get("frame");
      // A new BkServerFrame is created only when the key is present; otherwise the previous frame
      // value is kept.
      if (frameDict != null) {
        object.frame = new BkServerFrame();
        (new BkServerFrame$$ModelExtractor<>()).extract(object.frame, frameDict, extractor, context);
      }
    }
  }
}
