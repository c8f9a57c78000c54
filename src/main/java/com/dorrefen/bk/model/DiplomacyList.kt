/*
 * Holds an ordered list of Diplomacy entries and builds new lists from it: filtered by name or
 * relationship, or sorted, each as a separate instance so the source keeps its order. Sort order
 * comes from the nested Sorting enum. Each enum constant keeps its own ascending flag and builds
 * comparators that read that flag at compare time. The companion object stores the chosen option
 * and direction in the default shared preferences. Its sorting getter reads both back, so callers
 * save with saveSorting and saveAscending, then read sorting before calling sortedBy.
 */
package com.dorrefen.bk.model

import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import app.errors.CompareUtils
import app.log.Logger
import app.support.MenuIds

class DiplomacyList() : Iterable<Diplomacy> {

  /**
   * Each secondary constructor replaces this with its own ArrayList, so two instances never share
   * backing storage.
   */
  private var items: MutableList<Diplomacy> = mutableListOf()

  constructor(capacity: Int) : this() {
    this.items = ArrayList(capacity)
  }

  /**
   * Copies the entries so that sorting the new list leaves the source list untouched.
   */
  private constructor(list: DiplomacyList) : this() {
    items = ArrayList(list.items)
  }

  private constructor(list: MutableList<Diplomacy>) : this() {
    items = ArrayList(list)
  }

  fun addDiplomacy(diplomacy: Diplomacy) {
    items.add(diplomacy)
  }

  /**
   * Matches a case-insensitive substring and drops entries with a null name; an empty query keeps
   * every entry that has a name.
   */
  fun filterByName(query: CharSequence): DiplomacyList = DiplomacyList(
      items.filter { it.name?.contains(query, ignoreCase = true) == true }.toMutableList()
  )

  fun filterByStatus(status: Int): DiplomacyList {
    val diplomacies = DiplomacyList()
    this.items.forEach {
      if (it.relationship == status) diplomacies.addDiplomacy(it)
    }
    return diplomacies
  }

  /**
   * Returns the relationship of the first entry whose targetAllianceId equals playerId, or 0 when
   * there is none, clamped to -1..3 with values above 3 mapped to 0: 5 gives 0, -4 gives -1 and 2
   * stays 2.
   */
  fun statusFor(playerId: Int): Int {
    val diplomacy = items.firstOrNull { it.targetAllianceId == playerId } ?: return 0
    val status = diplomacy.relationship
    return if (status <= 3) {
      if (status < -1) -1 else status
    } else {
      0
    }
  }

  /**
   * Sorts a copy. If building the comparator throws ClassCastException, the error is logged and
   * the copy is returned in the original order; args are passed through, but no Sorting comparator
   * reads them.
   */
  fun sortedBy(sorting: SortingOption, vararg args: Any): DiplomacyList {
    val diplomacies = DiplomacyList(this)
    try {
      sorting.createComparator(*args)
    } catch (e: ClassCastException) {
      Logger.tag("DiplomacyList").error(
          DumbDeveloperException("You tried to pass in a wrong sorting which can't be cast to Comparator<? super T>"),
          "You tried to pass in a wrong sorting which can't be cast to Comparator<? super T>"
      )
      null
    }?.let {
      diplomacies.items.sortWith(it)
    }
    return diplomacies
  }

  fun getDiplomacy(position: Int): Diplomacy = this.items[position]

  fun isEmpty(): Boolean = this.items.isEmpty()

  override fun iterator(): Iterator<Diplomacy> = this.items.iterator()

  fun size(): Int = this.items.size

  /**
   * Interface for all sorting options.
   */
  interface SortingOption {
    fun createComparator(vararg args: Any?): Comparator<Diplomacy>

    fun setAscending(isAscending: Boolean)
  }

  /**
   * All possible diplomacy sorting options.
   */
  enum class Sorting(val code: Int, val menuItemId: Int) : SortingOption {

    STATUS(code = 0, menuItemId = MenuIds.diplomacySortStatus) {
      // The flag lives on the enum constant, which is one shared instance, and the comparator
      // reads it on every comparison, so a later setAscending also changes comparators created
      // earlier.
      private var isAscending: Boolean = false

      override fun createComparator(vararg args: Any?): Comparator<Diplomacy> =
          Comparator<Diplomacy> { x, y ->
            CompareUtils.compareNames(x, y) * (if (isAscending) 1 else -1)
          }

      override fun setAscending(isAscending: Boolean) {
        this.isAscending = isAscending
      }
    },

    NAME(code = 1, menuItemId = MenuIds.diplomacySortName) {
      private var isAscending: Boolean = false

      override fun createComparator(vararg args: Any?): Comparator<Diplomacy> =
          Comparator<Diplomacy> { x, y ->
            CompareUtils.compareNames(x, y) * (if (isAscending) 1 else -1)
          }

      override fun setAscending(isAscending: Boolean) {
        this.isAscending = isAscending
      }
    },

    POINTS(code = 2, menuItemId = MenuIds.diplomacySortPoints) {
      private var isAscending: Boolean = false

      override fun createComparator(vararg args: Any?): Comparator<Diplomacy> =
          Comparator<Diplomacy> { x, y ->
            CompareUtils.compareInts(x.rank, y.rank) * (if (isAscending) 1 else -1)
          }

      override fun setAscending(isAscending: Boolean) {
        this.isAscending = isAscending
      }
    },

    MEMBERS(code = 3, menuItemId = MenuIds.diplomacySortMembers) {
      private var isAscending: Boolean = false

      // Orders by status and falls back to name when statuses are equal; the whole result is
      // negated when descending.
      override fun createComparator(vararg args: Any?): Comparator<Diplomacy> =
          Comparator<Diplomacy> { x, y ->
            val memberCompare: Int = CompareUtils.compareInts(x.status, y.status)

            (if (memberCompare == 0) CompareUtils.compareNames(x, y) else memberCompare) * (if (isAscending) 1 else -1)
          }

      override fun setAscending(isAscending: Boolean) {
        this.isAscending = isAscending
      }
    };

    companion object SortingLookup {
      /**
       * Maps a stored code back to its constant; any other code, such as a stale preference value,
       * throws IllegalArgumentException.
       */
      fun fromCode(code: Int): Sorting = when (code) {
        STATUS.code -> STATUS
        NAME.code -> NAME
        POINTS.code -> POINTS
        MEMBERS.code -> MEMBERS
        else -> throw IllegalArgumentException("no value has the value of: $code")
      }
    }
  }

  companion object {
    /**
     * Reads the saved option, defaulting to STATUS, and applies the saved direction to that
     * constant before returning it, so the result is ready for sortedBy. A saved code outside 0 to
     * 3 makes fromCode throw here.
     */
    val sorting: Sorting
      get() {
        val sharedPreferences = ResourceManager.getInstance().defaultPreferences
        var sorting = Sorting.fromCode(
            sharedPreferences.getInt(
                "PREF_DIPLOMACY_SORTING_OPTION",
                Sorting.STATUS.code
            )
        )

        //members sorting is only allowed if the feature is set, otherwise fall back to STATUS
        if (!GameSession2.getInstance().defaultValues.featureDiplomacyMemberSorting && sorting == Sorting.MEMBERS) {
          sorting = Sorting.STATUS
        }

        sorting.setAscending(sharedPreferences.getBoolean("PREF_DIPLOMACY_SORTING_ORDER", false))
        return sorting
      }

    /**
     * The setter persists through apply; the getter reads the same key that the sorting getter
     * applies to the returned constant.
     */
    var isAscending: Boolean
      get() = ResourceManager.getInstance().defaultPreferences
          .getBoolean("PREF_DIPLOMACY_SORTING_ORDER", false)
      set(isAscending) {
        val preferences = ResourceManager.getInstance().defaultPreferences
        preferences.edit().putBoolean("PREF_DIPLOMACY_SORTING_ORDER", isAscending).apply()
      }

    fun saveSorting(sorting: Sorting) {
      val preferences = ResourceManager.getInstance().defaultPreferences
      preferences.edit().putInt("PREF_DIPLOMACY_SORTING_OPTION", sorting.code).apply()
    }

    /** The saved sort option (Java callers); see sorting. */
    fun getSavedSorting(): Sorting = sorting

    /** The saved sort direction (Java callers); see isAscending. */
    fun isSavedAscending(): Boolean = isAscending

    fun saveAscending(ascending: Boolean) {
      isAscending = ascending
    }
  }
}
