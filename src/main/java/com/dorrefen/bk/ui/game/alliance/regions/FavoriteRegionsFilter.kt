package com.dorrefen.bk.ui.game.alliance.regions

import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.model.Session
import favorites.PreferenceSetStore
import regions.RegionViewModel

/**
 * Class that takes a list of items, and extracts all items from it that the user marked as favorite.
 * Constructor.
 *
 * @param bkSession         Session.
 * @param sharedPreferences Preferences.
 */
class FavoriteRegionsFilter(bkSession: Session, sharedPreferences: PreferenceStore) :
    PreferenceSetStore(bkSession, sharedPreferences, "PREF_KEY_FAVORITE_REGIONS")
{
    /**
     * Takes a list of items, and returns the items whose ids are stored as favorites.
     *
     * @param items All items to check for favorites.
     */
    fun filterFavorites(items: List<RegionViewModel>): List<RegionViewModel>
    {
        // Stored ids are strings, so each numeric id is converted before the check. The input
        // order is kept.
        val favorites = getStoredIds()
        return items.filter { favorites.contains(it.id.toString()) }
    }
}
