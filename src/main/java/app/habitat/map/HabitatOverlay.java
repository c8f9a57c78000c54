/*
 * Updates cached map habitats with status, level and attack highlight. refresh first reloads the
 * highlighted habitat ids into excludedKeys; then, only while the session is connected, it passes
 * every tile in a snapshot of the cache through applyTile. For each non-null habitat,
 * applyToHabitats swaps in the player's own instance when one exists, then sets slot count, level
 * and rank in that order. excludedKeys starts null, so loadExcluded must run before applyTile is
 * called directly.
 */
package app.habitat.map;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatUnderAttackSet;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.support.GameSession;
import app.support.ResourceKeys;

import habitat.state.HighlightedHabitats;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class HabitatOverlay {
   /**
    * Point thresholds from resources: primary for free habitats, secondary for all others, read
    * once in the constructor.
    */
   private final int[] primaryThresholds;
   private final GameSession context;
   private final int[] secondaryThresholds;
   private Set excludedKeys;

   public HabitatOverlay(GameSession context) {
      this.context = context;
      this.primaryThresholds = context.getResources().getIntArray(ResourceKeys.primaryThresholds);
      this.secondaryThresholds = context.getResources().getIntArray(ResourceKeys.secondaryThresholds);
   }

   /**
    * Rank is reset to -1 first, so a habitat no longer under attack loses its old highlight; one
    * value marks the player's own habitats and another marks everyone else's.
    */
   private void applyHighlight(PublicHabitat habitat, HabitatUnderAttackSet underAttack) {
      habitat.setRank(-1);
      if (habitat.isInRegion(underAttack) && this.context.session.isConnected()) {
         if (this.context.session.getPlayer().getHabitats().containsHabitat(habitat)) {
            habitat.setRank(-65281);
         } else {
            habitat.setRank(-16711681);
         }
      }

   }

   /**
    * Level is one less than the index of the first threshold above the points. With thresholds {0,
    * 100, 500}, 250 points stops at index 2 and gives 1, and 600 points passes all and gives 2.
    * Points below the first threshold give -1, as does an empty array.
    */
   private void applyThreshold(PublicHabitat habitat) {
      int index = 0;
      if (habitat.isFree()) {
         while(index < this.primaryThresholds.length) {
            if (habitat.getPoints() < this.primaryThresholds[index]) {
               habitat.level = index - 1;
               return;
            }

            ++index;
         }

         habitat.level = this.primaryThresholds.length - 1;
      } else {
         while(index < this.secondaryThresholds.length) {
            if (habitat.getPoints() < this.secondaryThresholds[index]) {
               habitat.level = index - 1;
               return;
            }

            ++index;
         }

         habitat.level = this.secondaryThresholds.length - 1;
      }
   }

   /**
    * Slot count is 7 for highlighted ids (checked first), 0 for free habitats or when
    * disconnected, and 5 for the player's own; otherwise it is the diplomacy status toward the
    * owner's alliance id.
    */
   private void applyStatus(PublicHabitat habitat) {
      if (this.excludedKeys.contains(habitat.getId2())) {
         habitat.setSlotCount(7);
      } else if (habitat.isFree()) {
         habitat.setSlotCount(0);
      } else if (this.context.session.isConnected()) {
         Player player = this.context.session.getPlayer();
         if (player.getHabitats().containsHabitat(habitat)) {
            habitat.setSlotCount(5);
         } else {
            habitat.setSlotCount(((Player2) player).getAlliance2().getDiplomacy().statusFor(habitat.getCurrentPlayer().getAlliance().getId()));
         }
      } else {
         habitat.setSlotCount(0);
      }

   }

   private void applyToHabitats(TileData tile, HabitatUnderAttackSet underAttack) {
      if (this.context.session.isConnected()) {
         HabitatCollection ownHabitats = this.context.session.getPlayer().getHabitats2();
         PublicHabitat[][] rows = tile.getHabitats();
         int rowCount = rows.length;

         for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
            PublicHabitat[] row = rows[rowIndex];

            for(int column = 0; column < row.length; ++column) {
               PublicHabitat habitat = row[column];
               if (habitat != null) {
                  // Prefer the player's own instance of the habitat when it exists
                  PublicHabitat ownHabitat = ownHabitats.findById(habitat.getId2());
                  if (ownHabitat != null) {
                     // Writes into the array getHabitats returned, so the swap lasts as long as
                     // the tile keeps that array.
                     row[column] = ownHabitat;
                     habitat = ownHabitat;
                  }

                  this.applyStatus(habitat);
                  this.applyThreshold(habitat);
                  this.applyHighlight(habitat, underAttack);
               }
            }
         }
      }

   }

   public void refresh(TileCache cache) {
      this.loadExcluded();
      if (this.context.session.isConnected()) {
         HabitatUnderAttackSet underAttack = this.context.session.getPlayer().getHabitats2().getUnderAttack();
         // snapshotTiles returns values of a copy, so cache changes during the loop do not affect
         // it.
         Collection tiles = cache.snapshotTiles();
         if (tiles != null) {
            Iterator iterator = tiles.iterator();

            while(iterator.hasNext()) {
               this.applyTile((TileData)iterator.next(), underAttack);
            }
         }
      }

   }

   public void loadExcluded() {
      this.excludedKeys = (new HighlightedHabitats(this.context.session)).getHighlightedHabitatIds();
   }

   public void applyTile(TileData tile, HabitatUnderAttackSet underAttack) {
      if (tile != null) {
         this.applyToHabitats(tile, underAttack);
      }

   }
}
