/*
 * Maps a coordinate to its 8-by-8 tile key as x / 8 + y / 8 * 32000; (17, 9) gives 32002.
 */
package app.habitat.map;

public class HabitatIndexer implements TileIndexer {
   public static int tileKey(int x, int y) {
      return x / 8 + y / 8 * 32000;
   }

   @Override
   public int index(int x, int y) {
      return tileKey(x, y);
   }
}
