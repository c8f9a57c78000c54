/*
 * Turns each country call into one NetworkApi action and hands it, with the factory, to a single
 * RxRequestHelper shared by all three methods.
 */
package regioncontrol

import app.callback2.Action
import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory
import com.dorrefen.bk.net.NetworkApi
import com.dorrefen.bk.ui.game.castle.RxRequestHelper

/**
 * Sends the country requests through the factory's request handler; a missing factory or handler
 * drops the request.
 */
class CountryRequestsImpl : CountryRequests {

    private val requestHelper = RxRequestHelper()

    override fun createCapital(factory: RxNetHandlerFactory?, regionId: Int, paymentAmount: Int, onDone: Action, onError: ResultCallback<Any?>) {
        // The wrapper drops the response so onDone is called with no argument; errors go to
        // onError as given.
        requestHelper.onNetworkRequest(factory, NetworkApi.createCapital(regionId, paymentAmount),
            ResultCallback<Any?> { onDone.call() }, onError)
    }

    override fun addRegion(factory: RxNetHandlerFactory?, name: String, regionInfoId: Int, centerId: Int, onDone: Action, onError: ResultCallback<Any?>) {
        // createCountry takes centerId before regionInfoId, the reverse of this method's parameter
        // order.
        requestHelper.onNetworkRequest(factory, NetworkApi.createCountry(name, centerId, regionInfoId),
            ResultCallback<Any?> { onDone.call() }, onError)
    }

    override fun performUpgradeAction(factory: RxNetHandlerFactory?, actionType: String, paymentAmount: Int, regionInfoId: Int, orderId: String,
                                      onResponse: ResultCallback<Any?>, onError: ResultCallback<Any?>) {
        // Unlike the other two, the response reaches onResponse unchanged, and actionType and
        // paymentAmount are passed through as given.
        requestHelper.onNetworkRequest(factory, NetworkApi.speedupCountryCreationOrder(actionType, paymentAmount, regionInfoId, orderId),
            onResponse, onError)
    }
}
