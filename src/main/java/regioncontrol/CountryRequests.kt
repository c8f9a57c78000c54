package regioncontrol

import app.callback2.Action
import app.callback2.ResultCallback
import app.net.parse.RxNetHandlerFactory

/**
 * The server requests of a country: founding its capital, adding a region and finishing or
 * speeding up a country creation order.
 */
interface CountryRequests {

    fun createCapital(factory: RxNetHandlerFactory?, regionId: Int, paymentAmount: Int, onDone: Action, onError: ResultCallback<Any?>)

    fun addRegion(factory: RxNetHandlerFactory?, name: String, regionInfoId: Int, centerId: Int, onDone: Action, onError: ResultCallback<Any?>)

    /** actionType is "finish" or "speedup"; a payment amount of -1 asks the server for the price. */
    fun performUpgradeAction(factory: RxNetHandlerFactory?, actionType: String, paymentAmount: Int, regionInfoId: Int, orderId: String,
                             onResponse: ResultCallback<Any?>, onError: ResultCallback<Any?>)
}
