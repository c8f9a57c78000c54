/*
 * Builds each merged reservation icon once per cache instance and keeps it for reuse. getDrawable
 * creates its small map on first use and looks up the requested type in it. On a miss it calls
 * createDrawable, which merges the foreign-alliance icon with either the player icon or the
 * alliance icon. The merged bitmap is wrapped in a BitmapDrawable using the session's resources.
 */
package com.dorrefen.bk.ui.profile.player.habitat;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dorrefen.bk.R;
import app.support.GameSession;
import app.ui.util.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides the drawable for the reservation icon.
 *
 */
class PlayerProfileHabitatSection$ReservationDrawableCache {
    /**
     * Created on the first getDrawable call and sized for the two reservation types.
     */
    private Map<PlayerProfileHabitatSection$ReservationDrawableCache$ReservationType, Drawable> drawableCache;
    
    public Drawable getDrawable(PlayerProfileHabitatSection$ReservationDrawableCache$ReservationType type, GameSession c) {
        if (drawableCache == null) {
            drawableCache = new HashMap<>(2);
        }
        
        // A hit returns the stored object, so every caller asking for the same type gets the same
        // Drawable instance.
        Drawable drawable = drawableCache.get(type);
        if (drawable == null) {
            drawable = createDrawable(type, c);
            drawableCache.put(type, drawable);
        }
        
        return drawable;
    }

    private Drawable createDrawable(PlayerProfileHabitatSection$ReservationDrawableCache$ReservationType type, GameSession c) {
        Drawable drawable = null;
        
        switch (type) {
        case OWN_AND_FOREIGN:
            // The foreign icon is passed first to BitmapUtils.loadAndMerge, with the own-player icon
            // second.
            drawable = new BitmapDrawable(c.getResources(), BitmapUtils.loadAndMerge(
                            R.drawable.reserved_foreign_alliance, R.drawable.reserved_player));
            break;
        case OUR_ALLIANCE_AND_FOREIGN:
            drawable = new BitmapDrawable(c.getResources(), BitmapUtils.loadAndMerge(
                            R.drawable.reserved_foreign_alliance, R.drawable.reserved_alliance));
            break;
        }
        
        return drawable;
    }

}
