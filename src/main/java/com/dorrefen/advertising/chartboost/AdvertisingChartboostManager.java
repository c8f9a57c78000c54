/*
 * Forwards the host activity's lifecycle to the Chartboost SDK and shows its "More games" page,
 * guarded by a small state machine held in status. create moves NONE to CREATED, start moves
 * CREATED to STARTED, resume moves STARTED to RESUMED, stop moves STARTED or RESUMED back to
 * CREATED, and destroy moves CREATED to NONE. A call made in any other state does nothing. Game
 * events, purchases and tracking settings are accepted but ignored.
 */
package com.dorrefen.advertising.chartboost;

import com.dorrefen.bk.R;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.dorrefen.advertising.core.AdvertisingListener;
import tracking.AnalyticsEvent;
import host.ActivityHost;
import com.dorrefen.tracking.Purchase;
import com.dorrefen.tracking.TrackingListener;

import java.util.Map;

public class AdvertisingChartboostManager implements AdvertisingListener, TrackingListener {
    public enum Status {
        NONE,
        CREATED,
        STARTED,
        RESUMED
    }

    /**
     * Every lifecycle method checks this first, so repeated or out-of-order calls from several
     * activities reach the SDK only once per transition.
     */
    protected Status status = Status.NONE;

    // ----------------------------------------------
    // Game Events
    // ----------------------------------------------

    @Override
    public void onGameEvent(AnalyticsEvent gameEvent) {
        // not used
    }

    @Override
    public void onPurchase(Purchase purchase) {
        // not used
    }

    // ----------------------------------------------
    // Advertising Listener
    // ----------------------------------------------

    @Override
    public void create(ActivityHost host) {

        // started by first Activity only
        if (Status.NONE.equals(status)) {

            // get params
            String appId = host.getString(R.string.chartboost_app_id);
            String appSignature = host.getString(R.string.chartboost_app_signature);
            Activity activity = host.getActivity();

            // start
            Chartboost.startWithAppId(activity, appId, appSignature);

            // notify session created
            Chartboost.onCreate(activity);

            status = Status.CREATED;
        }
    }

    @Override
    public void start(ActivityHost host) {

        // Start follows stop as well as create, so each return to the foreground caches the "More
        // games" page again.
        if (Status.CREATED.equals(status)) {

            //notify session started and pre-cache more apps
            Chartboost.onStart(host.getActivity());
            Chartboost.cacheMoreApps("More games");

            status = Status.STARTED;
        }
    }

    @Override
    public void resume(ActivityHost host) {

        // There is no pause path back to STARTED, so stop below also accepts RESUMED.
        if (Status.STARTED.equals(status))

        {
            Chartboost.onResume(host.getActivity());
            status = Status.RESUMED;
        }
    }

    @Override
    public void stop(ActivityHost host) {

        // Stop acts from STARTED or RESUMED and returns the session to CREATED.
        if (Status.STARTED.equals(status) || Status.RESUMED.equals(status)) {
            Chartboost.onStop(host.getActivity());
            status = Status.CREATED;
        }
    }

    @Override
    public void destroy(ActivityHost host) {

        // Destroy acts only after stop has returned the session to CREATED; a destroy while
        // STARTED or RESUMED leaves both the state and the SDK untouched.
        if (Status.CREATED.equals(status)) {
            Chartboost.onDestroy(host.getActivity());
            status = Status.NONE;
        }
    }

    @Override
    public void show(String location) {

        // Showing needs a resumed session, and only the "More games" location is handled; any
        // other name is ignored, and a null location throws at compareTo.
        if (Status.RESUMED.equals(status)) {

            if (location.compareTo("More games") == 0) {
                Chartboost.showMoreApps(location);
            }
        }
    }

    // ----------------------------------------------
    // Interface TrackingListener
    // ----------------------------------------------

    @Override
    public boolean isEnabled() {
        // Fixed at true; setEnabled has no effect on it.
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // not used
    }

    @Override
    public void setExtras(Map<String, Object> extras) {
        // not  used
    }
}
