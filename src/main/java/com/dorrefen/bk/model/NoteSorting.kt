/*
 * Sorts notes by date or title and keeps the chosen option's code and the ascending flag in the
 * default shared preferences, defaulting to ALPHABETICALLY and ascending. Each Sorting constant
 * builds a comparator that reads isAscending from preferences on every comparison, so the
 * direction follows the latest saved value.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.ext.ResourceManager
import app.errors.CompareUtils
import app.support.MenuIds

/**
 * Class to handle note sorting.
 */

object NoteSorting {
  /**
   * A menu id that matches no constant throws IllegalArgumentException instead of returning null.
   */
  fun fromMenuRes(menuRes: Int): Sorting {
    for (i in Sorting.values()) {
      if (i.menuRes == menuRes) {
        return i
      }
    }
    throw IllegalArgumentException("no sorting value for given menu")
  }

  fun loadSorting(): Sorting {
    val defaultPreferences = ResourceManager.getInstance().defaultPreferences
    // A stored code that is neither 0 nor 1 makes fromCode throw.
    return fromCode(defaultPreferences.getInt("notes-sorting-option", Sorting.ALPHABETICALLY.code))
  }

  var isAscending: Boolean
    get() {
      val defaultPreferences = ResourceManager.getInstance().defaultPreferences
      return defaultPreferences.getBoolean("notes-sorting-asc", true)
    }
    set(value) {
      ResourceManager.getInstance().defaultPreferences.edit()
          .putBoolean("notes-sorting-asc", value).apply()
    }

  /**
   * Get [Sorting] from it's code.
   *
   * @param code intern representation of [Sorting]
   */

  fun fromCode(code: Int): Sorting = when (code) {
    Sorting.DATE.code -> Sorting.DATE
    Sorting.ALPHABETICALLY.code -> Sorting.ALPHABETICALLY
    else -> {
      throw IllegalArgumentException("no value has the value of: $code")
    }
  }

  /**
   * apply writes to disk in the background, but the in-memory preferences hold the new code at
   * once, so an immediate loadSorting already sees it.
   */
  fun saveSorting(value: Sorting) {
    val defaultPreferences = ResourceManager.getInstance().defaultPreferences
    defaultPreferences.edit().putInt("notes-sorting-option", value.code).apply()
  }

  /**
   * Interface for all sorting options.
   */
  interface SortingOption {
    fun createComparator(vararg args: Any?): Comparator<Note>
  }

  enum class Sorting(val code: Int, val menuRes: Int) : SortingOption {

    DATE(code = 0, menuRes = MenuIds.sortByDate) {
      override fun createComparator(vararg args: Any?): Comparator<Note> =
          Comparator<Note> { lhs, rhs ->
            CompareUtils.compareDatesDirected(rhs.modificationDate, lhs.modificationDate, NoteSorting.isAscending)
          }
    },

    ALPHABETICALLY(code = 1, menuRes = MenuIds.sortByText) {
      override fun createComparator(vararg args: Any?): Comparator<Note> =
          Comparator<Note> { lhs, rhs ->
            CompareUtils.compareStringsDirected(lhs.title, rhs.title, NoteSorting.isAscending)
          }
    };
  }
}
