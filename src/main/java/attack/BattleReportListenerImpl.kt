package attack

import app.attack.BattleReportListener
import app.callback2.Action
import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.net.NetworkApi
import com.dorrefen.bk.ui.game.castle.RxRequestHelper

/**
 * Sends the country requests of the country screens through the factory's request handler. A
 * payment amount of -1 is the first, unpaid attempt; the response may ask for a paid retry.
 * Without a factory or handler nothing is sent.
 */
class BattleReportListenerImpl : BattleReportListener {

    private val requestHelper = RxRequestHelper()

    /** Country upgrade action (the finish/speedup dictionary) for the country. */
    override fun onSupport(viewContext: RxNetHandlerFactory?, paymentAmount: Int, countryId: Int, actionDictionary: String?,
                           onResponse: ResultCallback<*>?, onError: ResultCallback<*>?) {
        requestHelper.onNetworkRequest(viewContext, NetworkApi.batchExtendCountry(paymentAmount, countryId, actionDictionary), onResponse, onError)
    }

    /** Nothing sends this request. */
    override fun onReinforce(viewContext: RxNetHandlerFactory?, allianceName: String?, allianceId: Int, habitatId: Int,
                             habitatName: String?, onResponse: ResultCallback<*>?, onError: ResultCallback<*>?) {
    }

    /** Nothing sends this request. */
    override fun onScout(viewContext: RxNetHandlerFactory?, allianceId: Int, habitatId: Int, openFragment: Action?,
                         onResponse: ResultCallback<*>?) {
    }

    /** Benefit upgrade action (the start/finish dictionary) for the country. */
    override fun onSpy(viewContext: RxNetHandlerFactory?, paymentAmount: Int, countryId: Int, actionDictionary: String?,
                       onResponse: ResultCallback<*>?, onError: ResultCallback<*>?) {
        requestHelper.onNetworkRequest(viewContext, NetworkApi.batchCountryBenefitUpgrade(paymentAmount, countryId, actionDictionary), onResponse, onError)
    }

    /** Nothing sends this request. */
    override fun onAttack(viewContext: RxNetHandlerFactory?, allianceName: String?, allianceId: Int, habitatId: Int,
                          openFragment: Action?, onResponse: ResultCallback<*>?) {
    }

    /** Adds a country to the country. */
    override fun onRetreat(viewContext: RxNetHandlerFactory?, paymentAmount: Int, countryId: Int, addedCountryId: Int,
                           onResponse: ResultCallback<*>?, onError: ResultCallback<*>?) {
        requestHelper.onNetworkRequest(viewContext, NetworkApi.mergeCountries(paymentAmount, countryId, addedCountryId), onResponse, onError)
    }

    /** Renames the country; onDone runs once the server took the name. */
    override fun onRecall(viewContext: RxNetHandlerFactory?, name: String?, countryNumber: Int, onDone: Action?) {
        requestHelper.onNetworkRequest(viewContext, NetworkApi.changeCountryName(name, countryNumber),
            ResultCallback<Any?> { onDone?.call() }, null)
    }
}
