/*
 * Keeps the data passed to showHabitatDetails in fields, then builds the view's sections from a
 * recall mode saved in preferences. The preference key is the session token followed by a fixed
 * name. showTab saves a new mode, rebuilds the sections and asks the view to close. attachObserver
 * must run before showHabitatDetails; otherwise loadState finds no view and builds nothing.
 */
package app.view

import mvp.MvpView
import app.model.collections.GameModel
import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.DefaultValues
import game.modifiers.HeroSelections

class RecallSettingsPresenterImpl : HabitatView {
    private var view: ResourceView? = null
    private var sharedPreferences: PreferenceStore? = null
    private var player: Player2? = null
    private var defaultValues: DefaultValues? = null

    private var keyPrefix: String? = null
    private var gameModel: GameModel? = null


    private fun loadState() {
        // An unset key or missing preferences gives mode 0, which checks the first radio of the
        // units section.
        val recallUnitMode = sharedPreferences?.getInt(keyPrefix + KEY_NAME, 0) ?: 0
        // Returns from loadState without building anything when no view is attached.
        with(view ?: return) {
            clearSections()
            addRecallUnitsSection(recallUnitMode)
            // The lords section appears only when the server flag is true and a player is known;
            // whether it is enabled depends on whether getHabitatHeroes returns any heroes.
            if (defaultValues?.featureMassCallBackLords == true) {
                val currentPlayer = player
                if (currentPlayer != null) {
                    // Both sections get the same saved mode, so 0 or 1 checks a units radio and 2
                    // checks the lords radio.
                    addRecallLordsSection(HeroSelections.getHabitatHeroes(gameModel, currentPlayer).isNotEmpty(), recallUnitMode)
                }
            }
            showSections()
        }
    }

    override fun showTab(recallUnitSelectionMode: Int) {
        // The mode is written before loadState, which reads the same key back to check the
        // matching radio.
        sharedPreferences
            ?.edit()
            ?.putInt(keyPrefix + KEY_NAME, recallUnitSelectionMode)
            ?.apply()
        loadState()
        // The view is asked to close only after the sections have been rebuilt with the new mode.
        view?.closeWithResult()

    }

    override fun showHabitatDetails(
        defaultValues: DefaultValues,
        gameModel: GameModel,
        session: Session,
        sharedPreferences: PreferenceStore
    ) {
        this.defaultValues = defaultValues
        this.gameModel = gameModel
        player = session.player
        this.sharedPreferences = sharedPreferences
        keyPrefix = session.token
        loadState()
    }

    fun attachView(view: ResourceView?) {
        this.view = view
    }

    /**
     * The cast throws if the observer is not a ResourceView.
     */
    override fun attachObserver(observer: MvpView?) {
        attachView(observer as ResourceView?)
    }

    override fun onDestroyView() {
        // Once the view is cleared, later loadState calls return early and showTab cannot close
        // anything.
        view = null
    }

    companion object {
        private const val KEY_NAME = "RECALL_UNITS_SETTINGS_STATE"
    }
}
