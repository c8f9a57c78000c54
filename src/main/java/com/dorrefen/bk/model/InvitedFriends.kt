/*
 * Keeps a user's invited friends as a replaceable list and hands out sorted copies of it. Sorting
 * constants build comparators by name or by points, and they can be looked up from a stored code
 * or a menu resource id. The SortingPrefs companion saves the chosen code in the default shared
 * preferences and reads it back, with POINTS as the default.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import app.errors.CompareUtils
import io.sentry.Sentry
import app.log.Logger
import app.support.DebugFlags
import app.support.MenuIds

/**
 * Invited friends.
 * (List off friends invited by a user)
 */
class InvitedFriends : Iterable<InvitedFriend> {

  private var items: MutableList<InvitedFriend> = mutableListOf()

  constructor()

  constructor(invitedFriends: InvitedFriends) : this() {
    items = ArrayList(invitedFriends.items)
  }

  /**
   * Clears first, so an empty input leaves the list empty; returns this for chaining.
   */
  fun replaceAll(invitedFriendsList: List<InvitedFriend>): InvitedFriends {
    clear()
    if (!invitedFriendsList.isEmpty()) {
      items.addAll(invitedFriendsList)
    }
    return this
  }

  /**
   * Returns a sorted copy; any exception while building the comparator is logged, and the copy
   * keeps the current order.
   */
  fun sortedBy(sorting: Sorting, vararg args: Any): InvitedFriends {
    val invitedFriends = InvitedFriends(this)
    try {
      sorting.createComparator(*args)
    } catch (e: Exception) {
      Logger.tag("InvitedFriends").error(
          DumbDeveloperException("You tried to pass in a wrong sorting which can't be cast to Comparator<? super T>"),
          "You tried to pass in a wrong sorting which can't be cast to Comparator<? super T>"
      )
      null
    }?.let {
      invitedFriends.items.sortWith(it)
    }
    return invitedFriends
  }

  fun clear() {
    items.clear()
  }

  fun getFriend(position: Int): InvitedFriend = items[position]

  fun isEmpty(): Boolean = items.isEmpty()

  override fun iterator(): Iterator<InvitedFriend> = items.iterator()

  fun size(): Int = items.size

  interface SortingOption {
    fun createComparator(vararg args: Any?): Comparator<InvitedFriend>
  }

  enum class Sorting(val code: Int, val menuResource: Int) : SortingOption {

    NAME(0, MenuIds.invitedFriendsSortName) {
      override fun createComparator(vararg args: Any?): Comparator<InvitedFriend> =
          Comparator<InvitedFriend> { x, y -> CompareUtils.compareNames(x, y) }
    },

    POINTS(1, MenuIds.invitedFriendsSortPoints) {
      override fun createComparator(vararg args: Any?): Comparator<InvitedFriend> =
          Comparator<InvitedFriend> { x, y ->
            val pointsCompare: Int = CompareUtils.compareInts(y.points, x.points)

            if (pointsCompare == 0) CompareUtils.compareNames(x, y) else pointsCompare
          }
    };

    companion object SortingLookup {
      /**
       * Get [Sorting] from given menu resource or [null] if doesn't exist.
       *
       * @param menuResource menuresource to get sorting from
       * @return fitting sorting or [null]
       */

      fun fromMenuResource(menuResource: Int): Sorting? {
        // Scans all constants in declaration order; the first one whose menuResource matches is
        // returned.
        for (i in values()) {
          if (i.menuResource == menuResource) {
            return i
          }
        }

        // An unknown id throws only in strict debug mode; otherwise it is reported to Sentry and
        // the caller gets null.
        val e = IllegalArgumentException("no sorting value for given menu")
        if (DebugFlags.isStrict) {
          throw e
        } else {
          Sentry.captureException(e)
        }
        return null
      }

      /**
       * Only codes 0 and 1 are valid; any other stored code throws.
       */
      fun fromCode(code: Int): Sorting = when (code) {
        NAME.code -> NAME
        POINTS.code -> POINTS
        else -> throw IllegalArgumentException("no value has the value of: $code")
      }
    }
  }

  companion object SortingPrefs {
    fun saveSorting(sorting: Sorting) {
      val preferences = ResourceManager.getInstance().defaultPreferences
      preferences.edit().putInt("current_invited_friend_sorting_option", sorting.code).apply()
    }

    val sorting: Sorting
      get() {
        val preferences = ResourceManager.getInstance().defaultPreferences
        return Sorting.fromCode(
            preferences.getInt(
                "current_invited_friend_sorting_option",
                Sorting.POINTS.code
            )
        )
      }
  }
}
