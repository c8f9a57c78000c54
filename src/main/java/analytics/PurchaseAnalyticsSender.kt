/*
 * Turns one AnalyticsEvent into a purchase-flow network action and sends it through a
 * ServerRequestHandler. send maps the event with ActionMapper, then executes the action with an
 * error callback that leads to onDeliveryError. That method resends the same action once, this
 * time with a callback that only logs. The mapping throws for event types other than 0, 1 and 2,
 * so callers must filter events before calling send.
 */
package analytics

import app.callback2.ResultCallback
import com.dorrefen.bk.net.NetworkAction
import com.dorrefen.bk.net.NetworkApi
import com.dorrefen.bk.net.ServerRequestHandler
import app.log.Logger
import tracking.AnalyticsEvent

/**
 * Sends analytics data to backend
 */
class PurchaseAnalyticsSender private constructor(private val event: AnalyticsEvent) {

    // A failed delivery is sent once more; a second failure is only logged.
    private fun onDeliveryError(
        netHandler: ServerRequestHandler,
        networkAction: NetworkAction,
        e: Throwable
    ) {
        // The error e from the first attempt is not used; only the second attempt's error is
        // logged.
        execute(netHandler, networkAction) { error -> logDeliveryError(networkAction, error) }
    }

    fun send(netHandler: ServerRequestHandler) {
        val networkAction = ActionMapper.toNetworkAction(event)
        execute(netHandler, networkAction) { e ->
            onDeliveryError(
                netHandler,
                networkAction,
                e
            )
        }
    }

    private fun logDeliveryError(networkAction: NetworkAction, e: Throwable) {
        Logger.forTag("BkEventDispatcher").error(e, "Can not deliver analytics data $networkAction")
    }

    private fun execute(
        netHandler: ServerRequestHandler,
        networkAction: NetworkAction,
        callback: ResultCallback<Throwable>
    ) {
        netHandler.requestWithCallbacks(networkAction, null, callback)
    }


    private abstract class ActionMapper {
        /**
         * Creates [NetworkAction] of required type depending on the event type.
         */
        companion object Factory {
            fun toNetworkAction(customEvent: AnalyticsEvent): NetworkAction {
                // Example: type 1 maps to "click", while type 3 throws before any request is made.
                val purchaseStage: String = when (customEvent.type) {
                    0 -> "impression"
                    1 -> "click"
                    2 -> "completed-purchase"
                    else -> throw IllegalStateException("Unknown event type $customEvent")
                }
                // An attribute missing from the event is passed as null, and a present value that
                // is not a String fails the cast.
                return NetworkApi.trackPurchaseFlowEvent(
                    purchaseStage,
                    customEvent.attributes["identifier"] as String?,
                    customEvent.attributes["context"] as String?,
                    customEvent.attributes["package_id"] as String?
                )
            }
        }
    }

    companion object {
        fun create(customEvent: AnalyticsEvent): PurchaseAnalyticsSender {
            return PurchaseAnalyticsSender(customEvent)
        }
    }
}
