/*
 * Drives a hero details screen. showUpgradeInfo stores the session, game model and requested
 * player and hero, then reloadSelection resolves the hero records, and showHeroDetails pushes
 * status, upgrade, skill and talent sections to the attached view. Upgrade, speed-up and finish
 * requests go through a HeroUpgradeManager; its confirmations are routed by action name to a view
 * dialog, and each completion plays a sound and reloads the selection. Skill requests go through
 * skillRequests and need the net handler factory from onResult, which should arrive before
 * showUpgradeInfo builds the manager. Favorite heroes are kept in a preferences string set under a
 * key prefixed with the session token.
 */
package com.dorrefen.bk.ui.main.heroes.details

import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.ext.sound.SoundManager
import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.HeroState
import com.dorrefen.bk.model.HeroUpgrade
import com.dorrefen.bk.model.HeroUpgradeList
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.server.BkServerPlayerHeroPieces
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.main.FabStateHolder
import org.greenrobot.eventbus.EventBus
import events.HeroesChangedEvent
import app.model.collections.GameModel
import game.modifiers.HeroUpgradeManager
import game.modifiers.HeroSelections
import mvp.MvpView
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.R
/**
 * Presenter behind the view interface it implements. The view it drives is set through setView or
 * attachObserver and dropped in onDestroyView; after that, view calls do nothing because of the
 * safe calls.
 */
internal class HeroDetailsPresenter : HeroDetailsView {

    private var view: HeroDetailsListView? = null
    private var gameState: GameModel? = null
    private var playerData: Database? = null
    private var player: Player2? = null
    private var selectedHero: Hero? = null
    /**
     * Primary key of the hero the screen was opened for. It stays fixed, while selectedHero is
     * looked up again on each reload.
     */
    private var selectedHeroId: Int? = null
    private var netHandlerFactory: RxNetHandlerFactory? = null
    private var identifierPrefix: String? = null
    private var favoriteHeroes: MutableSet<String?>? = null
    private var favoriteFeatureEnabled: Boolean = false
    private lateinit var heroRequests: HeroUpgradeManager

    /**
     * Player whose hero is shown. It is -1 until showUpgradeInfo resolves it, and it is compared
     * with player.id to decide whether the viewer is the owner.
     */
    private var playerId = -1
    /**
     * Upgrades of the shown hero, replaced and sorted in each showHeroDetails. The previous list
     * is kept when the database returns none.
     */
    private var upgradeQueue: HeroUpgradeList = HeroUpgradeList(0)
    /**
     * Copy of the player's hero pieces, refilled in each showHeroDetails and passed to upgrade
     * requests and piece-entry lookups.
     */
    private val upgradeSkills: MutableList<BkServerPlayerHeroPieces> = mutableListOf()
    private var skillRequests: HeroSkillView = HeroSkillActions()
    /**
     * The start action sends a gold upgrade request, and the finish action finishes all queued
     * upgrades.
     */
    private val upgradeButtons: FabStateHolder = FabStateHolder(
            startIconResId = R.drawable.fab_stop,
            finishIconResId = R.drawable.fab_speedup,
            startLabelResId = R.string.stop,
            finishLabelResId = R.string.speedup,
            startAction = ::onRetryRequested,
            finishAction = ::onCancelRequested
    )
    private val preferences: PreferenceStore = ResourceManager.getInstance()
            .defaultPreferences

    fun setView(view: HeroDetailsListView) {
        this.view = view
    }

    /**
     * Forwards the manager's confirmation data to the matching dialog; handleSpeedupResult below
     * does the same for speed-ups.
     */
    private fun handleUpgradeResult(upgradeResult: HeroUpgradeManager.UpgradeHeroData) {
        dispatchUpgradeAction(
                upgradeResult.actionName,
                upgradeResult.heroUpgrade,
                upgradeResult.playerGoldAmount,
                upgradeResult.requiredGoldAmount,
                upgradeResult.okAction
        )
    }

    private fun requestFinish() {
        heroRequests.finishAll(
                upgradeQueue,
                selectedHeroId,
                player,
                ::handleUpgradeResult,
                ::onFinishDone
        )
    }

    private fun onFinishDone() {
        SoundManager.playBuyGold()
        reloadSelection()
    }

    private fun handleSpeedupResult(speedupResult: HeroUpgradeManager.UpgradeHeroData) {
        dispatchUpgradeAction(
                speedupResult.actionName,
                speedupResult.heroUpgrade,
                speedupResult.playerGoldAmount,
                speedupResult.requiredGoldAmount,
                speedupResult.okAction
        )
    }

    private fun onSpeedupDone() {
        SoundManager.playBuyGold()
        reloadSelection()
    }

    private fun requestUpgradeWithGold() {
        // The confirmation callback writes this and the completion callback reads it, so the
        // completion sound follows the last cost reported. If no confirmation arrived, it stays 0
        // and the plain upgrade sound plays.
        var requiredGoldAmount = 0
        heroRequests.upgradeHero(
                selectedHero,

                upgradeQueue,

                player,

                upgradeSkills,

                { result ->
                    requiredGoldAmount = result.requiredGoldAmount
                    dispatchUpgradeAction(
                            result.actionName,
                            result.heroUpgrade,
                            result.playerGoldAmount,
                            result.requiredGoldAmount,
                            result.okAction
                    )
                },

                { error -> showRequestError(error) },

                { onGoldUpgradeDone(requiredGoldAmount) }
        )
    }

    private fun showRequestError(error: HeroUpgradeManager.MessageData) = view?.showSnackbarResId(error.messageRes)

    private fun onGoldUpgradeDone(requiredGoldAmount: Int) {
        // A cost above zero, for example 50, means gold was spent, so the buy-gold sound plays; a
        // cost of 0 plays the upgrade sound.
        if (requiredGoldAmount > 0) {
            SoundManager.playBuyGold()
        } else {
            SoundManager.playUpgradeSound()
        }
        reloadSelection()
    }

    private fun showHeroDetails(heroState: HeroState?,
                                hero: Hero) {
        // True only when the logged-in player's id equals the resolved playerId; a null player
        // makes it false.
        val isCurrentPlayer = player?.id == playerId

        // The piece list is replaced only when the database has one; otherwise the earlier copy
        // stays.
        playerData?.heroPieces?.let { nullableIdNames ->
            upgradeSkills.clear()
            upgradeSkills.addAll(nullableIdNames)
        }

        val heroStates = (playerData?.heroes as List<HeroState>?)
        var ownedHeroIdentifiers: List<Int?>? = null

        if (playerData != null && heroStates != null) {
            // getStamina() is compared with playerId as the owner test, and defenseLevel serves as
            // the hero key, the same pairing that reloadSelection uses.
            ownedHeroIdentifiers = heroStates.filter { it.getStamina() == playerId }
                    .map { it.defenseLevel }
        }

        val isHeroOwned = ownedHeroIdentifiers?.contains(hero.primaryKey) ?: false

        // Buttons are enabled only for the owner and disabled for anyone else.
        view?.setButtonsEnabled(isCurrentPlayer)
        view?.showHeroStatus(hero, heroState?.getStrength())
        view?.clearSections()

        selectedHero?.let {
            view?.setHeroSelection(it, hero, isCurrentPlayer)
        }
        // Favorite when the selected hero's identifier is in the stored set; false when there is
        // no selected hero or no set.
        val isFavorite = selectedHero?.let {
            return@let favoriteHeroes?.contains(it.identifier) ?: false
        } ?: false
        val canEditFavorite = favoriteFeatureEnabled && isCurrentPlayer
        view?.setHeroState(hero, isFavorite, canEditFavorite)

        // When a state exists for this hero, the upgrade queue and the upgrade FAB are built from
        // it; without one, both are skipped.
        heroState?.let { state ->
            playerData?.getHeroUpgrades(*(state.stringValues ?: emptyArray()))?.also {
                upgradeQueue = it
            }
            upgradeQueue.sort()

            if (isCurrentPlayer) {
                selectedHero?.let {
                    showUpgradeDetails(hero, it)
                }
                view?.setHeroUpgrades(upgradeQueue)
            }

            // Upgrading is allowed unless the selected hero is already queued. With no selected
            // hero, isQueued is not called and the result is true.
            val canUpgradeHero = when (selectedHero?.isQueued(upgradeQueue)) {
                true -> false
                else -> true
            }
            // createState gets three flags: whether pieces cover the next upgrade, whether a new
            // upgrade may start, and whether the queue has entries. The FAB shows only for the
            // owner and only when the state is valid.
            val upgradeButtonState = upgradeButtons.createState(
                    selectedHero?.canUpgradeWithPieces(upgradeQueue, upgradeSkills) ?: false,
                    canUpgradeHero,
                    !upgradeQueue.isEmpty()
            )
            val shouldShowProgressFab = isCurrentPlayer && upgradeButtonState.isValid
            view?.setHeroSkillTab(upgradeButtonState, shouldShowProgressFab)
        }

        val heroUpgradeables: List<LordSkillState>
        // An owner viewing their own hero gets the overview, unlocked skills and talents of the
        // selected hero. Everyone else gets the overview only if the hero is owned, plus piece
        // entries and skills derived from the level-1 hero.
        if (isCurrentPlayer && isHeroOwned) {
            HeroSelections.getHeroOverviewItem(
                    playerData,
                    hero,
                    player?.id == heroState?.getStamina(),
                    playerId = playerId
            )?.let { view?.addLordStatusSection(it, isCurrentPlayer) }
            val currentUpgrades = selectedHero?.let {
                HeroSelections.collectHeroDetails(gameState, playerData, it, heroState, player?.habitats2)
                        ?: listOf()
            } ?: listOf()
            if (currentUpgrades.isNotEmpty()) {
                view?.addUnlockedHeroSkillsSection(currentUpgrades, isCurrentPlayer)
            }
            heroUpgradeables = selectedHero?.let {
                HeroSelections.getSkillConfigDetails(gameState, it) ?: listOf()
            } ?: listOf()
        } else {
            if (isHeroOwned) {
                HeroSelections.getHeroOverviewItem(
                        playerData,
                        hero,
                        player?.id == heroState?.getStamina(),
                        playerId = playerId
                )?.let { view?.addLordStatusSection(it, isCurrentPlayer) }
            }
            // The first-level hero whose identifier contains this hero's identifier
            val baseHero = gameState?.heroes?.firstOrNull { it.level == 1 && (it.identifier ?: "").contains(hero.identifier ?: "") }
            val upgradeOptions = HeroSelections.getHeroPieceEntries(
                    playerData?.heroPieces,
                    gameState,
                    baseHero
            )
            if (isCurrentPlayer) {
                view?.setHeroEquipment(hero, upgradeOptions)
            }
            // Looked up by identifier in the game model; its unlocked skills and skill config feed
            // the skill list and the talents.
            val upgradedHero: Hero? = gameState?.heroes?.findByIdentifier(hero.identifier ?: "")
            val availableSkills = upgradedHero?.let { HeroSelections.getUnlockedSkills(gameState, it) } ?: listOf()
            if (!availableSkills.isEmpty()) view?.setHeroList(availableSkills, isCurrentPlayer)

            heroUpgradeables = upgradedHero?.let {
                HeroSelections.getSkillConfigDetails(gameState, it)
            }
                    ?: listOf()
        }

        // Talents are editable only when the hero is owned and the viewer is its owner.
        if (heroUpgradeables.isNotEmpty()) {
            (isHeroOwned && isCurrentPlayer).also {
                view?.addTalentsSection(heroUpgradeables, it)
            }
        }

        // Runs after every section has been added.
        view?.showProgress()
    }

    /**
     * Maps the manager's action name to one of four confirmation dialogs. Each dialog gets the
     * player's gold, the cost and the action to run on confirm; any other name throws
     * DumbDeveloperException.
     */
    private fun dispatchUpgradeAction(upgradeAction: String,
                                      upgrade: HeroUpgrade?,
                                      gold: Int,
                                      speedupGold: Int,
                                      action: Action) {
        when (upgradeAction) {
            "finish" -> view?.confirmTraining(gold, speedupGold, action)
            "finish_all" -> view?.confirmDismiss(gold, speedupGold, action)
            "speedup" -> view?.confirmHeroUpgrade(upgrade, gold, speedupGold, action)
            "start" -> view?.confirmUpgrade(gold, speedupGold, action)
            else -> throw DumbDeveloperException("Unexpected upgradeAction = $upgradeAction")
        }
    }

    private fun reloadSelection() {
        // Picks the state owned by playerId for the selected hero id. When no state matches, both
        // lookups below fall back to selectedHeroId.
        val heroState = (playerData?.heroes as List<HeroState>?)?.firstOrNull { it.getStamina() == playerId && it.defenseLevel == selectedHeroId }
        // baseHero is found by the state's defenseLevel and drives the sections, while
        // selectedHero is found by getDefense(). For example, with defenseLevel 3 and getDefense()
        // 5, the sections use hero 3 and the selection uses hero 5.
        val baseHero = gameState?.heroes?.firstOrNull { it.primaryKey == (heroState?.defenseLevel ?: selectedHeroId) }
        val hero = gameState?.heroes?.firstOrNull {
            it.primaryKey == (if (heroState != null) heroState.getDefense() else selectedHeroId)
        }

        this@HeroDetailsPresenter.selectedHero = hero
        // Nothing is redrawn when no base hero matches.
        baseHero?.also { showHeroDetails(heroState, it) }
    }

    private fun showUpgradeDetails(hero: Hero,
                                   nextUpgrade: Hero) {
        // The first queued upgrade is used when its level2 is at least the next upgrade's level;
        // otherwise the next upgrade's linked hero is used. For example, next level 4 and queued
        // level2 5 give the queued hero's linked hero.
        val currentHero = (upgradeQueue.first() as HeroUpgrade?)?.takeIf {
            nextUpgrade.level <= it.level2
        }?.hero?.getLinkedHero() ?: nextUpgrade.getLinkedHero()
        val upgradeOptions = HeroSelections.getHeroPieceEntries(upgradeSkills, gameState, currentHero)
        view?.setHeroUpgrade(hero, canUpgrade(nextUpgrade, upgradeQueue), currentHero, nextUpgrade, upgradeOptions, upgradeQueue, gameState)
    }

    /**
     * A hero can be upgraded when it has further upgrades and is not already queued.
     */
    private fun canUpgrade(hero: Hero, upgradeQueue: HeroUpgradeList) = !hero.hasNoUpgrades() && !hero.isQueued(upgradeQueue)

    private fun onRetryRequested() {
        requestUpgradeWithGold()
    }

    private fun onCancelRequested() {
        requestFinish()
    }

    /**
     * Posting HeroesChangedEvent lets other screens refresh before this page reloads its own selection.
     */
    private fun onPurchaseDone() {
        SoundManager.playSuccess()
        EventBus.getDefault().post(HeroesChangedEvent())
        reloadSelection()
    }

    private fun onPurchaseError(e: Throwable) = view?.onFailure(e)

    private fun onUpgradeDone() {
        SoundManager.playSuccess()
        EventBus.getDefault().post(HeroesChangedEvent())
        reloadSelection()
    }

    private fun onUpgradeError(e: Throwable) = view?.onFailure(e)

    /**
     * Reloads without posting HeroesChangedEvent; onFinishAllDone below posts the event but does
     * not reload.
     */
    private fun onFinishAllResult(response: BkServerResponse?) {
        SoundManager.playBuyGold()
        reloadSelection()
    }

    private fun onFinishAllDone(response: BkServerResponse?) {
        SoundManager.playSuccess()
        EventBus.getDefault().post(HeroesChangedEvent())
    }

    /**
     * Should run before showUpgradeInfo, which builds the HeroUpgradeManager with the factory held
     * at that moment. setLevel and setProgress do nothing while the factory is null.
     */
    override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
        this.netHandlerFactory = netHandlerFactory
    }

    override fun showUpgradeInfo(session: Session?,
                                 model: GameModel,
                                 defaultValues: DefaultValues,
                                 heroId: Int?,
                                 requestedPlayerId: Int) {
        this.gameState = model
        this.playerData = session?.database
        this.player = session?.player
        this.selectedHeroId = heroId
        // -1 means the logged-in player; the value stays -1 when there is no player.
        this.playerId = if (requestedPlayerId == -1) {
            this.player?.id ?: -1
        } else requestedPlayerId
        this.identifierPrefix = session?.token
        // The key joins the session token and the constant suffix, the same key that
        // setUpgradeEnabled writes.
        this.favoriteHeroes = preferences.getStringSet("${identifierPrefix}PREF_KEY_FAVORITE_HEROES", HashSet())
        this.favoriteFeatureEnabled = defaultValues.featureFavoriteLords
        // heroRequests is lateinit and set only here, so the upgrade and finish paths may run only
        // after this call.
        this.heroRequests = HeroUpgradeManager(netHandlerFactory)
        this.reloadSelection()
    }

    override fun setLevel(level: Int) {
        netHandlerFactory?.let {
            skillRequests.assignHero(it, level, { onPurchaseDone() }, { throwable -> onPurchaseError(throwable) })
        }
    }

    override fun showUpgrade(skill: ActivatedLordSkill) {
        // Passes the owner's state strength and the skill identifier. The result only plays a
        // sound and posts HeroesChangedEvent, with no reload.
        val heroState = (playerData?.heroes as List<HeroState>?)?.firstOrNull { it.getStamina() == playerId && it.defenseLevel == selectedHeroId }
        skillRequests.showSkill(
                netHandlerFactory,
                heroState?.getStrength(),
                skill.skill.identifier ?: "",
                { response -> onFinishAllDone(response) }
        )
    }

    override fun setProgress(progress: Int, total: Int) {
        netHandlerFactory?.let {
            skillRequests.reassignHero(it, total, progress, { onUpgradeDone() }, { throwable -> onUpgradeError(throwable) })
        }
    }

    override fun refreshView() {
        // Looks up the state by the logged-in player's id rather than by playerId.
        val heroState = (playerData?.heroes as List<HeroState>?)
                ?.firstOrNull { it.getStamina() == player?.id && it.defenseLevel == selectedHeroId }
        val successAction = ResultCallback<BkServerResponse?> { response -> onFinishAllResult(response) }
        // The first request is sent with -1 as the payment; the callback then either asks for
        // confirmation or treats the call as finished.
        skillRequests.finishReassignHero2(
                netHandlerFactory,
                heroState?.getStrength(),
                -1
        ) { response ->
            // When the server reports a payment, the player confirms it before the request is repeated
            val requestInformation = response.requestInformation
            val gold = player?.gold
            // If the response carries request information and the player's gold is known, the view
            // confirms the payment, and confirming resends the request with that amount. Otherwise
            // success runs with a null response, which plays the sound and reloads.
            if (requestInformation != null && gold != null) {
                val paymentAmount = requestInformation.paymentAmount
                val confirmAction = Action { showUpgrade(heroState, paymentAmount, successAction) }
                view?.confirmRetreat(gold, paymentAmount, confirmAction)
            } else {
                successAction.onResult(null)
            }
        }
    }

    /**
     * Second step of refreshView: repeats the request with the confirmed payment and the same
     * success callback.
     */
    private fun showUpgrade(heroState: HeroState?, paymentAmount: Int, successAction: ResultCallback<BkServerResponse?>) {
        skillRequests.finishReassignHero2(netHandlerFactory, heroState?.getStrength(), paymentAmount, successAction)
    }

    override fun onDestroyView() {
        view = null
        selectedHero = null
        // upgradeQueue and upgradeSkills are cleared rather than replaced, so a later
        // showUpgradeInfo refills them.
        upgradeQueue.clear()
        upgradeSkills.clear()
    }

    override fun attachObserver(o: MvpView) {
        // The cast throws if the observer is not a HeroDetailsListView.
        setView(o as HeroDetailsListView)
    }

    override fun setUpgradeEnabled(upgradeEnabled: Boolean) {
        val _preferences = preferences.edit()
        // Re-reads the stored set before changing it. True adds the selected hero's identifier and
        // false removes it, and the result is written back under the same key.
        favoriteHeroes = preferences.getStringSet("$identifierPrefix${PREF_KEY_FAVORITE_HEROES}", HashSet())
        when (upgradeEnabled) {
            true -> favoriteHeroes?.add(selectedHero?.identifier)
            else -> favoriteHeroes?.remove(selectedHero?.identifier)
        }
        _preferences
                .putStringSet("$identifierPrefix${PREF_KEY_FAVORITE_HEROES}", favoriteHeroes)
                .apply()
    }

    /**
     * Speeds up or finishes one upgrade. Confirmation goes through handleSpeedupResult, and
     * completion plays the buy-gold sound and reloads.
     */
    override fun showUpgradeResult(upgrade: HeroUpgrade) {
        heroRequests.finishOrSpeedUp(
                upgrade,
                upgradeQueue,
                player,
                ::handleSpeedupResult,
                ::onSpeedupDone
        )
    }

    companion object {

        private const val PREF_KEY_FAVORITE_HEROES = "PREF_KEY_FAVORITE_HEROES"
    }
}
