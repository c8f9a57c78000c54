package canvascache;

import android.graphics.Rect;

import app.habitat.map.Expirable;

import com.dorrefen.regionmap.RegionMapDataParser.Tile;

/**
 * A chunk of map tiles kept in the map cache: its cache key, the tile area it covers, the zoom it
 * was drawn at, its tiles, and when it is outdated.
 */
public interface CachedCanvas extends Expirable {

    int getKey();

    Rect getBounds();

    int getZoom();

    void setZoom(int zoom);

    Tile getTile(int x, int y);

    void putTile(Tile tile);

    boolean isExpired(long now);
}
