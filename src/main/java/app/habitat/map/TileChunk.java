/*
 * Declares a chunk with coordinates, a cell grid, habitat infos and a validity flag.
 */
package app.habitat.map;

public interface TileChunk extends Expirable {
   int getChunkX();

   int getChunkY();

   int[][] getGrid();

   HabitatInfo[] getInfos();

   void invalidate();

   boolean isValid();
}
