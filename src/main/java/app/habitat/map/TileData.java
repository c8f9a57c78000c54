/*
 * Declares tiles that expose their bounds and a two-dimensional habitat array.
 */
package app.habitat.map;

import android.graphics.Rect;

import com.dorrefen.bk.model.habitat.PublicHabitat;

public interface TileData extends Expirable {
   Rect getBounds();

   PublicHabitat[][] getHabitats();
}
