/*
 * Builds the hero list shown for one of the player's habitats and tracks which hero is selected.
 * setupHeroDetails must run first: it resolves the habitat and database from the session and reads
 * the favorite hero ids from preferences. It then calls fetchHeroData to fill favoriteLords,
 * otherLords and the two counters, and updateView pushes them to the view. showHero toggles the
 * selection and redraws from the stored lists, and refresh looks up the database entry for the
 * selected hero to show its habitat details. Every view call is null-safe, so nothing is shown
 * until attachObserver sets a view.
 */
package com.dorrefen.bk.ui.game.castle.map.castle.hero

import app.model.collections.GameModel
import app.model.collections.HeroesList
import app.support.StringIds
import mvp.MvpView
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.HeroState
import com.dorrefen.bk.model.Player
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.main.heroes.overview.AscendingSort
import com.dorrefen.bk.ui.main.heroes.overview.HabitatStatus
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModel
import com.dorrefen.bk.ui.main.heroes.overview.LordStatusModelList

class CallHeroPresenter : HeroPresenter {
    
    /**
     * Set in setupHeroDetails and null when the habitat id does not resolve to an OwnedHabitat;
     * onDestroyView clears it, after which refresh shows nothing.
     */
    private var habitat: OwnedHabitat? = null
    private var database: Database? = null
    private var view: HeroView? = null
    private var favoriteLords = LordStatusModelList()
    private var otherLords = LordStatusModelList()
    /**
     * The current selection; showHero toggles it, and refresh does nothing while it is null.
     */
    private var selectedHero: Hero? = null
    /**
     * Favorite hero identifiers from preferences; they affect the split only when
     * favoriteFilterActive is true.
     */
    private var favoriteHeroIds: MutableSet<String?>? = null
    private var favoriteFilterActive = false
    /**
     * Both counters are filled by fetchHeroData and passed to setProgress as own count and total.
     */
    private var ownHeroCount = 0
    private var totalHeroCount = 0


    // Collects the player's heroes with an elapsed date and splits them into favorite and other lords.
    private fun fetchHeroData(database: Database, currentPlayer: Player, heroes: HeroesList) {
        // Keeps states whose getStamina equals the player id, then maps each one: getDefense looks
        // up the hero and getSpeed looks up the habitat, with -1 meaning no habitat.
        val heroesAtOtherPlayers =
            database.getHeroes()
                .asSequence()
                .filter { it.getStamina() == currentPlayer.getId() }
                .filter { it.getDate()?.isInPast() == true }
                .map { hero: HeroState ->
                    val heroById: Hero? = heroes.getHero(hero.getDefense())

                    val habitat =
                        if (hero.getSpeed() == -1) null else currentPlayer.getHabitats()
                            .getById(hero.getSpeed())

                    // A hero with a found habitat gets HabitatStatus and a hero with speed -1 gets
                    // AscendingSort.INSTANCE. An unknown hero, or a habitat id not among the
                    // player's habitats, becomes null and is dropped by filterNotNull.
                    if (heroById != null && habitat != null) {
                        LordStatusModel(heroById, HabitatStatus(habitat))
                    } else if (heroById != null && hero.getSpeed() == -1) {
                        LordStatusModel(heroById, AscendingSort.INSTANCE)
                    } else {
                        null
                    }
                }
                .filterNotNull()
                .toList()

        // Sorting by QUALITY happens before the split, so both lists keep that order.
        val lordStatusList = LordStatusModelList(heroesAtOtherPlayers).sortedCopy(
            LordStatusModelList.Sorting.QUALITY
        )

        val localFavoriteLords = LordStatusModelList()
        val localOtherLords = LordStatusModelList()

        // With the filter off every lord goes to otherLords, so favoriteLords stays empty and
        // updateView skips its section.
        lordStatusList.forEach { lord ->
            if (favoriteFilterActive && favoriteHeroIds?.contains(lord.hero.identifier) == true) {
                localFavoriteLords.add(lord)
            } else {
                localOtherLords.add(lord)
            }
        }
        // The lists are built locally and swapped in at the end, so each call replaces the
        // previous result instead of appending to it.
        favoriteLords = localFavoriteLords
        otherLords = localOtherLords
        // This counts all of the player's hero states, including ones dropped above such as a
        // state whose date is not in the past, so it can exceed the number of listed lords.
        ownHeroCount = database.getHeroes().count { it.getStamina() == currentPlayer.getId() }
        totalHeroCount = heroes.size()
    }

    override fun showHero(hero: Hero) {
        // Picking the already selected hero (same id) clears the selection, and any other hero
        // replaces it; for example showHero(A) twice leaves nothing selected.
        selectedHero = if (selectedHero != null && selectedHero!!.id == hero.id) {
            null
        } else {
            hero
        }
        updateView()
    }

    override fun refresh() {
        val hero = habitat
        val db = database
        val selectedHero = selectedHero
        if (hero != null && selectedHero != null) {
            // Matches the player's state whose defenseLevel equals the selected hero's
            // primaryKeyGroup; with no database or no match, the view receives a null strength.
            val state = db?.getHeroes()?.firstOrNull {
                it.getStamina() == hero.getCurrentPlayer().getId() && it.defenseLevel == selectedHero.primaryKeyGroup

            }
            view?.showHabitatHero(hero, selectedHero, state?.getStrength())
        }
    }

    fun updateView() {
        // The view is cleared and rebuilt on each call, and a section is added only for a
        // non-empty list.
        view?.dismiss()
        habitat?.let { view?.setHabitat(it) }

        if (favoriteLords.isNotEmpty()) {
            view?.showStatus(StringIds.ab, favoriteLords, selectedHero)
        }
        if (otherLords.isNotEmpty()) {
            view?.showStatus(StringIds.t2, otherLords, selectedHero)
        }
        view?.setProgress(ownHeroCount, totalHeroCount)
        // Loading is set to true exactly when a hero is selected.
        view?.setLoading(selectedHero != null)
        view?.clearSelection()
    }

    override fun setupHeroDetails(
        gameModel: GameModel,
        defaultValues: DefaultValues,
        session: Session,
        habitatID: Int
    ) {
        // The safe cast leaves habitat null when the id resolves to no OwnedHabitat.
        this.habitat = session.getPlayer().getHabitats().getById(habitatID) as? OwnedHabitat
        this.database = session.getDatabase()

        val currentPlayer = session.getPlayer()
        val heroes = gameModel.heroes


        // The session prefix keeps a separate favorite set for each session.
        val PREF_KEY_FAVORITE_HEROES = "${session.getPrefix()}PREF_KEY_FAVORITE_HEROES"
        val preferences = ResourceManager.getInstance().getDefaultPreferences()
        favoriteHeroIds = preferences.getStringSet(PREF_KEY_FAVORITE_HEROES, HashSet<String?>())
        // The favorite split applies only when the stored set is non-empty and
        // featureFavoriteLords is on.
        favoriteFilterActive = favoriteHeroIds.isNullOrEmpty().not() && defaultValues.featureFavoriteLords

        // database and currentPlayer are forced non-null here, so a session without them throws
        // before any view update.
        fetchHeroData(database!!, currentPlayer!!, heroes)

        updateView()
    }

    override fun attachObserver(view: MvpView?) {
        // The cast throws for a null view or one that is not a HeroView.
        setView(view as HeroView)
    }

    fun setView(view: HeroView?) {
        this.view = view
    }

    override fun onDestroyView() {
        // Only the habitat is cleared; the view reference and lists stay until they are replaced.
        habitat = null
    }

}
