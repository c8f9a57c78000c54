/*
 * Presents the hero list for one lord, which is either the session's own player or another player
 * looked up by id. setData must run first: it resets the subscriptions, loads the database, model
 * and favorites, and starts fetchHeroData. That fetch builds the status entries on background
 * schedulers and splits them into favorite, available and locked groups. It keeps an unfiltered
 * and a search-filtered copy of each group, and updateView turns the filtered copies into view
 * sections. Unlock, upgrade and sacrifice requests go through the HeroInteractor. Sacrifice may
 * stop at a payment dialog first, and every successful action plays a sound, posts
 * HeroesChangedEvent and fetches again.
 */
package com.dorrefen.bk.ui.main.heroes.overview

import android.text.TextUtils
import org.greenrobot.eventbus.EventBus
import app.callback2.Action
import app.callback2.ActionCallback
import app.callback2.ResultCallback
import com.trello.rxlifecycle3.android.FragmentEvent
import com.dorrefen.bk.engine.net.RequestInformation
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.sound.SoundManager
import com.dorrefen.bk.model.HeroState
import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.Player
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.BkServerPlayerHeroPieces
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter
import com.dorrefen.bk.ui.main.heroes.selection.HeroRequestSender
import com.dorrefen.bk.ui.main.heroes.selection.HeroInteractor
import com.dorrefen.bk.ui.main.heroes.upgradepieces.UpgradePiecesCalculator
import events.HeroesChangedEvent
import app.model.collections.GameModel
import game.modifiers.HeroSelections
import mvp.MvpView
import app.net.parse.RxNetHandlerFactory
import rxutil.DisposableUtils
import app.errors.SchedulerProvider
import io.reactivex.Observable
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.TimeUnit

internal class LordOverviewPresenter(schedulerProvider: SchedulerProvider) :
    AbstractBackgroundPresenter<LordStatusListView>(schedulerProvider), HeroOverviewView {
    /**
     * Set by onResult; unlockHero and upgradeHero return without sending anything while it is
     * still null.
     */
    private var netHandlerFactory: RxNetHandlerFactory? = null
    private var lordData: Database? = null
    private var heroModel: GameModel? = null
    private var lordPlayer: Player? = null
    private var currentPlayer: Player2? = null
    /**
     * Read from preferences in setData; favoritesEnabled is true only when this set is non-empty,
     * featureFavoriteLords is on and the lord is the own one.
     */
    private var favoriteHeroKeys: Set<String>? = null
    private var favoritesEnabled: Boolean = false
    /**
     * Assigned in setData and read by updateView, so no update may run before setData.
     */
    private lateinit var defaultValues: DefaultValues
    private var heroInfo: UpgradePiecesCalculator? = null
    private var ownLord: Boolean = false

    /**
     * Starts from the saved preference; changeSorting writes every new choice back.
     */
    private var sorting: LordStatusModelList.Sorting = LordStatusModelList.loadSavedSorting()
    private val heroActions: HeroInteractor = HeroRequestSender()

    /**
     * Unfiltered groups from the last fetch: favorites, other non-locked heroes, and LockedStatus
     * entries in that order; the search filter reads only these three.
     */
    private var heroes = LordStatusModelList()
    private var otherHeroes = LordStatusModelList()
    private var expandedHeroes = LordStatusModelList()

    /**
     * Filtered copies of the three groups above, which are the lists actually rendered; after a
     * fetch with an empty query they are the same objects as the unfiltered lists.
     */
    private var favoriteFilteredHeroes = LordStatusModelList()
    private var upgradableHeroes = LordStatusModelList()
    private var otherFilteredHeroes = LordStatusModelList()
    private var searchQuery: CharSequence = ""

    /**
     * Fetch the [LordStatusModel]s that should be shown in the view.
     */
    private fun fetchHeroData() {
        // Returns without fetching while no subscription container exists, which is the case
        // before setData.
        val disposables = this.disposables ?: return
        disposables.add(
            Observable
                .fromCallable(
                    {
                        // Works on a snapshot of the model's first-level heroes (one per hero line),
                        // so the background pipeline iterates a fixed list even if the model
                        // changes meanwhile.
                        heroModel?.heroes?.filter { it.level == 1 }
                    }
                )
                .subscribeOn(getSchedulers().io())
                .observeOn(getSchedulers().computation())
                .map { heroModelList ->
                    val heroes = LordStatusModelList()
                    // Each first-level hero becomes at most one entry: an overview item if the
                    // lord holds it, a locked entry if not and the lord is the current player,
                    // otherwise nothing.
                    heroModelList.forEach { hero ->
                        val heroPlayerInformation =
                            lordData?.getHeroes()
                                ?.filter { it.getStamina() == lordPlayer?.getId() }
                                ?.firstOrNull { it.defenseLevel == hero.primaryKey }
                        // The hero shown is the model hero whose primaryKey equals the state's
                        // getDefense, or this first-level hero itself when there is no state.
                        val modelHero = heroModel?.heroes?.firstOrNull {
                            it.primaryKey ==
                                heroPlayerInformation?.getDefense() ?: hero.primaryKey
                        }

                        if (heroPlayerInformation != null && modelHero != null) {
                            // The third argument is true only when the viewing player owns this
                            // state; a null result from getHeroOverviewItem drops the hero.
                            HeroSelections.getHeroOverviewItem(
                                lordData,
                                modelHero,
                                currentPlayer?.getId() == heroPlayerInformation.getStamina(),
                                heroPlayerInformation
                            )
                                ?.let { heroes.add(it) }
                        } else if (currentPlayer?.getId() == lordPlayer?.getId()) {
                            // Matches by identifier containment; because null identifiers become
                            // empty strings and every string contains "", a hero without
                            // identifier matches the first level-1 model hero.
                            val heroModel = heroModel?.heroes?.firstOrNull {
                                it.level == 1 && (it.identifier ?: "")
                                    .contains(
                                        hero.identifier ?: ""
                                    )
                            }
                            // Only the lord's own pieces are passed on; the safe cast gives null
                            // instead of throwing if the filtered list is not an ArrayList.
                            val visibleLordHeroPieces = lordData?.getHeroPieces()
                                ?.filter { it.player == lordPlayer?.getId() } as? ArrayList<BkServerPlayerHeroPieces>
                            val sacrificeHeroPiecesResult = HeroSelections.getHeroPieceEntries(
                                visibleLordHeroPieces,
                                this
                                    .heroModel,
                                heroModel
                            )
                            // Locked entries carry the piece data, and their LockedStatus later
                            // routes them into the locked group.
                            val statusData = LockedStatus(sacrificeHeroPiecesResult)
                            heroes.add(LordStatusModel(hero, statusData))
                        }
                    }
                    // Sorting before the split lets every group inherit the current order without
                    // sorting again.
                    heroes.sortedCopy(sorting)
                }
                .map { statusList ->
                    val favorites = LordStatusModelList()
                    val others = LordStatusModelList()
                    val piecesOnly = LordStatusModelList()
                    for (item in statusList) {
                        // The favorite check comes first, so a favorite that is locked still lands
                        // in the favorites group; LockedStatus decides only between the remaining
                        // two.
                        if (favoritesEnabled && favoriteHeroKeys?.contains(item.heroKey) == true) {
                            favorites.add(item)
                            continue
                        }
                        if (item.status is LockedStatus) {
                            piecesOnly.add(item)
                            continue
                        }
                        others.add(item)
                    }
                    // Source and filtered lists are replaced together so no stale filtered list
                    // survives a refetch.
                    this.heroes = favorites
                    otherHeroes = others
                    expandedHeroes = piecesOnly

                    favoriteFilteredHeroes = favorites
                    upgradableHeroes = others
                    otherFilteredHeroes = piecesOnly
                    // An active query is applied again, so a refetch does not show unfiltered
                    // results while the search box still has text.
                    if (searchQuery.isNotEmpty()) {
                        filterBySearchQuery()
                    }
                    // The value only carries the pipeline to the UI stage, where updateView
                    // renders the new lists.
                    true
                }
                .observeOn(getSchedulers().ui())
                .subscribe(
                    { updateView() },
                    { error -> view?.onFailure(error) }
                )
        )
    }

    /**
     * Typing "ab" quickly yields one emission of "ab" after a 300 ms pause; values equal to the
     * current query are dropped, and the stream ends at the fragment's DESTROY event.
     */
    override fun subscribeOnQueryObservable(
        searchQueryObservable: com.jakewharton.rxbinding3.InitialValueObservable<CharSequence>,
        lifecycleProvider: com.trello.rxlifecycle3.LifecycleProvider<FragmentEvent>
    ) {
        val disposables = this.disposables ?: return

        disposables.add(
            searchQueryObservable
                .debounce(300, TimeUnit.MILLISECONDS)
                .compose(lifecycleProvider.bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(getSchedulers().ui())
                .observeOn(getSchedulers().computation())
                .filter { charSequence -> !TextUtils.equals(searchQuery, charSequence) }
                .observeOn(getSchedulers().ui())
                .subscribe(
                    { sequence ->
                        searchQuery = sequence
                        // The filtering runs in the background and onSearchFiltered redraws
                        // afterwards; errors of the query stream are ignored.
                        executeInBackground(
                            {
                                filterBySearchQuery()
                            },
                            {
                                onSearchFiltered()
                            },
                            false
                        )
                    },
                    { kotlin.Unit }
                )
        )
    }

    /**
     * Search the lists [heroes], [otherHeroes] and [expandedHeroes] using the [searchQuery] and
     * write the data into the lists [favoriteFilteredHeroes], [upgradableHeroes] and
     * [otherFilteredHeroes].
     */
    private fun filterBySearchQuery() {
        // Each filtered list is rebuilt from its unfiltered source, so making a query shorter can
        // bring entries back.
        favoriteFilteredHeroes = heroes.filterByName(searchQuery)
        upgradableHeroes = otherHeroes.filterByName(searchQuery)
        otherFilteredHeroes = expandedHeroes.filterByName(searchQuery)
    }

    /**
     * With view and heroInfo cleared, later view calls become no-ops and updateView reports zero
     * upgrade pieces.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view = null
        heroInfo = null
    }

    override fun setData(
        session: Session?,
        gameModel: GameModel?,
        defaultValues: DefaultValues,
        playerId: Int
    ) {
        // Disposing the old container first drops results from subscriptions made for earlier
        // data.
        DisposableUtils.dispose(disposables)
        disposables = io.reactivex.disposables.CompositeDisposable()

        lordData = session?.getDatabase()
        this.heroModel = gameModel
        this.defaultValues = defaultValues
        // With session player id 42, a playerId of -1 or 42 means the own lord, and a playerId of
        // 7 loads player 7 from the database.
        ownLord = playerId == -1 || playerId == session?.getPlayer()?.getId()
        lordPlayer = if (ownLord) {
            session?.getPlayer()
        } else {
            session?.getDatabase()?.getPlayer(playerId)
        }
        currentPlayer = session?.getPlayer()
        // The key starts with the session token, so token "abc" reads
        // "abcPREF_KEY_FAVORITE_HEROES"; a missing key gives an empty set and disables favorites.
        favoriteHeroKeys =
            ResourceManager.getInstance().getDefaultPreferences()
                .getStringSet("${session?.getToken()}PREF_KEY_FAVORITE_HEROES", HashSet())
        favoritesEnabled =
            !favoriteHeroKeys.isNullOrEmpty() && defaultValues.featureFavoriteLords && ownLord

        val gamePlayerHeroes = lordData?.getHeroPieces()

        // Given every hero piece in the database without a player filter; updateView reads the
        // upgrade piece count from it.
        heroInfo = UpgradePiecesCalculator(
            session,
            gameModel,
            gamePlayerHeroes,
            defaultValues.battleSystemValues.modifierOperator
        )

        if (!ownLord) {
            // Another player's lord cannot use EDUCATION or UPGRADABLE, so QUALITY replaces them
            // here without saving the change.
            if (sorting == LordStatusModelList.Sorting.EDUCATION || sorting == LordStatusModelList.Sorting.UPGRADABLE) {
                sorting = LordStatusModelList.Sorting.QUALITY
            }
        }
        fetchHeroData()
    }

    override fun resetSorting() {
        // Toggles the order of the filtered lists, then changeSorting sorts all six lists again
        // with the current sorting and redraws.
        favoriteFilteredHeroes.toggleOrder()
        upgradableHeroes.toggleOrder()
        otherFilteredHeroes.toggleOrder()
        changeSorting(sorting)
    }

    override fun refresh() {
        // Skipped while a search is active, so the filtered lists stay as the user sees them.
        if (searchQuery.isEmpty()) {
            fetchHeroData()
        }
    }

    /**
     * Update the list of heroes.
     */
    private fun updateView() {
        // The description header, with upgrade piece count, hero id count and rank info, is added
        // only when there is no search query.
        if (searchQuery.isEmpty()) {
            val displayMegaPiecesButton =
                if (ownLord) defaultValues.featureHeroUpgradePieces else false
            val megaPieceCount = heroInfo?.getUpgradePieceCount() ?: 0
            val heroPieceCount = lordPlayer?.getHeroIds()?.size ?: 0
            view?.addDescriptionSection(
                displayMegaPiecesButton,
                megaPieceCount,
                lordPlayer?.getHeroRankInfo(),
                heroPieceCount
            )
        }
        // UPGRADABLE on the own lord replaces the three group sections with a single upgradable
        // section.
        if (sorting == LordStatusModelList.Sorting.UPGRADABLE && ownLord) {
            filterUpgradable()
        } else {
            if (favoritesEnabled && favoriteFilteredHeroes.isNotEmpty()) {
                view?.addFavoriteLordsSection(favoriteFilteredHeroes, sorting, true)
            }
            if (upgradableHeroes.isNotEmpty()) {
                // The third argument tells the view whether the favorites list is empty; the
                // locked section's flag is true only when favorites and available lists are both
                // empty.
                view?.addAvailableLordsSection(upgradableHeroes, sorting, favoriteFilteredHeroes.isEmpty(), ownLord)
            }
            if (otherFilteredHeroes.isNotEmpty()) {
                val isVisible = favoriteFilteredHeroes.isEmpty() && upgradableHeroes.isEmpty()
                view?.addLockedLordsSection(otherFilteredHeroes, sorting, isVisible)
            }
        }
        // The sections added above are published together, then the list is cleared for the
        // next update.
        view?.showLoading()
        view?.hideLoading()
    }

    private fun filterUpgradable() {
        // Favorites and available heroes are merged, sorted again and stripped of locked entries
        // before the upgrade check.
        val upgradable = LordStatusModelList(favoriteFilteredHeroes + upgradableHeroes)
            .sortedCopy(sorting)
            .filter { it.status !is LockedStatus }
        // Keeps a hero only when its model hero reports canUpgradeWithPieces; a hero with no
        // matching model hero is left out.
        val showUpgradableHeroes = upgradable.filter { status ->
            val heroLordInformation = lordData?.getHeroes()?.firstOrNull { hero ->
                hero.getStamina() == lordPlayer?.getId() && hero.getDefense() == status.hero
                    .primaryKey
            }
            // The state's stringValues are spread as varargs, so a hero without state passes an
            // empty argument list.
            var gamePlayerHeroPieces = lordData
                ?.getHeroUpgrades(*(heroLordInformation?.stringValues ?: emptyArray<String>()))
            var userHeroList = lordData?.getHeroPieces()
            val heroModelHero =
                heroModel?.heroes?.firstOrNull {
                    // Without a state, the hero's own id is used as the primaryKey to look for.
                    it.primaryKey == (heroLordInformation?.getDefense() ?: status.hero.id)
                }
            heroModelHero?.canUpgradeWithPieces(gamePlayerHeroPieces, userHeroList) ?: false
        }
        view?.addUpgradableLordsSection(
            LordStatusModelList(showUpgradableHeroes),
            sorting,
            true
        )
    }

    /**
     * Redraws from the filtered lists that the search step has just written.
     */
    private fun onSearchFiltered() {
        updateView()
    }

    override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
        this.netHandlerFactory = netHandlerFactory
    }

    override fun changeSorting(newSorting: LordStatusModelList.SortingStrategy) {
        // Nothing is sorted or saved while no view is attached; the strategy must be a Sorting
        // because it is cast before saving.
        view?.let {
            heroes = heroes.sortedCopy(newSorting)
            otherHeroes = otherHeroes.sortedCopy(newSorting)
            expandedHeroes = expandedHeroes.sortedCopy(newSorting)
            favoriteFilteredHeroes = favoriteFilteredHeroes.sortedCopy(newSorting)
            upgradableHeroes = upgradableHeroes.sortedCopy(newSorting)
            otherFilteredHeroes = otherFilteredHeroes.sortedCopy(newSorting)
            sorting = newSorting as LordStatusModelList.Sorting
            LordStatusModelList.saveSorting(sorting)
            updateView()
        }
    }

    override fun unlockHero(heroKey: Int) {
        val factory = netHandlerFactory ?: return
        // Success runs onHeroActionSuccess, and failures go to the view.
        heroActions.assignHero(
            factory,
            heroKey,
            {
                onHeroActionSuccess()
            },
            { error ->
                view?.onFailure(error)
            }
        )
    }

    override fun upgradeHero(heroKey: Int, hp: Int) {
        val factory = netHandlerFactory ?: return
        // reassignHero takes hp before heroKey.
        heroActions.reassignHero(factory, hp, heroKey, {
            onHeroActionSuccess()
        }) { error ->
            view?.onFailure(error)
        }
    }

    override fun sacrificeHero(hero: Hero) {
        val heroPlayerInformation =
            lordData?.getHeroes()?.firstOrNull { it.getStamina() == currentPlayer?.getId() && it.getDefense() == hero.primaryKey }
        // Shared finish for the direct path and the paid path: reward sound, change event, then a
        // new fetch.
        val successAction = ResultCallback<BkServerResponse> {
            SoundManager.playCollectingReward()
            EventBus.getDefault().post(HeroesChangedEvent())
            fetchHeroData()
        }
        // The first request sends -1 as amount; its response decides in startPayment whether a
        // payment dialog is needed.
        heroActions.finishReassignHero2(
            netHandlerFactory,
            heroPlayerInformation?.getStrength(),
            -1,
            { response ->
                startPayment(
                    this,
                    successAction,
                    heroPlayerInformation,
                    response
                )
            }
        )
    }

    /**
     * Start the payment process.
     *
     * @param successAction the [ResultCallback] to invoke if no payment is needed, or after the paid request.
     * @param heroPlayerInformation the currently selected [HeroPlayerInformation].
     * @param response the [BkServerResponse] returned from the server.
     */
    private fun startPayment(
        presenter: LordOverviewPresenter,
        successAction: ResultCallback<BkServerResponse>,
        heroPlayerInformation: HeroState?,
        response: BkServerResponse
    ) {
        // With gold 500 and paymentAmount 120, the dialog shows 500 and 120, and confirming sends
        // the request again with 120; without request information or gold, success runs at once
        // with null.
        val requestInformation: RequestInformation? = response.requestInformation
        // Despite the name, playerId holds the current player's getGold value, which the dialog
        // receives.
        val playerId = currentPlayer?.getGold()

        if (requestInformation != null && playerId != null) {
            val paymentAmount = requestInformation.paymentAmount
            val action = Action {
                presenter.confirmSacrifice(heroPlayerInformation, paymentAmount, successAction)
            }
            view?.showStatusDialog(playerId, paymentAmount, action)
        } else {
            successAction.onResult(null)
        }
    }

    /**
     * Sacrifice the selected hero with the given payment amount.
     *
     * @param heroPlayerInformation the hero that was selected for sacrificing.
     */
    private fun confirmSacrifice(
        heroPlayerInformation: HeroState?,
        paymentAmount: Int,
        successAction: ResultCallback<BkServerResponse>
    ) {
        // The second request carries the confirmed amount and hands its response to successAction.
        this.heroActions.finishReassignHero2(
            netHandlerFactory,
            heroPlayerInformation?.getStrength(),
            paymentAmount,
            successAction
        )
    }

    /**
     * Executed after a hero action was successfully completed.
     */
    private fun onHeroActionSuccess() {
        // Shared by unlock and upgrade; the posted event tells other listeners the heroes changed
        // before this list reloads.
        SoundManager.playSuccess()
        EventBus.getDefault().post(HeroesChangedEvent())
        fetchHeroData()
    }

    companion object
}
