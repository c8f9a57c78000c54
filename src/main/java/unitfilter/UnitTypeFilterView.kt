package unitfilter

import mvp.MvpView

/**
 * The unit type filter screen as its presenter sees it.
 */
interface UnitTypeFilterView : MvpView {

    fun showSelectedType(selectedType: Int)

    fun finishWithResult()
}
