package com.dorrefen.bk.ui.game.alliance.countries.detail

import app.callback2.Action
import app.callback2.ResultCallback
import app.attack.BattleReportListener
import app.net.parse.RxNetHandlerFactory
import app.support.StringKeys
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.AbstractUpgradableBuildingModelObject
import com.dorrefen.bk.model.CountryBenefitUpgrade
import com.dorrefen.bk.model.CountryBenefitUpgradeList
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.Benefit
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.ui.game.castle.CastleActionController
import com.dorrefen.bk.ui.main.playerbuilding.BuildingLevelStore
import com.dorrefen.bk.ui.main.playerbuilding.ValueMapBuilder
import mvp.BuildingErrorListener

/**
 * Sends requests related to country benefit upgrades.
 *
 * @param successAction an action to be taken after a retry or failure
 */
class AllianceShopUpgradeInteractor(
    private val handlerFactory: RxNetHandlerFactory?,
    private val interactor: BattleReportListener,
    private val allianceId: Int,
    private var castleController: CastleActionController?,
    private var errorListener: BuildingErrorListener?,
    private val successAction: ResultCallback<Any?>
) {

    /**
     * Nulls out the controller and listeners.
     */
    fun clear() {
        // Responses still arriving after this reach the ?. calls on castleController and
        // errorListener, which then do nothing. A pending payment prompt or message is dropped.
        castleController = null
        errorListener = null
    }

    /**
     * Finishes all benefit upgrades, may deposit.
     *
     * @param benefitUpgradesIds the ids of the benefit upgrades to finish
     * @param buildingId the shop building id
     * @param depositAction an action to take if the depositing initiated
     */
    fun finishAll(benefitUpgradesIds: IntArray, buildingId: Int, depositAction: Action) {
        // finish_all uses setValues with the alliance id instead of BuildingKeyList flags. All ids
        // go in one request.
        val actionDictionary = ValueMapBuilder().setValues("finish", benefitUpgradesIds, allianceId).describe()!!
        sendAction("finish_all", actionDictionary, buildingId, depositAction)
    }

    /**
     * Speeds up or finishes a benefit upgrade, possibly depositing.
     *
     * @param countryBenefitUpgrade the upgrade to speed up or finish
     * @param countryBenefitUpgrades all started benefit upgrades
     * @param buildingId the shop building id
     * @param depositAction an action to take if the depositing initiated
     */
    fun upgradeBenefit(
        countryBenefitUpgrade: CountryBenefitUpgrade,
        countryBenefitUpgrades: CountryBenefitUpgradeList,
        buildingId: Int,
        depositAction: Action
    ) {
        val upgradeId = countryBenefitUpgrade.orderId
        // canFinish picks between finishing outright and speeding up. The chosen name is both the
        // flag key and the branch taken in sendAction.
        val upgradeAction: String = if (countryBenefitUpgrade.canBeUpgraded(countryBenefitUpgrades)) {
            "finish"
        } else {
            "speedup"
        }
        val actionDictionary = ValueMapBuilder(BuildingLevelStore())
            .setFlags(upgradeAction, arrayOf(upgradeId?.toInt()))
            .describe()!!
        sendAction(upgradeAction, actionDictionary, buildingId, depositAction)
    }

    /**
     * Upgrades a benefit if affordable, possibly depositing; otherwise shows a message.
     *
     * @param benefit the benefit to upgrade
     * @param countryBenefitUpgrades all started benefit upgrades
     * @param resources the available resources
     * @param buildingId the shop building id
     * @param depositAction an action to take if the depositing initiated
     */
    fun startNextBenefit(
        benefit: Benefit,
        countryBenefitUpgrades: CountryBenefitUpgradeList,
        resources: HabitatResourceMap,
        buildingId: Int,
        depositAction: Action
    ) {
        val nextBenefit = benefit.getUpgradedBenefit(countryBenefitUpgrades)
        // A failed affordability check and a missing next level both show the same message and
        // send no request.
        if (!benefit.canAfford(countryBenefitUpgrades, resources) || nextBenefit == null) {
            castleController?.showMessage(StringKeys.benefitUpgradeUnavailable)
            return
        }
        startBenefit(nextBenefit, buildingId, depositAction)
    }

    /**
     * Starts a benefit, possibly depositing.
     *
     * @param nextBenefit an upgraded benefit
     * @param buildingId the shop building id
     * @param depositAction an action to take if the depositing initiated
     */
    fun startBenefit(
        nextBenefit: AbstractUpgradableBuildingModelObject,
        buildingId: Int,
        depositAction: Action
    ) {
        // The flag holds the upgraded benefit's id, not the id of the benefit currently owned.
        val actionDictionary = ValueMapBuilder(BuildingLevelStore())
            .setFlags("start", arrayOf(nextBenefit.id))
            .describe()!!
        sendAction("start", actionDictionary, buildingId, depositAction)
    }

    /**
     * Sends a request with all the parameters.
     *
     * @param paymentAmount the confirmed payment amount, or -1 for the first attempt
     * @param actionDictionary a string describing the action
     * @param callback called upon success
     */
    private fun sendRequest(paymentAmount: Int, actionDictionary: String, callback: ResultCallback<Any?>) {
        // Every request, first or retried, shares errorCallback. That callback also calls
        // successAction, so the caller is notified on failure as well as on success.
        interactor.onSpy(handlerFactory, paymentAmount, allianceId, actionDictionary, callback, errorCallback)
    }

    /**
     * Sends the action; if the server asks for a payment, lets the controller confirm it
     * and then resends the action with the payment amount.
     *
     * @param upgradeAction the name of the action
     * @param actionDictionary the parameters of the action
     * @param buildingId the shop building id
     * @param depositAction an action to take if the depositing initiated
     */
    private fun sendAction(
        upgradeAction: String,
        actionDictionary: String,
        buildingId: Int,
        depositAction: Action
    ) {
        // The first attempt always sends -1 as the payment amount. A response carrying
        // requestInformation means the server asks for a payment to be confirmed, so the
        // controller gets a retry that resends the same dictionary with the server's amount.
        sendRequest(-1, actionDictionary, ResultCallback { result ->
            val response = result as BkServerResponse
            val requestInformation = response.requestInformation
            if (requestInformation != null) {
                val paymentAmount = requestInformation.paymentAmount
                // The retry reports straight to successAction rather than to this callback, so a
                // response to the paid request is never routed back to the controller for a second
                // confirmation.
                val retryAction = Action { sendRequest(paymentAmount, actionDictionary, successAction) }
                // Only the four names built in this class reach here. Any other name throws, so a
                // new action name needs a branch here as well.
                when (upgradeAction) {
                    "speedup" -> castleController?.showTreasuryDepositPrompt(buildingId, paymentAmount, retryAction, depositAction)
                    "finish" -> castleController?.showTreasuryDepositPrompt(buildingId, paymentAmount, retryAction, depositAction)
                    "start" -> castleController?.showTreasuryDepositPrompt(buildingId, paymentAmount, retryAction, depositAction)
                    "finish_all" -> castleController?.showTreasuryDepositPrompt(buildingId, paymentAmount, retryAction, depositAction)
                    else -> throw DumbDeveloperException("Unexpected upgradeAction = " + upgradeAction)
                }
            } else {
                // No payment was requested, so the action went through on the first attempt.
                successAction.onResult(null)
            }
        })
    }

    /**
     * Forwards a failed request to the error listener and notifies the success action.
     */
    private val errorCallback = ResultCallback<Any?> { resultE ->
        if (errorListener != null) {
            val result = resultE as Throwable
            errorListener!!.onError(result)
        }
        // successAction runs even when errorListener is null, so the caller is still notified
        // after clear().
        successAction.onResult(null)
    }
}
