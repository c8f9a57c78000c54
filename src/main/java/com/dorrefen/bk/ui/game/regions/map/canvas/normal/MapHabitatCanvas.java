/*
 * Extends CachedCanvas with a lookup of the habitat at an x, y position and a getter and setter
 * for a TileData selection listener.
 */
package com.dorrefen.bk.ui.game.regions.map.canvas.normal;

import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.habitat.map.TileData;
import canvascache.CachedCanvas;

public interface MapHabitatCanvas extends CachedCanvas {

    PublicHabitat getHabitatAt(int x, int y);

    void setSelectionListener(TileData selectionListener);

    TileData getSelectionListener();
}
