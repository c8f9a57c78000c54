/*
 * Implements Tracker but acts only when an event is tracked and when the host is destroyed; the
 * other lifecycle and profile callbacks do nothing. Each purchase-funnel event is sent through a
 * new request handler taken from the activity. Those handlers are kept so that onDestroy can
 * destroy them.
 */
package analytics

import host.ActivityHost
import android.app.Application
import com.dorrefen.bk.net.ServerRequestHandler
import com.dorrefen.bk.net.ServerRequestManager
import com.dorrefen.bk.ui.main.BkBaseActivity
import app.log.Logger
import tracking.ActivityInfo
import tracking.AnalyticsEvent
import tracking.Tracker
import tracking.UserProfile

/**
 * Analytics tracker that delivers purchase events to the backend.
 */
class PurchaseAnalyticsTracker : Tracker {
    /**
     * Grows by one for each sent event and is emptied only in onDestroy.
     */
    private val pendingRequests: MutableList<ServerRequestHandler> = ArrayList()
    override fun onCreate(activityHost: ActivityHost) {}

    override fun onDestroy(activityHost: ActivityHost) {
        //cancel pending requests if any
        for (request in pendingRequests) {
            request.destroy()
        }
        pendingRequests.clear()
    }

    override fun trackEvent(rxAppCompatActivity: ActivityHost?, customEvent: AnalyticsEvent) {
        // The set hands every tracker the counted events too; only purchase-funnel events (type 0-2) are sent.
        if (customEvent.type < 0 || customEvent.type > 2) return
        if (rxAppCompatActivity is BkBaseActivity) {
            // A new ServerRequestManager is built for each event, and when
            // getRequestHandler(false) yields null the event is dropped without logging.
            val serverRequestHandler = ServerRequestManager(rxAppCompatActivity).getRequestHandler(false)
            if (serverRequestHandler != null) {
                val analyticsSender =
                    PurchaseAnalyticsSender.create(customEvent)
                analyticsSender.send(serverRequestHandler)
                // The handler is added after send starts, so it can still be destroyed while the
                // request or its retry is in flight.
                pendingRequests.add(serverRequestHandler)
            }
        } else {
            // Events from any other host, including a null one, are not sent.
            Logger.forTag("PurchaseAnalyticsTracker").debug(
                "You could deliver analytics only when activity is instance of CommonActivity"
            )
        }
    }

    override fun setUserProfile(userProfile: UserProfile) {}
    override fun trackActivity(activityInfo: ActivityInfo) {}
    override fun setProperties(properties: Map<String, String>) {}
    override fun initialize(application: Application) {}
    override fun onStart(activityHost: ActivityHost) {}
    override fun onResume(activityHost: ActivityHost) {}
    override fun onPause(activityHost: ActivityHost) {}
    override fun onStop(activityHost: ActivityHost) {}
}
