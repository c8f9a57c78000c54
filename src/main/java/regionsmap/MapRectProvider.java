/*
 * Returns the RegionMapTiles for a given android.graphics.Rect.
 */
package regionsmap;

import android.graphics.Rect;

import app.regionmap.render.RegionMapTiles;

public interface MapRectProvider {
    RegionMapTiles getRectTarget(Rect rect);
}
