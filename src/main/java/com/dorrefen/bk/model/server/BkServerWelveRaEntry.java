/*
 * Battle entry built from a plist object, with the caller's extraction context attached to the
 * GalvoDex chain before a new instance is filled.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSObject;
import com.dorrefen.common.model.BkDeviceDate;

import extraction.ExtractionContext;
import galvodex.Extract;
import galvodex.GalvoDex;

public class BkServerWelveRaEntry {
  @Extract public String identifier;
  /**
   * Flagged so no time delta is applied to this date.
   */
  @Extract(shouldApplyTimeDelta = false) public BkDeviceDate battleDate;
  @Extract public int state = 0;

  public static BkServerWelveRaEntry fromDictionary(final NSObject dictionary, ExtractionContext context) {
    return GalvoDex.extractFrom(dictionary)
        .with(context)
        .into(new BkServerWelveRaEntry());
  }
}
