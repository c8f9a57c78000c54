/*
 * Keeps expirable tiles in an LRU cache under an int key. getTile keys by the indexer while put
 * uses the tile's own getKey, so the two must agree.
 */
package app.habitat.map;

import android.util.LruCache;

import java.util.Collection;

public class TileCache {
   protected final LruCache cache;
   private final TileIndexer indexer;

   public TileCache(TileIndexer indexer, long[] config) {
      // Capacity is five times config[5], never below 30: config[5] of 4 gives 20, which is raised
      // to 30.
      int maxSize = (int)(5L * config[5]);
      this.cache = new LruCache(maxSize < 30 ? 30 : maxSize);
      this.indexer = indexer;
   }

   public void clear() {
      this.cache.evictAll();
   }

   public Expirable getTile(int x, int y) {
      int key = this.indexer.index(x, y);
      return (Expirable)this.cache.get(key);
   }

   public void put(Expirable tile) {
      this.cache.put(tile.getKey(), tile);
   }

   public Collection snapshotTiles() {
      return this.cache.snapshot().values();
   }
}
