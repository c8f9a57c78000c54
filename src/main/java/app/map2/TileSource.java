/*
 * Declares the per-cell habitat tile lookup that may start loading.
 */
package app.map2;

import android.graphics.Rect;

import app.habitat.map.TileData;

public interface TileSource {

    TileData getOrLoadTile(Rect viewport, int x, int y);

}
