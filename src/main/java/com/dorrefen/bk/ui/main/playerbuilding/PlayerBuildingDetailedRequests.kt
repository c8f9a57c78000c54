/*
 * Loads the data a player building screen needs, and sends start, finish and speed-up requests for
 * player building upgrades. createUpdateObservable reads player buildings and upgrades from the
 * session database and packs them, with the resolved next building and its build cost, into
 * UpdateBuildingData. showUpgradeDialog and startUpgrade build an action string with
 * ValueMapBuilder and wrap the network call in an Action. A dialog runs that Action later, or
 * startUpgrade runs it at once when no dialog is needed. Every success path plays the success
 * sound before calling back.
 */
package com.dorrefen.bk.ui.main.playerbuilding

import app.errors.SchedulerProvider
import app.model.collections.GameModel
import app.model.collections.GlobalBuildingList
import app.net.parse.RxNetHandlerFactory
import app.support.StringIds
import com.dorrefen.bk.ext.sound.SoundManager
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.HabitatBuilding
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.PlayerBuildingUpgrade
import com.dorrefen.bk.model.PlayerBuildingUpgradeList
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.model.server.GlobalBuilding
import com.dorrefen.bk.model.server.PlayerBuilding
import io.reactivex.Maybe
import app.callback2.Action
import app.callback2.ResultCallback

class PlayerBuildingDetailedRequests(private val mRxNetHandlerFactory: RxNetHandlerFactory) {
    /**
     * One sender per instance, shared by the start, finish and speed-up requests.
     */
    private val requestSender = NetworkPlayerBuildingRequestSender()
    /**
     * Read once from the GameSession2 singleton at construction, so later changes to the flag are
     * not seen; it picks which upgrade list UpdateBuildingData carries.
     */
    private val globalBuildingUpgradeListEnabled: Boolean = GameSession2.getInstance().defaultValues.featureGlobalBuildingUpgradeList

    fun createUpdateObservable(
        schedulerProvider: SchedulerProvider,
        session: Session,
        gameModel: GameModel,
        identifier: String?,
        containerBuilderView: ContainerBuilderView?
    ): Maybe<UpdateBuildingData> {
        val player: Player2 = session.player
        val habitat: OwnedHabitat = session.habitatList

        // A null identifier gives an empty list instead of filtering the global buildings.
        val globalBuildingsList =
            identifier?.let { gameModel.globalBuildings.filterByIdentifierContains(it) }
                ?: GlobalBuildingList(0)

        val database = session.database
        // subscribeOn moves the database load onto the background scheduler; no observeOn is
        // applied here, so the caller decides which thread results arrive on.
        return (database.loadPlayerBuildings(*player.playerBuildingArray) as Maybe<List<PlayerBuilding>>)
            .subscribeOn(schedulerProvider.background)
            .map { playerBuildings ->
                val buildingUpgrade = PlayerBuildingUtils.findFirstGlobalBuilding(playerBuildings, globalBuildingsList)
                val fullBuildingUpgradeList = session.database.getPlayerBuildingUpgrades(*player.playerBuildingUpgradeArray)
                // The upgrades are attached twice, once to all global buildings and once to only
                // those matching the identifier. The filtered list drives the prerequisite lookup
                // and the build cost.
                val buildingsUpgradeList = fullBuildingUpgradeList.attachBuildings(gameModel.globalBuildings)
                val upgradeList = fullBuildingUpgradeList.attachBuildings(globalBuildingsList)

                // Null when no matching building was found, which sends the cost step into the
                // getBuildingItems branch.
                val currentBuilding = buildingUpgrade?.let {
                    resolveBuildingRecursive(it.id, upgradeList, globalBuildingsList)
                }

                val buildCostContainer: HabitatBuilding? = if (currentBuilding != null) {
                    // buildingUpgrade is non-null here because currentBuilding is only computed
                    // from it, so the !! cannot throw in this branch.
                    containerBuilderView?.buildCostFor(currentBuilding, buildingUpgrade!!, playerBuildings, habitat, gameModel, upgradeList)
                } else {
                    // Without a resolved next building, the view's item list is wrapped in a
                    // HabitatBuilding instead of a cost; a null view passes null in.
                    HabitatBuilding(containerBuilderView?.getBuildingItems(buildingUpgrade, playerBuildings.filterNotNull(), gameModel))
                }

                // A null result from getLevelAndStorage, or a null first value, throws inside map
                // and ends the Maybe with an error instead of a value.
                val levelAndStorage = PlayerBuildingUtils.getLevelAndStorage(playerBuildings, 12)!!
                val resourceAmount = levelAndStorage.first!!

                // The first found building goes in as currentBuilding and the resolved one as
                // nextBuilding; the full upgrade list is used only when the feature flag is on.
                UpdateBuildingData(
                    habitat,
                    buildingUpgrade,
                    if (globalBuildingUpgradeListEnabled) buildingsUpgradeList else upgradeList,
                    currentBuilding,
                    buildCostContainer,
                    resourceAmount
                )
            }
    }

    // Follows the prerequisite chain as long as the player already has an upgrade for the found building.
    private fun resolveBuildingRecursive(buildingId: Int,
                                         upgradeList: PlayerBuildingUpgradeList,
                                         buildingsByIdentifier: GlobalBuildingList): GlobalBuilding? {
        // Example: if the lookup for building 10 gives 11 and an upgrade with id 11 exists, the
        // search continues from 11. If 11 then gives 12 and no upgrade has id 12, 12 is returned.
        // A null lookup ends the chain with null.
        var currentPrerequisite = buildingsByIdentifier.findPrerequisite(buildingId)
        if (currentPrerequisite != null && upgradeList.containsId(currentPrerequisite.id)) {
            currentPrerequisite = resolveBuildingRecursive(currentPrerequisite.id, upgradeList, buildingsByIdentifier)
        }
        return currentPrerequisite
    }

    fun showUpgradeDialog(
        mSession: Session,
        mPlayer: Player2,
        mHabitat: OwnedHabitat,
        mGlobalBuildingsList: GlobalBuildingList,
        buildingUpgrade: PlayerBuildingUpgrade,
        successAction: ResultCallback<UpgradeType>,
        displayDialogAction: ResultCallback<SpeedUpData>
    ) {
        val playerGoldAmount = mPlayer.gold

        val buildingUpgradeList =
            mSession.database.getPlayerBuildingUpgrades(*mPlayer.playerBuildingUpgradeArray).attachBuildings(mGlobalBuildingsList)
        // Chooses between a finish and a speed-up dialog. Both branches price the action with
        // upgradeMaxLevel and key it by the upgrade's orderId and the habitat's id2.
        val isFinishable = buildingUpgrade.canBeUpgraded(buildingUpgradeList)
        val data = if (isFinishable) {
            val goldAmount = buildingUpgrade.upgradeMaxLevel
            val actionDictionary =
                ValueMapBuilder().setValue("finish", buildingUpgrade.orderId.toInt(), mHabitat.id2).describe()
            SpeedUpData(
                UpgradeType.FINISH, buildingUpgrade, playerGoldAmount, goldAmount,
                Action {
                    requestFinish(
                        goldAmount,
                        actionDictionary,
                        successAction
                    )
                }
            )
        } else {
            val goldAmount = buildingUpgrade.upgradeMaxLevel
            val actionDictionary =
                ValueMapBuilder().setValue("speedup", buildingUpgrade.orderId.toInt(), mHabitat.id2).describe()
            SpeedUpData(
                UpgradeType.SPEED_UP, buildingUpgrade, playerGoldAmount, goldAmount,
                Action {
                    requestSpeedUp(
                        goldAmount,
                        actionDictionary,
                        successAction
                    )
                }
            )
        }

        // The caller shows the dialog from this data; its action later sends the request with the
        // gold amount above.
        displayDialogAction.onResult(data)
    }

    private fun requestFinish(goldAmount: Int, actionDictionary: String, successAction: ResultCallback<UpgradeType>) {
        // Sends the gold amount with the action string; the response callback plays the success
        // sound and reports FINISH.
        requestSender.sendBuildingRequest(
            mRxNetHandlerFactory,
            goldAmount,
            actionDictionary,
            "single",
            { response -> onFinishSuccess(successAction, response) })
    }

    private fun onFinishSuccess(successAction: ResultCallback<UpgradeType>, response: BkServerResponse) {
        SoundManager.playSuccess()
        successAction.onResult(UpgradeType.FINISH)
    }

    private fun requestSpeedUp(goldAmount: Int, actionDictionary: String, successAction: ResultCallback<UpgradeType>) {
        // Same request as requestFinish, except that the response reports SPEED_UP.
        requestSender.sendBuildingRequest(
            mRxNetHandlerFactory,
            goldAmount,
            actionDictionary,
            "single",
            { response -> onSpeedUpSuccess(successAction, response) })
    }

    private fun onSpeedUpSuccess(successAction: ResultCallback<UpgradeType>, response: BkServerResponse) {
        SoundManager.playSuccess()
        successAction.onResult(UpgradeType.SPEED_UP)
    }

    fun startUpgrade(
        mGameModel: GameModel,
        mSession: Session,
        defaultValues: DefaultValues,
        mHabitat: OwnedHabitat,
        buildingUpgradeWithResult: AbstractUpgradableBuildingModelObject?,
        buildingBuilder: ContainerBuilderView?,
        successAction: Action
    ) {
        // A null building makes this method do nothing: no dialog and no request.
        buildingUpgradeWithResult?.let {
            val actionDictionary: String =
                ValueMapBuilder().setValue("start", buildingUpgradeWithResult.id, mHabitat.id2).describe()
            val requestAction = Action {
                requestStart(
                    actionDictionary,
                    buildingBuilder,
                    successAction
                )
            }

            // The number of upgrades attached to all global buildings decides whether the speed-up
            // dialog comes before the start.
            val showDialog = defaultValues.isPlayerBuildingUpgradeListEnabled(
                mSession.database.getPlayerBuildingUpgrades(*mSession.player.playerBuildingUpgradeArray)
                    .attachBuildings(mGameModel.globalBuildings)
                    .size()
            )

            if (showDialog) {
                val turnCost = buildingUpgradeWithResult.buildSpeedupCost
                // The dialog gets requestAction to run when the player starts; with a null view
                // nothing is shown and no request is sent.
                buildingBuilder?.showSpeedUpDialog(
                    mSession.player.gold,
                    turnCost,
                    defaultValues.featurePremiumPopupsNew,
                    requestAction
                )
            } else {
                // With no dialog, the start request goes out immediately.
                requestAction.call()
            }
        }
    }

    private fun requestStart(actionDictionary: String, buildingBuilder: ContainerBuilderView?, requestSuccess: Action) {
        // The first start request carries -1 as its gold amount; onStartResponse then decides
        // whether a second, paid request is needed.
        requestSender.sendBuildingRequest(mRxNetHandlerFactory, -1, actionDictionary, "single") { response ->
            onStartResponse(buildingBuilder, actionDictionary, requestSuccess, response)
        }
    }

    private fun onStartResponse(
        buildingBuilder: ContainerBuilderView?,
        actionDictionary: String,
        requestSuccess: Action,
        response: BkServerResponse
    ) {
        val requestInformation = response.requestInformation
        // When the response has requestInformation, the same action string is sent again with its
        // paymentAmount. Success is reported only after that second response.
        if (requestInformation != null) {
            val costPayment = requestInformation?.paymentAmount ?: -1
            requestSender.sendBuildingRequest(mRxNetHandlerFactory,
                costPayment,
                actionDictionary,
                "single",
                { r -> onStartSuccess(buildingBuilder, requestSuccess, r) })
        } else {
            // When there is no requestInformation, the success sound plays, the success message
            // is shown and the success action runs.
            SoundManager.playSuccess()
            buildingBuilder?.showMessage(StringIds.build_request_success)
            requestSuccess.call()
        }
    }

    private fun onStartSuccess(buildingBuilder: ContainerBuilderView?,
                               requestSuccess: Action,
                               response: BkServerResponse) {
        SoundManager.playSuccess()
        buildingBuilder?.showMessage(StringIds.build_request_success)
        // Runs on the second response without inspecting it.
        requestSuccess.call()
    }

    /**
     * Screen-side callbacks used to get build items and costs, show the speed-up dialog and post
     * messages; every call here goes through a nullable reference.
     */
    interface ContainerBuilderView {
        fun getBuildingItems(upgradeBuilding: GlobalBuilding?,
                             currentBuildings: List<PlayerBuilding>,
                             gameModel: GameModel): List<*>?

        fun buildCostFor(nextBuilding: GlobalBuilding,
                         currentBuilding: GlobalBuilding,
                         currentBuildings: List<PlayerBuilding?>,
                         habitat: OwnedHabitat,
                         gameModel: GameModel,
                         buildingUpgradeList: PlayerBuildingUpgradeList): HabitatBuilding? // none for a level without costs

        fun showSpeedUpDialog(playerGoldAmount: Int,
                              requiredGoldAmount: Int,
                              premium: Boolean,
                              startImmediatelyAction: Action)

        fun showMessage(msgResourceId: Int)
    }

    /**
     * Result of createUpdateObservable; the building property is only another name for
     * currentBuilding.
     */
    data class UpdateBuildingData(
        val habitat: OwnedHabitat,
        val currentBuilding: GlobalBuilding?,
        val allPlayerBuildingUpgradeList: PlayerBuildingUpgradeList,
        val nextBuilding: GlobalBuilding?,
        val buildCostContainer: HabitatBuilding?,
        val resourceAmount: Int
    ) {
        val building: GlobalBuilding?
            get() = currentBuilding
    }

    /**
     * Everything a finish or speed-up dialog needs; running action sends the matching request.
     */
    data class SpeedUpData(
        val type: UpgradeType,
        val buildingUpgrade: PlayerBuildingUpgrade,
        val playerGoldAmount: Int,
        val requiredGoldAmount: Int,
        val action: Action
    )

    /**
     * Passed to successAction to say which request completed.
     */
    enum class UpgradeType {
        FINISH, SPEED_UP
    }
}
