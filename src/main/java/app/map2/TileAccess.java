package app.map2;

import app.habitat.map.TileChunk;

/**
 * Access contract for cached map tiles and tile status queries.
 */
public interface TileAccess {


    /**
     * Returning true also triggers a chunk request for that cell.
     */
    boolean hasTile(int x, int y);

    TileChunk getCachedTile(int x, int y);

    boolean isTileCached(int x, int y);
}
