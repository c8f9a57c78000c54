/*
 * Declares one method that yields a MapHabitatCanvas from a grid Rect, a width and height, and a
 * heroes flag.
 */
package com.dorrefen.bk.ui.game.regions.map.canvas.normal;

import android.graphics.Rect;

public interface MapCanvasFactory {
    MapHabitatCanvas createCanvas(Rect mapGrid, int width, int height, boolean heroesEnabled);
}
