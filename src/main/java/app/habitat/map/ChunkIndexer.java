/*
 * Packs chunk coordinates into one int as x + y * 2048, so (3, 2) gives 4099.
 */
package app.habitat.map;

public class ChunkIndexer implements TileIndexer {
   static int packIndex(int x, int y) {
      return x + y * 2048;
   }

   @Override
   public int index(int x, int y) {
      return packIndex(x, y);
   }
}
