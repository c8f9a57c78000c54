/*
 * Fragment that shows the unit type filter as a list section and acts as its own view for
 * UnitTypeFilterPresenter. On load it asks the presenter to read the stored type for the session
 * prefix. The presenter then calls showSelectedType, which rebuilds the section. A selection in
 * the section goes to saveSelectedType, which ends the screen through finishWithResult.
 */
package unitfilter

import android.app.Activity
import app.ui.base.BaseFragment
import app.support.StringIds
import com.dorrefen.bk.ext.ResourceManager

/**
 * Units type filter fragment.
 */
class UnitTypeFilterFragment : BaseFragment<UnitTypeFilterPresenterContract, UnitTypeFilterView>(),
    UnitTypeFilterView {
    override fun getLogTag(): String = "UnitsTypeFilterFragment"
    override fun getLayoutId() = StringIds.unitTypeFilter
    override fun createPresenter(): UnitTypeFilterPresenterContract {
        return UnitTypeFilterPresenter()
    }

    override fun createView(): UnitTypeFilterView {
        return this
    }

    override fun showSelectedType(selectedType: Int) {
        contentHelper.setSections(UnitTypeFilterSection.create(selectedType) { handleSelection(it) })
    }

    private fun handleSelection(selectedType: Int?) {
        presenter?.saveSelectedType(selectedType!!)
    }

    override fun onLoadData() {
        this@UnitTypeFilterFragment.session?.let { session ->
            presenter?.loadSelectedType(
                ResourceManager.getInstance().defaultPreferences,
                session.session.prefix
            )
        }
    }

    override fun finishWithResult() {
        activity?.let { finishWithResult(Activity.RESULT_OK, it.intent) }
    }
}
