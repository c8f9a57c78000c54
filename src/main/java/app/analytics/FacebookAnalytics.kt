/*
 * Forwards analytics calls to the Facebook SDK's AppEventsLogger. initialize turns on SDK debug
 * output for app events and creates the logger. After that, plain events, custom events with
 * converted attributes and purchases are logged through it. The session, pause, resume, flush,
 * reset and user-property callbacks do nothing here.
 */
package app.analytics

import android.app.Application
import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger
import host.ActivityHost
import app.mapping.ParamMapper
import app.session.AnalyticsSession
import tracking.AnalyticsEvent
import app.tracking.AnalyticsTracker
import app.tracking.NamedEvent
import tracking.PurchaseEvent

@Suppress("DEPRECATION")
class FacebookAnalytics : AnalyticsTracker {
    /**
     * Stays null until initialize runs. Every logging method uses a safe call, so events sent
     * before initialize are dropped without throwing.
     */
    private var logger: AppEventsLogger? = null

    override fun initialize(application: Application) {
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        logger = AppEventsLogger.newLogger(application.applicationContext)
    }

    override fun onSessionStarted(session: AnalyticsSession?) {
    }

    override fun onSessionEnded(session: AnalyticsSession?) {
    }

    override fun onPause(session: AnalyticsSession?) {
    }

    override fun onUserProperties(properties: Map<*, *>?) {
    }

    override fun logEvent(event: NamedEvent) {
        logger?.logEvent(event.name)
    }

    override fun logCustomEvent(commonActivity: ActivityHost, customEvent: AnalyticsEvent) {
        // Attributes are converted by ParamMapper.convert into the parameter form the SDK accepts.
        logger?.logEvent(customEvent.name, ParamMapper.convert(customEvent.attributes))
    }

    override fun logPurchase(purchase: PurchaseEvent) {
        // The capacity of 4 matches the four fields put below. Price and currency go to the SDK as
        // the purchase amount and currency, and the rest go as parameters.
        val params = Bundle(4)
        params.putString("id", purchase.id)
        params.putString("dataSignature", purchase.dataSignature)
        params.putString("orderId", purchase.orderId)
        params.putString("trackingEventName", purchase.trackingEventName)
        logger?.logPurchase(purchase.price, purchase.currency, params)
    }

    override fun onResume(session: AnalyticsSession?) {
    }

    override fun onFlush(session: AnalyticsSession?) {
    }

    override fun onReset(session: AnalyticsSession?) {
    }
}
