/*
 * A response carrying a habitat info payload under "Data".
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;

import galvodex.Extract;
import galvodex.GalvoDex;

public class BkServerHabitatInfoResponse extends RequestResponse {

  @Extract(name = "Data")
  public BkServerData data;

  /**
   * Each call starts from a new instance handed to GalvoDex, and the result of into is returned.
   */
  public static BkServerHabitatInfoResponse fromObject(NSObject habitatInfoObject) {
    return GalvoDex.extractFrom(habitatInfoObject).into(new BkServerHabitatInfoResponse());
  }
}
