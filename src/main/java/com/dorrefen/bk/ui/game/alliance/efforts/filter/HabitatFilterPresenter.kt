/*
 * Keeps an in-memory draft of the habitat filter: one checked flag per public habitat type, a
 * lower time bound, and an upper time bound that can be switched on or off. The draft is read from
 * a PreferenceStore in showFilterList and written back in hideFilter. Between those two calls the
 * view's callbacks change the draft, and most of them re-render it through refreshView. When the
 * filter is saved, applyFilters is called on the view only if the draft differs from what was
 * stored.
 */
package com.dorrefen.bk.ui.game.alliance.efforts.filter

import app.ui.base.TimePickerDialog
import mvp.MvpView
import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.model.habitat.PublicHabitat

class HabitatFilterPresenter : EffortFilterView {

  /**
   * Set by attachObserver and cleared by onDestroyView. Every use is null-safe, so calls made
   * after the view is detached update nothing on screen.
   */
  private var view: EffortFilterListView? = null

  /**
   * Null until showFilterList runs. While it is null, reads fall back to the defaults (types
   * checked, bounds 0) and hideFilter writes nothing.
   */
  private var sharedPreferences: PreferenceStore? = null

  /**
   * When this is false, hideFilter stores 0 as the upper bound whatever upperBound holds.
   */
  private var upperBoundEnabled = false

  private val habitatStates = LinkedHashMap<PublicHabitat.Type.PublicType, Boolean>()

  private var bottomBound: TimePickerDialog.Values = TimePickerDialog.Values.ZERO

  private var upperBound: TimePickerDialog.Values = TimePickerDialog.Values.ZERO

  private val digitRange: TimePickerDialog.Values = TimePickerDialog.Values(48, 59)

  override fun attachObserver(mvpView: MvpView?) {
    view = mvpView as EffortFilterListView?
  }

  override fun onDestroyView() {
    view = null
  }

  /**
   * Compares the draft with the stored values. For example, if the upper bound is switched off but
   * 5000 is stored, this is true, because saving will write 0.
   */
  private val isFilterChanged: Boolean
    get() = PublicHabitat.Type.PublicType.getAvailableTypes().filterIsInstance<PublicHabitat.Type.PublicType>().any { (sharedPreferences?.getBoolean(habitatTypeKey(it.id), true) ?: true) != habitatStates[it] } ||
    bottomBound.toMillis() != (sharedPreferences?.getLong(SP_FILTER_BOTTOM_BOUND, 0) ?: 0L) ||
    if (upperBoundEnabled) upperBound.toMillis() != (sharedPreferences?.getLong(SP_FILTER_UPPER_BOUND, 0) ?: 0L)
    else (sharedPreferences?.getLong(SP_FILTER_UPPER_BOUND, 0) ?: 0L) != 0L

  private fun refreshView() {
    view?.run {
      showEmpty()
      showFilters(habitatStates)
      showSelection(upperBound, bottomBound, digitRange, upperBoundEnabled)
      hideProgress()
    }
  }

  /**
   * Missing keys default to every type checked and both bounds zero, so the first time the filter
   * opens it restricts nothing.
   */
  private fun loadPreferences() {
    PublicHabitat.Type.PublicType.getAvailableTypes().filterIsInstance<PublicHabitat.Type.PublicType>().forEach { type ->
      val checked = sharedPreferences?.getBoolean(habitatTypeKey(type.id), true) ?: true
      habitatStates[type] = checked
    }

    bottomBound = TimePickerDialog.Values.fromMillis(sharedPreferences?.getLong(SP_FILTER_BOTTOM_BOUND, 0) ?: 0L)
    upperBound = TimePickerDialog.Values.fromMillis(sharedPreferences?.getLong(SP_FILTER_UPPER_BOUND, 0) ?: 0L)
    // The upper bound counts as switched on only when the stored value converts to something other
    // than ZERO.
    upperBoundEnabled = upperBound != TimePickerDialog.Values.ZERO
  }

  /**
   * Sets the upper bound but not upperBoundEnabled, so the value is saved only while toggle index
   * 0 is on.
   */
  override fun addFilter(value: TimePickerDialog.Values) {
    upperBound = value
    refreshView()
  }

  /**
   * Resets only the draft; nothing is stored until hideFilter.
   */
  override fun clearFilters() {
    bottomBound = TimePickerDialog.Values.ZERO
    upperBound = TimePickerDialog.Values.ZERO
    upperBoundEnabled = false
    PublicHabitat.Type.PublicType.getAvailableTypes().filterIsInstance<PublicHabitat.Type.PublicType>().forEach { type ->
      habitatStates[type] = true
    }
    refreshView()
  }

  override fun removeFilter(value: TimePickerDialog.Values) {
    bottomBound = value
    refreshView()
  }

  /**
   * Unlike the other setters, this one does not re-render the view.
   */
  override fun setTypeFilter(habitatType: PublicHabitat.Type.PublicType, checked: Boolean) {
    habitatStates[habitatType] = checked
  }

  override fun hideFilter() {
    // with no habitat type selected the filters are reset instead of saved
    if (!habitatStates.values.any { it }) view?.resetFilters()
    else {
      // Read before the editor writes, so the comparison is made against the previously stored
      // values.
      val isFilterChanged = isFilterChanged
      sharedPreferences?.edit()?.let { editor ->
        habitatStates.forEach { (k, v) ->
          editor.putBoolean(habitatTypeKey(k.id), v)
        }
        editor.putLong(SP_FILTER_BOTTOM_BOUND, bottomBound.toMillis())
        val finalUpperBound = if (upperBoundEnabled) upperBound.toMillis() else 0L
        editor.putLong(SP_FILTER_UPPER_BOUND, finalUpperBound)
        editor.apply()
      }
      if (isFilterChanged) view?.applyFilters()
      // Dismissal happens only on the save branch; the branch where every type is unchecked asks
      // the view to reset instead.
      view?.dismiss()
    }
  }

  override fun showFilterList(sharedPreference: PreferenceStore) {
    sharedPreferences = sharedPreference
    loadPreferences()
    refreshView()
  }

  /**
   * Only index 0, the upper-bound toggle, changes state; any other index just re-renders.
   */
  override fun setFilterChecked(index: Int, checked: Boolean) {
    if (index == 0) upperBoundEnabled = checked
    refreshView()
  }

  companion object {
    const val SP_FILTER_UPPER_BOUND = "support-bridge=filter-upper-bound"
    const val SP_FILTER_BOTTOM_BOUND = "support-bridge=filter-bottom-bound"
    private const val SP_FILTER_HABITAT_TYPE_KEY = "support-bridge-filter-habitat-type"

    @JvmStatic
    fun habitatTypeKey(typeId: Int) = "$SP_FILTER_HABITAT_TYPE_KEY$typeId"
  }
}
