/*
 * Defines the sort orders for the alliance help player list and keeps the user's choice in the
 * default preferences. Each Sorting constant builds a Comparator over AllianceHelpPlayer that
 * applies its own direction flag, and every option but A_Z breaks ties by name. SortingPreferences
 * stores the option code and the direction under separate keys. getSorting reads both keys and
 * pushes the stored direction into the chosen constant. Each constant is one shared instance, so
 * its direction flag is shared by every caller and by every comparator already handed out.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.util.game.AlliancePermission
import app.errors.CompareUtils
import app.support.MenuIds

/**
 * Only holds the Sorting enum and the SortingPreferences companion; it declares no members of its
 * own.
 */
abstract class AllianceHelpSorting {

    /**
     * Contains a list of sorting options. The default value is {@link #HELP_TIME}.
     */
    enum class Sorting(val code: Int, val menuItemId: Int) : Players.SortingOption {
        /**
         * Orders players by endDate. With the flag false, which is the default, the date
         * comparison is negated, and equal dates fall back to name order.
         */
        HELP_TIME(0, MenuIds.sort_by_help_time) {
            // Lives on the enum constant itself. The comparator lambdas read it on each compare,
            // so setAscending on this constant changes every comparator it has already returned.
            private var isSortingAscending = false

            private fun compareByTime(first: AllianceHelpPlayer, second: AllianceHelpPlayer): Int {
                val timeCompare = CompareUtils.compareDates(first.endDate, second.endDate)
                return if (timeCompare == 0) {
                    // Ties return the name comparison unscaled, so names keep the same direction
                    // whichever way the flag is set.
                    return CompareUtils.compareNames(first, second)
                } else timeCompare * if (this.isSortingAscending) 1 else -1
            }

            override fun getComparator(vararg args: Any?): Comparator<AllianceHelpPlayer> {
                return Comparator { first, second -> this.compareByTime(first, second) }
            }

            override fun setAscending(ascending: Boolean) {
                isSortingAscending = ascending
            }

            override fun isAscending(): Boolean {
                return isSortingAscending
            }
        },

        /**
         * Orders by helpPoints. The second player's points are passed to compareInts first, the
         * reverse of the argument order HELP_TIME uses for dates, before the same flag scaling.
         */
        HELP_POINTS(1, MenuIds.sort_by_help_points) {
            private var isSortingAscending = false

            private fun compareByPoints(first: AllianceHelpPlayer, second: AllianceHelpPlayer): Int {
                val compare = CompareUtils.compareInts(second.helpPoints, first.helpPoints)
                return if (compare == 0) {
                    return CompareUtils.compareNames(first, second)
                } else compare * if (this.isSortingAscending) 1 else -1
            }

            override fun getComparator(vararg args: Any?): Comparator<AllianceHelpPlayer> {
                return Comparator { first, second -> this.compareByPoints(first, second) }
            }

            override fun setAscending(ascending: Boolean) {
                isSortingAscending = ascending
            }

            override fun isAscending(): Boolean {
                return isSortingAscending
            }
        },
        /**
         * Orders purely by name. Here the flag also flips the name order, so there is no separate
         * tie-breaker.
         */
        A_Z(2, MenuIds.sort_alphabetically) {
            private var isSortingAscending = false

            private fun compareByName(first: AllianceHelpPlayer, second: AllianceHelpPlayer): Int {
                return CompareUtils.compareNames(first, second) * if (this.isSortingAscending) 1 else -1
            }

            override fun getComparator(vararg args: Any?): Comparator<AllianceHelpPlayer> {
                return Comparator { first, second -> this.compareByName(first, second) }
            }

            override fun setAscending(ascending: Boolean) {
                isSortingAscending = ascending
            }

            override fun isAscending(): Boolean {
                return isSortingAscending
            }
        },
        /**
         * Maps each player's permission value to a weight, compares the weights and breaks ties by
         * name.
         */
        RIGHTS(3, MenuIds.sort_by_rights) {
            private var isSortingAscending = false

            private fun compareByRights(first: AllianceHelpPlayer, second: AllianceHelpPlayer): Int {
                val rig1 = first.alliancePermission
                val rig2 = second.alliancePermission
                var weight1 = 0
                var weight2 = 0
                // The first matching branch sets the weight. A value of -1 gets 12, above every
                // permission check. Otherwise the first permission in the listed order that grants
                // the value wins, from 11 for PERMISSION_ALLIANCE_LEADER down to 1 for
                // PERMISSION_INVITE_PLAYER, and a value that no branch matches keeps 0. For
                // example, a value granting both PERMISSION_MASS_MAIL and PERMISSION_INVITE_PLAYER
                // scores 2.
                if (rig1 == -1) {
                    weight1 = 12
                } else if (AlliancePermission.PERMISSION_ALLIANCE_LEADER.grants(rig1)) {
                    weight1 = 11
                } else if (AlliancePermission.PERMISSION_DISBAND_ALLIANCE.grants(rig1)) {
                    weight1 = 10
                } else if (AlliancePermission.PERMISSION_TREASURER_PERMISSION.grants(rig1)) {
                    weight1 = 9
                } else if (AlliancePermission.PERMISSION_CHANGE_PERMISSION.grants(rig1)) {
                    weight1 = 8
                } else if (AlliancePermission.PERMISSION_DISMISS_PLAYER.grants(rig1)) {
                    weight1 = 7
                } else if (AlliancePermission.PERMISSION_DIPLOMATIC_RELATIONS.grants(rig1)) {
                    weight1 = 6
                } else if (AlliancePermission.PERMISSION_ASSIGN_RESERVATIONS.grants(rig1)) {
                    weight1 = 5
                } else if (AlliancePermission.PERMISSION_SEE_RESERVATIONS.grants(rig1)) {
                    weight1 = 4
                } else if (AlliancePermission.PERMISSION_MODERATE_FORUM.grants(rig1)) {
                    weight1 = 3
                } else if (AlliancePermission.PERMISSION_MASS_MAIL.grants(rig1)) {
                    weight1 = 2
                } else if (AlliancePermission.PERMISSION_INVITE_PLAYER.grants(rig1)) {
                    weight1 = 1
                }
                // The second player goes through the same ladder, so both ladders must change
                // together.
                if (rig2 == -1) {
                    weight2 = 12
                } else if (AlliancePermission.PERMISSION_ALLIANCE_LEADER.grants(rig2)) {
                    weight2 = 11
                } else if (AlliancePermission.PERMISSION_DISBAND_ALLIANCE.grants(rig2)) {
                    weight2 = 10
                } else if (AlliancePermission.PERMISSION_TREASURER_PERMISSION.grants(rig2)) {
                    weight2 = 9
                } else if (AlliancePermission.PERMISSION_CHANGE_PERMISSION.grants(rig2)) {
                    weight2 = 8
                } else if (AlliancePermission.PERMISSION_DISMISS_PLAYER.grants(rig2)) {
                    weight2 = 7
                } else if (AlliancePermission.PERMISSION_DIPLOMATIC_RELATIONS.grants(rig2)) {
                    weight2 = 6
                } else if (AlliancePermission.PERMISSION_ASSIGN_RESERVATIONS.grants(rig2)) {
                    weight2 = 5
                } else if (AlliancePermission.PERMISSION_SEE_RESERVATIONS.grants(rig2)) {
                    weight2 = 4
                } else if (AlliancePermission.PERMISSION_MODERATE_FORUM.grants(rig2)) {
                    weight2 = 3
                } else if (AlliancePermission.PERMISSION_MASS_MAIL.grants(rig2)) {
                    weight2 = 2
                } else if (AlliancePermission.PERMISSION_INVITE_PLAYER.grants(rig2)) {
                    weight2 = 1
                }
                // weight2 is passed before weight1, and with the default flag false the result is
                // negated too. For example, weights 12 and 1 give compareInts(1, 12) times -1.
                val compare = CompareUtils.compareInts(weight2, weight1)
                return if (compare == 0) {
                    return CompareUtils.compareNames(first, second)
                } else compare * if (this.isSortingAscending) 1 else -1
            }

            override fun getComparator(vararg args: Any?): Comparator<AllianceHelpPlayer> {
                return Comparator { first, second -> this.compareByRights(first, second) }
            }

            override fun setAscending(ascending: Boolean) {
                isSortingAscending = ascending
            }

            override fun isAscending(): Boolean {
                return isSortingAscending
            }
        };

        companion object SortingLookup {
            /**
             * Maps a stored code back to its constant. Any code other than 0 to 3 throws
             * IllegalArgumentException, which getSorting passes on if the preference holds such a
             * value.
             */
            fun fromCode(code: Int): Sorting {
                return when (code) {
                    HELP_TIME.code -> HELP_TIME
                    HELP_POINTS.code -> HELP_POINTS
                    A_Z.code -> A_Z
                    RIGHTS.code -> RIGHTS
                    else -> throw IllegalArgumentException("no value has the value of: $code")
                }
            }
        }
    }

    /**
     * Stores the user's choice of sorting. It provides method for settings sorting and its order (ascending or descending).
     */
    companion object SortingPreferences {
        /**
         * Returns the current sorting option stored in the preferences. Default sorting is
         * {@link Sorting#HELP_TIME}.
         *
         * @return the stored sorting, with its stored order applied.
         */
        fun getSorting(): Sorting {
            // The two keys fall back on their own: no stored option gives HELP_TIME, and no stored
            // order gives false.
            val preferences = ResourceManager.getInstance().defaultPreferences
            val sorting =
                Sorting.fromCode(
                    preferences.getInt(
                        "PREF_ALLIANCE_HELP_PLAYER_SORTING_OPTION",
                        Sorting.HELP_TIME.code
                    )
                )
            // Writes the stored order into the shared enum constant. Calling getSorting therefore
            // changes the direction for every holder of that constant, not just for the returned
            // value.
            sorting.setAscending(preferences.getBoolean("PREF_ALLIANCE_HELP_PLAYER_SORTING_ORDER", false))
            return sorting
        }

        /**
         * Stores the current sorting option in the preferences.
         */
        fun setSorting(sorting: Sorting) {
            // Writes only the option code; setSortingOrderAscending stores the direction. apply()
            // updates the preferences in memory at once and writes them to disk in the background.
            ResourceManager.getInstance().defaultPreferences.edit().putInt("PREF_ALLIANCE_HELP_PLAYER_SORTING_OPTION", sorting.code).apply()
        }

        /**
         * Returns the current sorting order stored in the preferences. Default order is descending.
         *
         * @return true if ascending is the order.
         */
        fun isSortingOrderAscending(): Boolean {
            return ResourceManager.getInstance().defaultPreferences.getBoolean("PREF_ALLIANCE_HELP_PLAYER_SORTING_ORDER", false)
        }

        /**
         * Stores the current sorting order in the preferences.
         */
        fun setSortingOrderAscending(ascending: Boolean) {
            // Persists the order only. A Sorting fetched earlier keeps its current flag until
            // getSorting or setAscending runs again.
            ResourceManager.getInstance().defaultPreferences.edit().putBoolean("PREF_ALLIANCE_HELP_PLAYER_SORTING_ORDER", ascending).apply()
        }
    }
}
