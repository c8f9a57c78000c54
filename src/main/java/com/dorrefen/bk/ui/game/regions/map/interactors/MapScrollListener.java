/*
 * Declares scroll callbacks: start, each step's pixel deltas and end with final offsets, plus a
 * lookup of region tiles for a visible rectangle.
 */
package com.dorrefen.bk.ui.game.regions.map.interactors;

import android.graphics.Rect;

import app.regionmap.render.RegionMapTiles;

public interface MapScrollListener {
    void onScrollStarted();
    void onScrollBy(int dx, int dy);
    RegionMapTiles getRegionBounds(Rect visibleRegion);
    void onScrollEnded(int offsetX, int offsetY);
}
