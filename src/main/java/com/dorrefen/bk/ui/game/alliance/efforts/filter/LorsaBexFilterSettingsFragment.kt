/*
 * Fragment for the effort filter settings screen, driven by HabitatFilterPresenter through the
 * EffortFilterListView callbacks. showFilters and showSelection each append a section to a pending
 * list, and hideProgress hands all collected sections to the content helper in the order they were
 * added. showEmpty clears that list, and onDestroyView calls it so a recreated view does not reuse
 * sections built for the old one. Picker results, check changes and reset requests are forwarded
 * to the presenter.
 */
package com.dorrefen.bk.ui.game.alliance.efforts.filter

import android.app.Activity
import app.ui.base.BaseFragment
import app.ui.base.TimePickerDialog
import app.ui.base.TimePickerDialog.Values
import app.ui.base.FragmentUtils
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.habitat.PublicHabitat
import app.section.Section
import app.support.StringIds

class LorsaBexFilterSettingsFragment : BaseFragment<EffortFilterView, EffortFilterListView>(), EffortFilterListView {

    companion object

    /**
     * Set only by dismiss and not cleared here; once set, back presses stop calling hideFilter.
     */
    private var dirty = false
    private val sections = mutableListOf<Section>()

    override fun getTitleResId(): Int {
        return StringIds.alliance_efforts_filter_title
    }

    override fun showFilters(habitatTypes: Map<PublicHabitat.Type.PublicType, Boolean>) {
        sections.add(HabitatTypesListSection(habitatTypes) { key, value ->
            presenter?.setTypeFilter(key, value)
        })
    }

    override fun onBackPressed(): Boolean {
        if (!dirty) {
            presenter?.hideFilter()
        }
        // Reports the opposite of dirty, so the result flips once dismiss has run.
        return !dirty
    }

    override fun hideProgress() {
        contentHelper.setSections(*sections.toTypedArray())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        showEmpty()
    }

    override fun showSelection(upperBoundTime: Values, bottomBoundTime: Values, maxValues: Values,
                                      enableResetButton: Boolean) {
        sections.add(
                BridgesTimeBoundsSection(upperBoundTime, bottomBoundTime, enableResetButton, { type, values ->
                    activity?.let {
                        val resetBtnLabel = ResourceManager.getInstance().getStringFromContext(context, StringIds.time_picker_reset)
                        // 0 picks the upper bound, 1 the bottom bound
                        when (type) {
                            0 -> {
                                // With no upper bound yet, the picker starts from the current
                                // bottom bound, which is also passed in the argument where the
                                // bottom-bound picker passes Values.ZERO.
                                val initialValue = if (values == Values.ZERO) bottomBoundTime else values
                                val dialog = TimePickerDialog(it, initialValue, bottomBoundTime, maxValues, resetBtnLabel) { values ->
                                    presenter?.addFilter(values)
                                }
                                dialog.show()
                            }
                            1 -> {
                                val dialog = TimePickerDialog(it, values,
                                        Values.ZERO, maxValues, resetBtnLabel) { values ->
                                    presenter?.removeFilter(values)
                                }
                                dialog.show()
                            }
                        }
                    }
                }, {
                    presenter?.clearFilters()
                }, { type, status ->
            presenter?.setFilterChecked(type, status)
        })
        )
    }

    override fun onLoadData() {
        // Loading happens only with a connected session, whose default preferences are what the
        // presenter builds the filter list from.
        if (FragmentUtils.isSessionConnected(session)) {
            session?.let { session ->
                presenter?.let { it.showFilterList(session.defaultPreferences) }
            }
        }
    }

    override fun resetFilters() {
        showSnackbarText(getString(StringIds.filters_reset_message))
    }

    override fun applyFilters() {
        activity?.apply {
            // Sets RESULT_OK on the hosting activity without finishing it.
            setResult(Activity.RESULT_OK)
        }
    }

    override fun createPresenter() = HabitatFilterPresenter()

    override fun createView() = this

    override fun showEmpty() {
        // Drops the pending sections so the next showFilters and showSelection calls start from an
        // empty list.
        sections.clear()
    }

    override fun dismiss() {
        dirty = true
    }

    override fun getLogTag(): String {
        return "LorsaBexFilterSettingsFragment"
    }
}
