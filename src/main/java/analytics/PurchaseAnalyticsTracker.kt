package analytics

import host.ActivityHost
import android.app.Application
import com.dorrefen.bk.net.ServerRequestHandler
import com.dorrefen.bk.net.ServerRequestManager
import com.dorrefen.bk.ui.main.BkBaseActivity
import lifecycle.LifecycleHost
import app.log.Logger
import tracking.AnalyticsEvent
import tracking.AnalyticsEventData
import tracking.AnalyticsTracker
import tracking.Purchase

/**
 * Analytics tracker that delivers purchase events to the backend.
 */
class PurchaseAnalyticsTracker : AnalyticsTracker {
    /**
     * Holds every handler used for a send so onDetach can destroy them; entries are never removed
     * on completion, only on detach.
     */
    private val pendingRequests: MutableList<ServerRequestHandler> = ArrayList()
    override fun onAttach(activity: LifecycleHost?) {}

    /**
     * Destroys all handlers from this tracker, whichever activity created them, then empties the
     * list so none is destroyed twice.
     */
    override fun onDetach(activity: LifecycleHost?) {
        //cancel pending requests if any
        for (request in pendingRequests) {
            request.destroy()
        }
        pendingRequests.clear()
    }

    override fun track(rxAppCompatActivity: ActivityHost, customEvent: AnalyticsEvent) {
        // Only a BkBaseActivity can give a ServerRequestManager; other hosts are logged and the
        // event is dropped.
        if (rxAppCompatActivity is BkBaseActivity) {
            // createHandler may return null, in which case the event is dropped without a log.
            val serverRequestHandler = ServerRequestManager(rxAppCompatActivity).getRequestHandler(false)
            if (serverRequestHandler != null) {
                val analyticsSender =
                    PurchaseAnalyticsSender.create(customEvent)
                analyticsSender.send(serverRequestHandler)
                // The handler is stored after send starts, so a detach before this line would not
                // cancel it.
                pendingRequests.add(serverRequestHandler)
            }
        } else {
            Logger.forTag("PurchaseAnalyticsTracker").debug(
                "You could deliver analytics only when activity is instance of CommonActivity"
            )
        }
    }

    override fun onPurchase(purchase: Purchase) {}
    override fun onEvent(event: AnalyticsEventData) {}
    override fun onConfig(data: Map<*, *>?) {}
    override fun onInit(application: Application) {}
    override fun onStart(activity: LifecycleHost?) {}
    override fun onResume(activity: LifecycleHost?) {}
    override fun onPause(activity: LifecycleHost?) {}
    override fun onStop(activity: LifecycleHost?) {}
}
