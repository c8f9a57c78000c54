package com.dorrefen.bk.ui.game.alliance.countries.detail

import app.callback2.Action
import app.callback2.ResultCallback
import app.attack.BattleReportListener
import app.attack.CountryBenefitHelper
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.CountryUpgrade
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.model.server.GameOrder
import com.dorrefen.bk.ui.game.alliance.countries.models.RegionCountry
import com.dorrefen.bk.ui.main.playerbuilding.BuildingLevelStore
import com.dorrefen.bk.ui.main.playerbuilding.ValueMapBuilder
import regions.RegionViewModel

/**
 * Sends various requests related to country list upgrades.
 *
 * @param country the country
 * @param overview the counterpart view, may be nulled out
 * @param successAction an action to be taken after a retry or failure
 */
class CountryUpgradeInteractor(
    private val handlerFactory: RxNetHandlerFactory?,
    private val interactor: BattleReportListener,
    country: RegionCountry?,
    private var overview: CountryOverviewView?,
    private val successAction: ResultCallback<Any?>
) {
    /**
     * Without a country, -1 is sent as the country id and an empty name is shown in dialogs.
     */
    private val countryId: Int = country?.countryNumber ?: -1
    private val countryName: String = country?.name ?: ""

    /**
     * Clears the overview object.
     */
    fun clear() {
        overview = null
    }

    /**
     * Creates the request for starting a new level if the order is affordable
     * and lets the overview confirm it before sending.
     *
     * @param regionClientModel the benefit to acquire
     * @param allianceResourceList the resources that the user has
     * @param order the current country upgrade game order
     * @param buildingId the shop building id
     * @param depositAction the action to run if depositing of resources is involved
     */
    fun requestStart(
        regionClientModel: RegionViewModel,
        allianceResourceList: HabitatResourceMap,
        order: GameOrder?,
        buildingId: Int,
        depositAction: Action
    ) {
        // An unaffordable order returns silently, with no message and no request.
        if (!CountryBenefitHelper.canAffordOrder(order, allianceResourceList)) {
            return
        }
        val actionDictionary = ValueMapBuilder(BuildingLevelStore())
            .setFlags("start", arrayOf(regionClientModel.id))
            .describe()
        // The dictionary is built now but sent only when the overview's dialog confirms. If the
        // overview was cleared, nothing is shown or sent.
        val action = Action { sendAction("start", actionDictionary!!, buildingId, depositAction) }
        overview?.showNameDialog(
            countryName,
            regionClientModel.regionName ?: "",
            action
        )
    }

    /**
     * Lets the overview confirm adding a country, then sends the request.
     *
     * @param addedCountry the country to add
     * @param buildingId the shop building id
     * @param depositAction the action to run if depositing of resources is involved
     */
    fun addCountry(addedCountry: RegionCountry, buildingId: Int, depositAction: Action) {
        val action = Action {
            // Adding a country goes through onRetreat instead of sendAction, again with -1 on the
            // first attempt. The ids passed are this country and the added one, in that order.
            interactor.onRetreat(handlerFactory, -1, countryId, addedCountry.countryNumber, object:ResultCallback<Any?> {
                override fun onResult(result: Any?) {
                    val response = result as BkServerResponse
                    val requestInformation = response.requestInformation
                    if (requestInformation != null) {
                        val paymentAmount = requestInformation.paymentAmount
                        // The paid retry reports to successAction directly, so its response is not
                        // checked for another payment request.
                        val depositCallback = Action {
                            interactor.onRetreat(
                                handlerFactory,
                                paymentAmount,
                                countryId,
                                addedCountry.countryNumber,
                                successAction, errorCallback
                            )
                        }
                        // If the overview was cleared before the response, the prompt is skipped.
                        // Neither successAction nor errorCallback runs for this attempt.
                        overview?.castleListener?.showTreasuryDepositPrompt(
                            buildingId, paymentAmount,
                            depositCallback, depositAction
                        )
                    } else {
                        // No payment was needed, so the country was added on the first attempt.
                        successAction.onResult(null)
                    }
                }
            }, errorCallback)
        }
        overview?.showInput(countryName, addedCountry.name, action)
    }

    /**
     * Finishes all given upgrades of the country.
     *
     * @param countryUpgradesIds the country upgrades to finish
     * @param buildingId the shop building id
     * @param depositAction the action to run if depositing of resources is involved
     */
    fun finishAll(countryUpgradesIds: IntArray, buildingId: Int, depositAction: Action) {
        // All ids are finished in one request keyed by country id, unlike single upgrades, which
        // use BuildingKeyList flags.
        val actionDictionary = ValueMapBuilder().setValues("finish", countryUpgradesIds, countryId).describe()!!
        sendAction("finish_all", actionDictionary, buildingId, depositAction)
    }

    /**
     * Upgrades a single country upgrade.
     *
     * @param countryUpgrade the upgrade to speedup or finish
     * @param buildingId the shop building id
     * @param depositAction the action to run if depositing of resources is involved
     */
    fun upgradeCountry(countryUpgrade: CountryUpgrade, buildingId: Int, depositAction: Action) {
        val upgradeId = countryUpgrade.orderId
        // The action name chosen here is both the flag key and the branch that picks the
        // controller method on a payment request.
        val upgradeAction: String = if (countryUpgrade.isMaxed()) "finish" else "speedup"
        val actionDictionary = ValueMapBuilder(BuildingLevelStore()).setFlags(upgradeAction, arrayOf(upgradeId?.toInt())).describe()!!
        sendAction(upgradeAction, actionDictionary, buildingId, depositAction)
    }

    /**
     * Sends an upgrade request.
     *
     * @param paymentAmount the confirmed payment amount, or -1 for the first attempt
     * @param actionDictionary dictionary describing the action
     * @param callback the action to perform when request completes
     */
    private fun sendRequest(paymentAmount: Int, actionDictionary: String, callback: ResultCallback<Any?>) {
        // First attempts and paid retries share errorCallback, so any failure notifies the
        // overview and then successAction.
        interactor.onSupport(handlerFactory, paymentAmount, countryId, actionDictionary, callback, errorCallback)
    }

    /**
     * Performs actions related to Country.
     *
     * @param upgradeAction a certain action
     * @param actionDictionary a string describing the action
     * @param buildingId the shop building id
     * @param depositAction the action to run if depositing of resources is involved
     */
    private fun sendAction(upgradeAction: String, actionDictionary: String, buildingId: Int, depositAction: Action) {
        sendRequest(-1, actionDictionary, object: ResultCallback<Any?> {
            override fun onResult(result: Any?) {
                val response = result as BkServerResponse
                val requestInformation = response.requestInformation
                if (requestInformation != null) {
                    val paymentAmount = requestInformation.paymentAmount
                    val retryAction = Action { sendRequest(paymentAmount, actionDictionary, successAction) }
                    // The controller is read when the response arrives, not when the request was
                    // sent. After clear() it is null and the payment prompt is dropped.
                    val actionController = overview?.castleListener
                    // Only the four names built in this class reach here. Any other name throws.
                    when (upgradeAction) {
                        "speedup" -> actionController?.showTreasuryDepositPrompt(buildingId, paymentAmount, retryAction, depositAction)
                        "finish" -> actionController?.showTreasuryDepositPrompt(buildingId, paymentAmount, retryAction, depositAction)
                        "start" -> actionController?.showTreasuryDepositPrompt(buildingId, paymentAmount, retryAction, depositAction)
                        "finish_all" -> actionController?.showTreasuryDepositPrompt(buildingId, paymentAmount, retryAction, depositAction)
                        else -> throw DumbDeveloperException("Unexpected upgradeAction = " + upgradeAction)
                    }
                } else {
                    // No payment was requested, so the action completed on the first attempt.
                    successAction.onResult(null)
                }
            }
        })
    }

    /**
     * Forwards a failed request to the overview and notifies the success action.
     */
    private val errorCallback = ResultCallback<Any?> { resultE ->
        overview?.onError(resultE as Throwable)
        // Runs whether or not the overview is still set, so the caller is always notified of a
        // failure.
        successAction.onResult(null)
    }
}
