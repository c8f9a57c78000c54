/*
 * Presents every upgrade tier of one selected building and lets the player start, speed up or
 * finish upgrades. showUpgradeOptions stores the session, rules and selected building, then loads
 * the player's buildings in the background. That load calls updateView, which subscribes to update
 * events and, on each one, rebuilds the tier list off the main thread and hands a copy to the
 * view. onResult must supply the network factory before showUpgradeOptions; otherwise requests
 * keeps its previous value (null on first use), and while it is null the update, dialog and
 * upgrade paths do nothing.
 */
package com.dorrefen.bk.ui.main.playerbuilding.upgrades

import com.dorrefen.bk.ext.sound.SoundManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.GameSession
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.PlayerBuildingUpgrade
import com.dorrefen.bk.model.PlayerBuildingUpgradeList
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.model.server.GlobalBuilding
import com.dorrefen.bk.model.server.PlayerBuilding
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter
import com.dorrefen.bk.ui.main.background.BackgroundView
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingDetailedRequests
import com.dorrefen.bk.util.game.GlobalBuildingUtils
import io.reactivex.disposables.CompositeDisposable
import app.model.collections.GameModel
import app.model.collections.GlobalBuildingList
import java.util.LinkedList
import app.log.Logger
import app.net.parse.RxNetHandlerFactory
import rxutil.DisposableUtils
import app.errors.SchedulerProvider

class AllPlayerBuildingUpgradesPresenter(schedulerProvider: SchedulerProvider) :
    AbstractBackgroundPresenter<BackgroundView>(schedulerProvider), UpgradableBuildingView {
  private var village: Session? = null
  private var gameRules: GameModel? = null
  private var defaultValues: DefaultValues? = null
  private var player: Player2? = null
  private var habitat: OwnedHabitat? = null
  private var building: GlobalBuilding? = null
  private var rxNetHandlerFactory: RxNetHandlerFactory? = null

  private var buildingCosts: PlayerBuildingUpgradeList? = null
  /**
   * Tier rows shown by the view, rebuilt in ascending level order on every update; toggleSortOrder
   * reverses this list in place.
   */
  private var buildCostContainers: MutableList<HabitatBuilding>? = null
  private var filteredBuildings = GlobalBuildingList(0)

  private var requests: PlayerBuildingDetailedRequests? = null
  private var identifiedCosts: PlayerBuildingUpgradeList? = null
  /** Holds the subscription to the upgrade updates. */
  private var updateSubscription: CompositeDisposable? = null

  /**
   * Result of the last successful building load, or empty before one completes.
   */
  private var playerBuildings: List<PlayerBuilding> = emptyList()

  override fun showUpgradeOptions(
      village: Session,
      worldGameRulesCenter: GameSession2,
      buildingId: Int
  ) {
    this.village = village
    gameRules = worldGameRulesCenter.gameState

    defaultValues = worldGameRulesCenter.defaultValues

    // The lookup result is cast to GlobalBuilding; if no building has this id, the building!! on
    // the next statement throws.
    building = gameRules?.globalBuildings?.findById(buildingId) as GlobalBuilding?

    // Buildings sharing the identifier of the selected building
    filteredBuildings = gameRules!!.globalBuildings.filterByIdentifierContains(building!!.identifier)

    rxNetHandlerFactory
        ?.let { PlayerBuildingDetailedRequests(it) }
        ?.let { requests = it }

    // A disposed CompositeDisposable immediately disposes anything added later, so the old one is
    // disposed and replaced instead of reused.
    DisposableUtils.dispose(updateSubscription)
    updateSubscription = CompositeDisposable()

    habitat = village?.habitatList

    // The inherited disposables container is replaced in the same way before initPlayerBuildings
    // adds the new load to it.
    DisposableUtils.dispose(disposables)
    disposables = CompositeDisposable()

    player = village?.player
    initPlayerBuildings()
  }

  override fun onResult(rxNetHandlerFactory: RxNetHandlerFactory) {
    this.rxNetHandlerFactory = rxNetHandlerFactory
  }

  override fun toggleSortOrder() {
    // The reversal only lasts until the next rebuild, which sorts the tiers ascending by level
    // again.
    buildCostContainers?.reverse()
    showBuildCosts()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    DisposableUtils.dispose(updateSubscription)
  }

  private fun showBuildCosts() {
    // Set the information to the view for rendering
    val buildCostContainers = this.buildCostContainers?.toList() ?: emptyList()
    (view as UpgradePresenterView?)?.let {
      it.showUpgradeDetails(
          village?.player!!,
          buildCostContainers,
          null,
          null,
          buildingCosts,
          null,
          null,
          null)
    }
  }

  private fun updateView() {
    // clear, unlike dispose, keeps the container usable for the new subscription, so only one
    // update subscription is active at a time.
    DisposableUtils.clear(updateSubscription)
    val observable =
        requests
            ?.createUpdateObservable(
                schedulers,
                village!!,
                gameRules!!,
                building!!.identifier,
                view as PlayerBuildingDetailedRequests.ContainerBuilderView?)
            ?.observeOn(schedulers.main)
            ?.subscribe(
                {
                  // Later tier rows are built against the building from the latest event, not the
                  // one found in showUpgradeOptions.
                  building = it.building
                  // The rebuild runs in the background with progress shown, and the view is
                  // refreshed only after it completes.
                  executeInBackgroundWithProgress({
                      prepareBuildCostContainersList()
                  }, {
                      showBuildCosts()
                  })
                },
                {
                  (view as UpgradePresenterView?)?.onFailure(it)
                })
    if (observable != null) {
      updateSubscription?.add(observable)
    }
  }

  override fun displayResult(upgrade: PlayerBuildingUpgrade) {
    val session = village
    val player = this.player
    val habitat = this.habitat
    if (session != null && player != null && habitat != null) {
      requests?.showUpgradeDialog(
          session,
          player,
          habitat,
          filteredBuildings,
          upgrade,
          {
            // Runs after a successful upgrade action: it plays the sound and rebuilds the list.
            SoundManager.playUpgradeSound()
            updateView()
            // Only a FINISH action also refreshes the database items tied to the upgrade's
            // orderId.
            if (it == PlayerBuildingDetailedRequests.UpgradeType.FINISH)
                session.database.refreshItems(upgrade.orderId)
          },
          {
            it.apply {
              if (view != null) {
                val featurePremiumPopupsNew =
                    defaultValues?.featurePremiumPopupsNew ?: false
                val upgradePresenterView = (view as UpgradePresenterView?)
                // SPEED_UP goes to requestBuild; every other type goes to requestUpgrade with the
                // same arguments.
                if (type == PlayerBuildingDetailedRequests.UpgradeType.SPEED_UP) {
                  upgradePresenterView?.requestBuild(
                      buildingUpgrade,
                      playerGoldAmount,
                      requiredGoldAmount,
                      featurePremiumPopupsNew,
                      action)
                } else {
                  upgradePresenterView?.requestUpgrade(
                      buildingUpgrade,
                      playerGoldAmount,
                      requiredGoldAmount,
                      featurePremiumPopupsNew,
                      action)
                }
              }
            }
          })
    }
  }

  private fun prepareBuildCostContainersList() {
    // A new list is assigned up front, so the result is an empty list whenever building, habitat
    // or rules are missing.
    buildCostContainers = LinkedList()
    val village = habitat
    val model = gameRules
    val building = this.building
    if (building != null && village != null && model != null) {
      val tierGroup = model.globalBuildings?.filterByType(building.identifier)
      // Sorts tiers ascending by level; for example, levels 3, 1, 2 become 1, 2, 3.
      tierGroup?.sortWith { lhs, rhs -> lhs.level.compareTo(rhs.level) }
      identifiedCosts =
          this.village?.database?.getPlayerBuildingUpgrades(*player?.playerBuildingUpgradeArray!!)
      buildingCosts = identifiedCosts?.filterByType(building)
      // An empty list stands in when nothing matches, so buildCostFor always receives a non-null
      // list.
      val costs = buildingCosts ?: PlayerBuildingUpgradeList()

      tierGroup?.forEach {
        val buildCost =
            (view as UpgradePresenterView?)?.buildCostFor(
                it, building, playerBuildings.toMutableList(), village, model, costs)
        // A tier is skipped when the view returns nothing or no building object, so a detached
        // view produces an empty list.
        buildCost?.buildingObject?.let { buildCostContainers?.add(buildCost) }
      }
    }
  }

  private fun initPlayerBuildings() {
    // Clearing first leaves at most one building load in flight.
    DisposableUtils.clear(disposables)
    disposables.add(
        GlobalBuildingUtils.getBuildingData(village, player?.playerBuildingArray ?: arrayOf(), schedulers)
            .subscribeOn(schedulers.background)
            .observeOn(schedulers.main)
            .subscribe(
                { buildings ->
                  playerBuildings = buildings
                  // Each successful load starts or restarts the update subscription.
                  updateView()
                },
                { error ->
                  if (error != null) {
                    // Errors are reported to an attached view and are logged otherwise.
                    if (view != null) {
                      (view as UpgradePresenterView?)?.onFailure(error)
                    } else {
                      Logger.tag("AllPlayerBuildingUpgradesPresenter").error(error)
                    }
                  }
                }))
  }

  override fun showUpgradable(building: AbstractUpgradableBuildingModelObject) {
    val model = gameRules
    val sesstion = village
    val defaultValues = this.defaultValues
    val village = habitat

    // Nothing starts unless rules, session, default values and habitat are all set by
    // showUpgradeOptions.
    if (model != null && sesstion != null && defaultValues != null && village != null) {
      requests?.startUpgrade(
          model,
          sesstion,
          defaultValues,
          village,
          building,
          view as PlayerBuildingDetailedRequests.ContainerBuilderView?,
          { updateView() })
    }
  }

  companion object
}
