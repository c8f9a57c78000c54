package debug.broadcasts

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import app.callback2.Action
import app.log.Logger
import com.dorrefen.bk.model.GameSession
import com.dorrefen.bk.ui.main.BkBaseActivity

class ForceSessionUpdateBroadcastItem : DebugBroadcastItem() {
    override val action: String
        get() = "forceSessionUpdate"

    companion object {
    }

    private var resumedActivity: BkBaseActivity? = null

    /**
     * Needs a resumed BkBaseActivity because the request goes through that activity's request
     * handler; with none, only a warning is logged.
     */
    override fun handleBroadcast(bkContext: app.support.GameSession?, intent: Intent?) {
        val activity = resumedActivity
        if (activity == null) {
            Logger.tag("ForceSessionUpdateBroadcastItem")
                .warn("There is no resumed BkBaseActivity. Please open the game")
            return
        }
        // With no request handler the broadcast is dropped silently.
        val requestHandler = activity.getRequestHelper() ?: return

        GameSession.sendRequestWithoutData(
            bkContext?.session,
            requestHandler,
            Action { onSessionUpdated() },
        )
    }

    /**
     * Besides the receiver, tracks the latest resumed BkBaseActivity through application lifecycle
     * callbacks.
     */
    override fun register(bkContext: app.support.GameSession) {
        super.register(bkContext)
        bkContext.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {

            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {
                // Screens that are no BkBaseActivity are ignored, so the last resumed BkBaseActivity stays
                // stored.
                if (activity is BkBaseActivity) {
                    setResumedActivity(activity)
                }
            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, savedInstanceState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                // Only the stored activity clears the reference when it is destroyed.
                if (activity === resumedActivity) {
                    setResumedActivity(null)
                }
            }

        })
    }

    private fun setResumedActivity(activity: BkBaseActivity?) {
        resumedActivity = activity
    }

    // Nothing to do once the request has finished
    private fun onSessionUpdated() {
    }
}
