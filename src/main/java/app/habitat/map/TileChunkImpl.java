/*
 * Holds a chunk with fixed coordinates, replaceable habitat infos and a validity flag that
 * invalidate clears with no way back. It never expires, and its key comes from
 * ChunkIndexer.packIndex.
 */
package app.habitat.map;

import java.lang.reflect.Array;

public class TileChunkImpl implements TileChunk {
   private int[][] grid = null;
   private HabitatInfo[] infos;
   private final int chunkX;
   private final int chunkY;
   private boolean valid;

   public TileChunkImpl(int chunkX, int chunkY, HabitatInfo[] infos) {
      this.valid = true;
      this.chunkX = chunkX;
      this.chunkY = chunkY;
      this.infos = infos;
   }

   @Override
   public int getChunkX() {
      return this.chunkX;
   }

   @Override
   public int getChunkY() {
      return this.chunkY;
   }

   @Override
   public int[][] getGrid() {
      // Allocated as 64 by 64 zeros on the first call; later calls return the same array.
      if (this.grid == null) {
         this.grid = (int[][])Array.newInstance(Integer.TYPE, new int[]{64, 64});
      }

      return this.grid;
   }

   @Override
   public HabitatInfo[] getInfos() {
      return this.infos;
   }

   @Override
   public int getKey() {
      return ChunkIndexer.packIndex(this.chunkX, this.chunkY);
   }

   public String getLabel() {
      return new StringBuilder(22).append(this.chunkX).append("_").append(this.chunkY).toString();
   }

   @Override
   public void invalidate() {
      this.valid = false;
   }

   @Override
   public boolean isExpired(long time) {
      return false;
   }

   @Override
   public boolean isValid() {
      return this.valid;
   }

   public void setInfos(HabitatInfo[] infos) {
      this.infos = infos;
   }

   @Override
   public String toString() {
      // Produces the label and info count, e.g. chunk (3, 5) with 12 infos gives 3_5 (12); infos
      // must not be null here.
      return new StringBuilder(this.getLabel().length() + 9).append(this.getLabel()).append(" (").append(this.infos.length).append(")").toString();
   }
}
