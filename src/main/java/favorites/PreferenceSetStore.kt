package favorites

import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.model.Session

/**
 * A set of ids (kept as strings) that the player marked, stored in the preferences under one key.
 */
open class PreferenceSetStore(
    protected val session: Session,
    private val preferences: PreferenceStore,
    private val key: String
) {

    /**
     * A copy of the stored ids; empty when nothing was stored yet.
     */
    fun getStoredIds(): Set<String> {
        @Suppress("UNCHECKED_CAST")
        val stored = preferences.getStringSet(key, HashSet<String>()) as Set<String>?
        return HashSet(stored ?: emptySet())
    }

    fun isFavorite(id: Int): Boolean = getStoredIds().contains(id.toString())

    /**
     * Adds the id to the set or removes it from it.
     */
    fun setFavorite(favorite: Boolean, id: Int) {
        val ids = HashSet(getStoredIds())
        if (favorite) {
            ids.add(id.toString())
        } else {
            ids.remove(id.toString())
        }
        preferences.edit().putStringSet(key, ids).apply()
    }
}
