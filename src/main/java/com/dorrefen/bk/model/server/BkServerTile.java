/*
 * Map tile whose id is rebuilt after extraction from its frame origin, so origin 3,7 gives "3_7"
 * whatever id was read.
 */
package com.dorrefen.bk.model.server;

import galvodex.Extract;
import galvodex.external.IOnExtractionFinishListener;

public class BkServerTile implements IOnExtractionFinishListener {
  @Extract public String id;
  @Extract public int[] habitatArray;
  @Extract public BkServerFrame frame;

  @Override public void onFinishedExtracting() {
    this.id = frame.origin.x + "_" + frame.origin.y;
  }
}
