/*
 * Turns habitat data into map colors and fill paints. The constructor resolves color resources
 * through the session as a Context, and initPaints stores them: colors maps ten resource ids to
 * resolved colors, and paints maps six resolved border colors to FILL paints. colorFor picks a
 * resource id from exclusions, selection, ownership and alliance diplomacy, then resolves it
 * through colors. compareTile is a static test of whether a map tile belongs to a region.
 */
package app.habitat.map;

import android.graphics.Paint;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.core.content.ContextCompat;

import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.util.game.DiplomacyUtils;
import com.dorrefen.regionmap.RegionMapDataParser;

import app.regionmap.render.PoliticalMapModel;
import app.support.ColorRes;
import app.support.GameSession;

import java.util.Collection;

public class HabitatColors {
   public final int colorAlly;
   public final int colorOwn;
   /**
    * Maps a resource id to its resolved color; only the ten ids put in initPaints are present, and
    * any other key reads as 0.
    */
   private final SparseIntArray colors = new SparseIntArray();
   private final int idEmpty;
   final int idAlly;
   final int idHome;
   final int idOther;
   /**
    * Keyed by resolved color values, not resource ids; the home, ally, other and empty colors get
    * no entry of their own.
    */
   private final SparseArray paints = new SparseArray();
   final int idSpecial;

   public HabitatColors(GameSession session) {
      this.colorOwn = ContextCompat.getColor(session, ColorRes.mapOwn);
      this.idAlly = ColorRes.mapAlly;
      this.colorAlly = ContextCompat.getColor(session, this.idAlly);
      this.idSpecial = ColorRes.mapSpecial;
      this.idHome = ColorRes.mapHome;
      this.idEmpty = ColorRes.mapEmpty;
      this.idOther = ColorRes.mapOther;
      this.initPaints(session);
   }

   /**
    * Returns -1 when regionTile is -1, 0 when the tile at (tileX, tileY) exists and has regionTile
    * as its region id, and 1 otherwise, including a missing tile; e.g. regionTile 4 against a tile
    * of region 9 gives 1.
    */
   public static int compareTile(PoliticalMapModel politicalMapModel, int tileX, int tileY, int regionTile) {
      int result = -1;
      if (regionTile != result) {
         RegionMapDataParser.Tile tile = politicalMapModel.getTile(tileX, tileY);
         result = 1;
         if (tile != null && tile.getRegionId() == regionTile) {
            result = 0;
         }

      }
      return result;
   }

   /**
    * The constructor calls this last because it reads idEmpty, idSpecial, idHome, idAlly and
    * idOther, and colorFor and getPaint both read the maps it fills.
    */
   private void initPaints(GameSession paths) {
      int colorHabitat1 = ColorRes.mapHabitat1;
      int colorHabitat2 = ColorRes.mapHabitat2;
      int colorHabitat3 = ColorRes.mapHabitat3;
      int colorHabitat4 = ColorRes.mapHabitat4;
      int colorHabitat5 = ColorRes.mapHabitat5;
      int colorValue = ContextCompat.getColor(paths, this.idEmpty);
      int colorValue1 = ContextCompat.getColor(paths, colorHabitat1);
      int colorValue2 = ContextCompat.getColor(paths, colorHabitat2);
      int colorValue3 = ContextCompat.getColor(paths, colorHabitat3);
      int colorValue4 = ContextCompat.getColor(paths, this.idSpecial);
      int colorValue5 = ContextCompat.getColor(paths, colorHabitat4);
      int colorValue6 = ContextCompat.getColor(paths, colorHabitat5);
      int colorValue7 = ContextCompat.getColor(paths, this.idHome);
      int colorValue8 = ContextCompat.getColor(paths, this.idAlly);
      int colorValue9 = ContextCompat.getColor(paths, this.idOther);
      this.colors.put(this.idEmpty, colorValue);
      this.colors.put(colorHabitat1, colorValue1);
      this.colors.put(colorHabitat2, colorValue2);
      this.colors.put(colorHabitat3, colorValue3);
      this.colors.put(this.idSpecial, colorValue4);
      this.colors.put(colorHabitat4, colorValue5);
      this.colors.put(colorHabitat5, colorValue6);
      this.colors.put(this.idHome, colorValue7);
      this.colors.put(this.idAlly, colorValue8);
      this.colors.put(this.idOther, colorValue9);
      int colorValue10 = ContextCompat.getColor(paths, ColorRes.mapSpecialFill);
      int colorValue11 = ContextCompat.getColor(paths, ColorRes.mapHabitat4Fill);
      int colorValue12 = ContextCompat.getColor(paths, ColorRes.mapHabitat1Fill);
      int colorValue13 = ContextCompat.getColor(paths, ColorRes.mapHabitat3Fill);
      int colorValue14 = ContextCompat.getColor(paths, ColorRes.mapHabitat2Fill);
      int colorValue15 = ContextCompat.getColor(paths, ColorRes.mapHabitat5Fill);
      Paint paint = new Paint();
      Paint paint2 = new Paint();
      Paint paint3 = new Paint();
      Paint paint4 = new Paint();
      Paint paint5 = new Paint();
      Paint paint6 = new Paint();
      paint.setStyle(Paint.Style.FILL);
      paint2.setStyle(Paint.Style.FILL);
      paint3.setStyle(Paint.Style.FILL);
      paint4.setStyle(Paint.Style.FILL);
      paint5.setStyle(Paint.Style.FILL);
      paint6.setStyle(Paint.Style.FILL);
      paint.setColor(colorValue10);
      paint2.setColor(colorValue11);
      paint3.setColor(colorValue12);
      paint4.setColor(colorValue13);
      paint5.setColor(colorValue14);
      paint6.setColor(colorValue15);
      // Fill paints are keyed by their border color
      this.paints.put(colorValue4, paint);
      this.paints.put(colorValue5, paint2);
      this.paints.put(colorValue1, paint3);
      this.paints.put(colorValue3, paint4);
      this.paints.put(colorValue2, paint5);
      this.paints.put(colorValue6, paint6);
   }

   /**
    * The result is a resolved color, not a resource id. Example: mode 1, ownerId 42 equal to
    * selectedOwnerId, player id 7 not in an alliance, no exclusions: mode is neither 0 nor -1, so
    * the ally branch is skipped; ownerId is neither 7 nor -1, so the empty color is returned.
    */
   public int colorFor(Player player, Collection excludeHabitats, HabitatInfo habitatInfo, Collection excludeStructures, int selectedOwnerId, int selectedStatus, int mode) {
      int infoStatus = habitatInfo.structureId;
      int statusId = habitatInfo.ownerId;
      boolean useColorHabitat2 = false;
      // Excluded habitats, matched by their color field, and excluded structures override every
      // other rule and take the home color.
      boolean useColorHabitat = excludeHabitats != null && excludeHabitats.contains(habitatInfo.color);
      boolean useColorHabitat3 = excludeStructures != null && excludeStructures.contains(infoStatus);
      // A -1 id never counts as a match, so selecting -1 marks nothing.
      boolean useColorOwner = (infoStatus != -1 && infoStatus == selectedStatus)  || (statusId != -1 && statusId == selectedOwnerId);
      int colorValue;
      if (!useColorHabitat3 && !useColorHabitat) {
         if (mode == 0) {
            if(useColorOwner) {
               useColorHabitat2 = true;
            }
         } else if (useColorOwner && mode == -1) {
            useColorHabitat2 = true;
         }

         if (useColorHabitat2) {
            colorValue = this.idAlly;
         } else if (player != null && statusId == player.getId()) {
            colorValue = this.idSpecial;
         } else if (statusId == -1) {
            colorValue = this.idOther;
         } else if (player != null && infoStatus != -1 && player.isInAlliance() && player.getRelationContext() != null && player.getRelationContext().getDiplomacy().size() > 0) {
            colorValue = DiplomacyUtils.getDiplomacyTextRes(player.getRelationContext().getDiplomacy().statusFor(infoStatus));
         } else {
            colorValue = this.idEmpty;
         }
      } else {
         colorValue = this.idHome;
      }

      // A zero lookup, as for a diplomacy resource id not registered in initPaints, falls back to
      // the empty color.
      int color = this.colors.get(colorValue);
      return color == 0 ? this.colors.get(this.idEmpty) : color;
   }

   /**
    * Uses status 0 when the player has no relation context, otherwise the diplomacy status for
    * structureId, and returns what getDiplomacyLabelRes gives for it; player must not be null.
    */
   public static int storageColorOf(Player player, int structureId) {
      int val = player.getRelationContext() == null ? 0 : player.getRelationContext().getDiplomacy().statusFor(structureId);

      return DiplomacyUtils.getDiplomacyLabelRes(val);
   }

   /**
    * Expects a resolved color such as colorFor returns; gives null for colors with no fill paint.
    */
   public Paint getPaint(int color) {
      return (Paint)this.paints.get(color);
   }

   public SparseArray getPaints() {
      return this.paints;
   }
}
