package unitfilter

import app.view.lifecycle.ViewLifecycle
import com.dorrefen.bk.ext.PreferenceStore
import mvp.MvpView

/**
 * What the unit type filter screen asks of its presenter.
 */
interface UnitTypeFilterPresenterContract : ViewLifecycle {

    fun saveSelectedType(selectedType: Int)

    fun setView(view: UnitTypeFilterView?)

    fun loadSelectedType(sharedPreferences: PreferenceStore, uniqueKey: String)

    /**
     * The screen attaches itself through attachObserver; the presenter keeps it as its view.
     */
    override fun attachObserver(view: MvpView?) {
        setView(view as UnitTypeFilterView?)
    }
}
