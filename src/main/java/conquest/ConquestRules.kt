package conquest

import com.dorrefen.bk.ext.PreferenceStore

/**
 * Tells whether the player has conquered a castle since the last server answer: the number of the
 * player's habitats is kept per game server (host), and a larger number than the kept one counts
 * as a conquest. The first count seen for a host only sets the starting point.
 */
object ConquestRules {

    private const val KEY_HABITAT_COUNT = "conquest_habitat_count_"

    fun check(habitatCount: Int, host: String?, preferences: PreferenceStore): Boolean {
        val key = KEY_HABITAT_COUNT + host
        val previousCount = preferences.getInt(key, -1)
        if (previousCount != habitatCount) {
            preferences.edit().putInt(key, habitatCount).apply()
        }
        return previousCount != -1 && habitatCount > previousCount
    }
}
