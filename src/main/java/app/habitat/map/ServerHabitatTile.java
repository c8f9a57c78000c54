/*
 * Builds a map tile from a server tile's frame and habitats. update sets the id, sets bounds from
 * the frame's origin and size, and sets an expiry ten minutes ahead. loadHabitats hands the
 * habitat ids to an IdArrayProvider, whose loader resolves them from the database into an 8-by-8
 * grid. update must run first, since bounds start null and getKey, hashCode, toString and the
 * loader all read them.
 */
package app.habitat.map;

import android.graphics.Rect;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.provider.IdArrayProvider;
import com.dorrefen.bk.model.server.BkServerOrigin;
import com.dorrefen.bk.model.server.BkServerSize;
import com.dorrefen.bk.model.server.BkServerTile;
import com.dorrefen.common.model.BkDeviceDate;

import java.lang.reflect.Array;
import java.util.concurrent.TimeUnit;

public class ServerHabitatTile implements TileData {
   private Rect bounds;
   private final IdArrayProvider habitatProvider = new IdArrayProvider(new IdArrayProvider.Loader() {
      @Override
      public PublicHabitat[][] resolveIds(Database database, int[] ids) {
         // Each habitat is placed by its offset from the bounds' top-left: with left 16 and top 8,
         // a habitat at (19, 10) lands in row 2, column 3. Habitats not found or outside the
         // 8-by-8 area are skipped, and a later id at the same cell replaces an earlier one. A
         // null database or null ids give an empty grid.
         PublicHabitat[][] grid = (PublicHabitat[][])Array.newInstance(PublicHabitat.class, new int[]{8, 8});
         if (database != null && ids != null) {
            if (ids.length > 0) {
               int count = ids.length;

               for(int index = 0; index < count; ++index) {
                  int id = ids[index];
                  PublicHabitat habitat = database.getPublicHabitat(id);
                  if (habitat != null) {
                     int column = habitat.getMapX() - ServerHabitatTile.boundsOf(ServerHabitatTile.this).left;
                     int row = habitat.getMapY() - ServerHabitatTile.boundsOf(ServerHabitatTile.this).top;
                     if (column >= 0 && row >= 0 && column < 8 && row < 8) {
                        grid[row][column] = habitat;
                     }
                  }
               }
            }

            return grid;
         } else {
            return grid;
         }
      }

      @Override
      public Class getType() {
         return ServerHabitatTile.class;
      }
   });
   private long expiresAt;
   private String tileId;

   /**
    * Equality looks only at bounds, so tiles with the same frame are equal whatever their id or
    * habitats, and two with null bounds are equal too.
    */
   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other == null) {
         return false;
      } else if (!(other instanceof ServerHabitatTile)) {
         return false;
      } else {
         ServerHabitatTile tile = (ServerHabitatTile)other;
         if (this.bounds == null) {
            if (tile.bounds != null) {
               return false;
            }
         } else if (!this.bounds.equals(tile.bounds)) {
            return false;
         }

         return true;
      }
   }

   @Override
   public int hashCode() {
      // Uses left and top only, which stays consistent with equals since equal bounds share both.
      return (this.bounds.left + 527) * 31 + this.bounds.top;
   }

   public void update(BkServerTile tile) {
      BkServerOrigin origin = tile.frame.origin;
      int x = origin.x;
      int y = origin.y;
      BkServerSize size = tile.frame.size;
      int height = size.height;
      int width = size.width;
      this.tileId = tile.id;
      this.bounds = new Rect(x, y, width + x, height + y);
      this.expiresAt = BkDeviceDate.now().getTime() + TimeUnit.MINUTES.toMillis(10L);
   }

   static Rect boundsOf(ServerHabitatTile tile) {
      return tile.bounds;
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
      return (PublicHabitat[][])this.habitatProvider.get();
   }

   @Override
   public int getKey() {
      return HabitatIndexer.tileKey(this.bounds.left, this.bounds.top);
   }

   public void loadHabitats(Database database, BkServerTile tile) {
      // Without a habitat array the provider is left untouched.
      if (tile.habitatArray != null) {
         this.habitatProvider.setIds(database, tile.habitatArray);
      }

   }

   @Override
   public String toString() {
      return this.bounds.toString();
   }
}
