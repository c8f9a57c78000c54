/*
 * Represents the 8-by-8 habitat block containing a coordinate, expiring lifetime after creation;
 * create is the only way to build one.
 */
package app.habitat.map;

import android.graphics.Rect;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.common.model.BkDeviceDate;

import java.lang.reflect.Array;

public final class HabitatTile implements TileData {
   private static final PublicHabitat[][] EMPTY_HABITATS = (PublicHabitat[][])Array.newInstance(PublicHabitat.class, new int[]{8, 8});
   private final Rect bounds;
   private final int key;
   private final String tileLabel;
   private final long expiresAt;
   private static final PublicHabitat[][] habitats;

    static {
        habitats = EMPTY_HABITATS;
    }

   private HabitatTile(int x, int y, long lifetime) {
      this.expiresAt = BkDeviceDate.now().getTime() + lifetime;
      // The key is taken before snapping; this gives the same value, since tileKey divides by 8.
      this.key = HabitatIndexer.tileKey(x, y);
      // Snaps down to the block's corner: (13, 21) gives bounds (8, 16) to (16, 24) and label
      // 8_16.
      x -= x % 8;
      y -= y % 8;
      this.bounds = new Rect(x, y, x + 8, y + 8);
      this.tileLabel = new StringBuilder(10).append(x).append("_").append(y).toString();
   }

   public static HabitatTile create(int x, int y, long lifetime) {
      return new HabitatTile(x, y, lifetime);
   }

   @Override
   public Rect getBounds() {
      return this.bounds;
   }

   @Override
   public boolean isExpired(long time) {
      return time > this.expiresAt;
   }

   @Override
   public PublicHabitat[][] getHabitats() {
      // Returns the one static 8-by-8 array, the same for every instance.
      return habitats;
   }

   @Override
   public int getKey() {
      return this.key;
   }
}
