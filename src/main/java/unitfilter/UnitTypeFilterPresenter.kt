/*
 * Stores and restores the selected unit type in preferences, under a fixed prefix followed by a
 * per-session suffix. loadSelectedType must run before saveSelectedType, because it sets the
 * lateinit store and key. Calling save first throws UninitializedPropertyAccessException. A
 * missing value reads as 0.
 */
package unitfilter

import com.dorrefen.bk.ext.PreferenceStore

class UnitTypeFilterPresenter : UnitTypeFilterPresenterContract {
    companion object {
        const val PREFS_KEY_SELECTED_UNIT_TYPE = "PREFS_KEY_SELECTED_UNIT_TYPE"
        fun getPrefsKey(uniquePrefsKey: String) =
            PREFS_KEY_SELECTED_UNIT_TYPE + uniquePrefsKey
    }

    private lateinit var _uniquePrefsKey: String
    private lateinit var _sharedPreferences: PreferenceStore
    private var view: UnitTypeFilterView? = null


    override fun saveSelectedType(selectedType: Int) {
        _sharedPreferences.edit().putInt(getPrefsKey(_uniquePrefsKey), selectedType).apply()
        // After saving, the view is refreshed and then finished. With no attached view, the value
        // is still written.
        view?.showSelectedType(selectedType)
        view?.finishWithResult()
    }

    override fun setView(view: UnitTypeFilterView?) {
        this.view = view
    }

    override fun onDestroyView() {
        view = null
    }

    override fun loadSelectedType(sharedPreferences: PreferenceStore, uniqueKey: String) {
        _sharedPreferences = sharedPreferences
        _uniquePrefsKey = uniqueKey
        view?.showSelectedType(
            _sharedPreferences.getInt(
                getPrefsKey(
                    _uniquePrefsKey
                ),
                0
            )
        )
    }

}
