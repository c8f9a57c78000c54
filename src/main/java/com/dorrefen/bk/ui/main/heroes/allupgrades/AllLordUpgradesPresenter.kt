/*
 * Keeps one selected hero and its session data, and turns them into a list of upgrade containers
 * for a background view that it treats as MainBackgroundCallbacks. onHeroUpgradeDetailSelected
 * loads the session, player, pieces and hero states, picks the selected hero, and then calls
 * updateViewAsync. updateViewAsync rebuilds the list in the background and then pushes it to the
 * view. Upgrade requests go through a HeroUpgradeManager created in onHeroUpgradeDetailSelected,
 * so that method must run before onBuildingUpgradeSelected or onHeroUpgradeSelected, because
 * heroRequests is lateinit. Each request result is routed to a view callback by its action name,
 * and each completed request rebuilds the list.
 */
package com.dorrefen.bk.ui.main.heroes.allupgrades

import app.callback2.Action
import app.ui.callback.HeroUpgradeCallbacks
import app.ui.callback.MainBackgroundCallbacks
import io.reactivex.disposables.CompositeDisposable
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.ext.sound.SoundManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.server.BkServerPlayerHeroPieces
import com.dorrefen.bk.model.GameSession
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.HeroUpgrade
import com.dorrefen.bk.model.HeroUpgradeList
import com.dorrefen.bk.model.HeroState
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter
import com.dorrefen.bk.ui.main.background.BackgroundView
import com.dorrefen.bk.ui.main.heroes.overview.Pieces
import com.dorrefen.bk.util.collections.ArrayUtils
import rxutil.DisposableUtils
import app.model.collections.GameModel
import app.model.collections.ModifierList
import game.modifiers.HeroUpgradeManager
import game.modifiers.HeroSelections
import app.net.parse.RxNetHandlerFactory
import app.errors.SchedulerProvider
import java.util.LinkedList

class AllLordUpgradesPresenter(schedulerProvider: SchedulerProvider) : AbstractBackgroundPresenter<BackgroundView>(schedulerProvider), HeroUpgradeCallbacks {
    companion object

    private var habitat: OwnedHabitat? = null

    /**
     * Containers built for the heroes of the selected hero's habitat.
     */
    private var containers: MutableList<HabitatBuilding>? = null
    private var village: Session? = null
    private var model: GameModel? = null
    private var player: Player2? = null
    /**
     * Set by onResult and read only when heroRequests is created, so a factory that arrives later
     * takes effect only on the next detail selection.
     */
    private var netHandlerFactory: RxNetHandlerFactory? = null
    private var selectedHero: Hero? = null
    private lateinit var heroRequests: HeroUpgradeManager
    private val disposables2 = ModifierList()
    /**
     * Starts as HeroUpgradeList(0) and is replaced only when the database returns upgrades for a
     * matched hero state's string values.
     */
    private var cost = HeroUpgradeList(0)
    /**
     * Holds the pieces of the building whose order is 1, and updateView passes them to
     * onHeroAssigned.
     */
    private var heroUpgrades: List<Pieces> = emptyList()
    private var upgrades: List<BkServerPlayerHeroPieces> = emptyList()
    private var allUpgrades: List<HeroState> = emptyList()

    private val mainCallbacks: MainBackgroundCallbacks?
        get() = view as MainBackgroundCallbacks?

    /**
     * Forwards the result of an upgrade request to the view, depending on the upgrade action.
     */
    private fun dispatchUpgradeAction(actionName: String, upgrade: HeroUpgrade?, changeAmount: Int, requirementUpdate: Int, action: Action) {
        // Only "start", "finish" and "speedup" are accepted; any other name throws instead of
        // being ignored.
        when (actionName) {
            "start" -> mainCallbacks?.onTroopsDispatched(changeAmount, requirementUpdate, action)
            "finish" -> mainCallbacks?.onTroopsRecalled(changeAmount, requirementUpdate, action)
            "speedup" -> mainCallbacks?.onHeroUpgradeAmountChanged(upgrade, changeAmount, requirementUpdate, action)
            else -> throw DumbDeveloperException("Unexpected upgradeAction = $actionName")
        }
    }

    /**
     * Update hero table view.
     */
    private fun updateView() {
        // make local copies of the data
        val containers = containers?.toList() ?: emptyList()
        // Copying the field to a local keeps the null check and the smart cast below valid even if
        // the field is reassigned meanwhile.
        val selectedHero = selectedHero

        mainCallbacks?.onDismiss()

        // onHeroAssigned is called only for a hero with order 0; a null or other-order hero skips
        // straight to the list update.
        if (selectedHero != null && selectedHero.order == 0) {
            mainCallbacks?.onHeroAssigned(selectedHero, heroUpgrades)
        }

        mainCallbacks?.onHeroesLoaded(containers, cost, player)

        mainCallbacks?.onRefresh()
    }

    /**
     * Matches only entries of the current player whose defenseLevel equals id; with no player
     * nothing matches.
     */
    private fun matchesUpgrade(presenter: AllLordUpgradesPresenter, id: Int, hero: HeroState): Boolean {
        val player = presenter.player
        return if (player != null) {
            hero.getStamina() == player.id && hero.defenseLevel == id
        } else {
            false
        }
    }

    /**
     * Load the hero upgrade data.
     */
    private fun prepareBuildCostContainersList() {
        // A fresh list is built on every run, so entries from an earlier run are dropped before
        // new ones are added.
        containers = LinkedList()

        val selectedId = selectedHero
        // c is the first hero state that belongs to the current player and whose defenseLevel
        // equals the selected hero's primaryKeyGroup; it is null if there is no player or no
        // selected hero.
        val c = allUpgrades.firstOrNull { c ->
            player != null && c.getStamina() == player!!.id && selectedId != null && c.defenseLevel == selectedId.primaryKeyGroup
        }

        val hero = model?.heroes?.firstOrNull {
            // The key is c's defense if c was found, otherwise the selected hero's
            // primaryKeyGroup, otherwise null. For example, with no c and group 7, this picks the
            // first hero whose primaryKey is 7.
            it.primaryKey == when {
                c != null -> c.getDefense()
                selectedHero != null -> selectedHero!!.primaryKeyGroup
                else -> null
            }
        }
        // The selected hero is overwritten here and becomes null if nothing matched, and then no
        // containers are built.
        selectedHero = hero

        val currentModel = model
        if (hero != null && currentModel != null) {
            val types: Array<String> = c?.stringValues ?: emptyArray()
            // cost is replaced only when the database returns a non-null list; otherwise the
            // previous cost stays.
            village?.database?.getHeroUpgrades(*types)?.let { cost = it }

            // Collects every hero in the same group, which is then sorted in ascending order, so
            // orders 2, 0, 1 become 0, 1, 2 and the containers are added in that order.
            val otherBuildings = currentModel.heroes.filter { it.primaryKeyGroup == hero.primaryKeyGroup }.toMutableList()
            // sorted in place by sort order
            otherBuildings.sortWith { lhs, rhs -> lhs.order.compareTo(rhs.order) }
            for (otherBuilding in otherBuildings) {
                val heroupgrades = HeroSelections.getHeroPieceEntries(upgrades, model, otherBuilding)
                if (otherBuilding.order == 1)
                    heroUpgrades = heroupgrades
                mainCallbacks?.createHeroMergeResult(otherBuilding, hero, heroupgrades, cost, currentModel)?.let {
                    // Merge results without a buildingObject are not added to the list.
                    if (it.buildingObject != null)
                        containers?.add(it)
                }
            }
        }
    }

    /**
     * Prepares the upgrade list in the background and then updates the view.
     */
    private fun updateViewAsync() {
        // The list is prepared in the background first, and updateView runs only afterwards, so it
        // reads the filled containers.
        executeInBackgroundWithProgress(
            { prepareBuildCostContainersList() },
            { updateView() }
        )
    }

    override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
        this.netHandlerFactory = netHandlerFactory
    }

    override fun onBuildingUpgradeSelected(hero: AbstractUpgradableBuildingModelObject) {
        // Set by the first callback and read by the second to pick the sound; it stays 0, and so
        // plays the confirm sound, if the first callback never runs.
        var requiredGoldAmount = 0
        heroRequests.startUpgrade(
            hero, player,
            { upgradeDetials ->
                requiredGoldAmount = upgradeDetials.requiredGoldAmount
                dispatchUpgradeAction(upgradeDetials.actionName, upgradeDetials.heroUpgrade, upgradeDetials.playerGoldAmount, upgradeDetials.requiredGoldAmount, upgradeDetials.okAction)
            },
            {
                when {
                    requiredGoldAmount > 0 -> SoundManager.playPurchase()
                    else -> SoundManager.playConfirm()
                }
                updateViewAsync()
            }
        )
    }

    override fun onHeroUpgradeDetailSelected(session: Session?, model: GameModel, id: Int) {
        village = session
        this.model = model
        // Clears the previous subscriptions and then replaces the disposables and the manager, so
        // a new selection starts with no requests pending from an earlier one.
        disposables2.clear()

        habitat = session?.habitatList

        DisposableUtils.dispose(disposables)
        disposables = CompositeDisposable()
        heroRequests = HeroUpgradeManager(netHandlerFactory)
        player = session?.player
        // Keeps only the pieces whose player matches the current player's id; with a null session
        // or database the list is empty.
        upgrades = session?.database?.heroPieces?.filter { it.player == player?.id } ?: emptyList()
        allUpgrades = session?.database?.heroes ?: emptyList()

        val upgrade = ArrayUtils.firstMatch(session?.database?.heroes) { hero ->
            matchesUpgrade(this, id, hero as HeroState)
        } as HeroState?
        when (upgrade) {
            // With no matching hero state, the hero whose primaryKey equals id is selected
            // directly.
            null -> {
                val selectedHero = model.heroes.firstOrNull {
                    it.primaryKey == id
                }
                this.selectedHero = selectedHero
            }
            else -> {
                // With a matching state, the hero is found by the state's defense, and the cost is
                // loaded from the state's string values.
                this.selectedHero = model.heroes.findById(upgrade.getDefense())
                village?.database?.getHeroUpgrades(*(upgrade.stringValues ?: emptyArray()))?.let {
                    cost = it
                }
            }
        }

        updateViewAsync()
    }

    override fun onHeroUpgradeSelected(upgrade: HeroUpgrade) {
        // The current cost list is passed along, so a finish or speed-up uses the upgrades loaded
        // for the selected hero.
        heroRequests.finishOrSpeedUp(upgrade, cost, player,
            { upgradeDetials ->
                dispatchUpgradeAction(upgradeDetials.actionName, upgradeDetials.heroUpgrade, upgradeDetials.playerGoldAmount, upgradeDetials.requiredGoldAmount, upgradeDetials.okAction)
            }, {
                SoundManager.playPurchase()
                updateViewAsync()
            })
    }

    override fun toggleSortOrder() {
        // Reverses in place and redraws without rebuilding; the next async rebuild sorts the list
        // back into ascending order.
        containers?.reverse()
        updateView()
    }
}
