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

    /** verb is the order's action type, "finish" or "speedup". */
    fun performUpgradeAction(factory: RxNetHandlerFactory?, name: String, orderId: Int, regionInfoId: Int, verb: String,
                             onResponse: ResultCallback<Any?>, onError: ResultCallback<Any?>)
}
