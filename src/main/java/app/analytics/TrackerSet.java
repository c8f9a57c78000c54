/*
 * Fans each Tracker call out to every registered tracker, so callers hold one Tracker that stands
 * for all of them. Trackers live in a HashSet: an equal tracker is kept only once, and the order
 * in which trackers are called is not fixed. onCreate alone is guarded. A tracker whose hash code
 * is already recorded is skipped with a warning, while every other callback reaches each tracker
 * on every call.
 */
package app.analytics;

import android.app.Application;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;


import tracking.ActivityInfo;
import tracking.AnalyticsEvent;
import tracking.PurchaseEvent;
import tracking.Tracker;
import tracking.UserProfile;

import host.ActivityHost;

import app.log.Logger;

public class TrackerSet implements Tracker {
    private final Set<Tracker> trackers = new HashSet<>();
    // hash codes of trackers whose onCreate already ran
    private final Set<Integer> initializedTrackerHashes = new HashSet<>();

    /**
     * A tracker added after onCreate has run is created only by a later onCreate call, but the
     * other callbacks reach it at once.
     */
    public void addTracker(Tracker tracker) {
        trackers.add(tracker);
    }

    @Override
    public void onStop(ActivityHost activityHost) {
        for (Tracker tracker : trackers) {
            tracker.onStop(activityHost);
        }
    }

    @Override
    public void onCreate(ActivityHost activityHost) {
        for (Tracker tracker : trackers) {
            int hash = tracker.hashCode();
            // A recorded hash is never removed, not even by onDestroy. Calling onCreate again, for
            // example for another activity host, therefore does not recreate any tracker already
            // built.
            if (!initializedTrackerHashes.contains(hash)) {
                initializedTrackerHashes.add(hash);
                tracker.onCreate(activityHost);
                Logger.tag("Trackers").info("Built tracker " + tracker);
            } else {
                Logger.tag("Trackers").warn("Attempting to create already initialized tracker " + tracker);
            }
        }
        Logger.tag("Trackers").info("onCreate trackers size :" + trackers.size());
    }

    @Override
    public void onDestroy(ActivityHost activityHost) {
        for (Tracker tracker : trackers) {
            tracker.onDestroy(activityHost);
        }
    }

    @Override
    public void trackEvent(ActivityHost activityHost, AnalyticsEvent analyticsEvent) {
        for (Tracker tracker : trackers) {
            tracker.trackEvent(activityHost, analyticsEvent);
        }
    }

    @Override
    public void initialize(Application application) {
        for (Tracker tracker : trackers) {
            tracker.initialize(application);
        }
    }

    @Override
    public void setProperties(Map<String, String> map) {
        for (Tracker tracker : trackers) {
            tracker.setProperties(map);
        }
    }

    @Override
    public void onResume(ActivityHost activityHost) {
        for (Tracker tracker : trackers) {
            tracker.onResume(activityHost);
        }
    }

    @Override
    public void onStart(ActivityHost activityHost) {
        for (Tracker tracker : trackers) {
            tracker.onStart(activityHost);
        }
    }

    @Override
    public void setUserProfile(UserProfile userProfile) {
        for (Tracker tracker : trackers) {
            tracker.setUserProfile(userProfile);
        }
    }

    @Override
    public void onPause(ActivityHost activityHost) {
        for (Tracker tracker : trackers) {
            tracker.onPause(activityHost);
        }
    }

    @Override
    public void trackActivity(ActivityInfo activityInfo) {
        for (Tracker tracker : trackers) {
            tracker.trackActivity(activityInfo);
        }
    }

    /**
     * An event that belongs to no screen (the tutorial's completion): each tracker gets it with no
     * activity host.
     */
    public void track(AnalyticsEvent analyticsEvent) {
        // The host is null here, so each tracker's trackEvent receives null as its activity host.
        trackEvent(null, analyticsEvent);
    }

    /**
     * A consumed purchase with its revenue. Revenue attribution is an outside service that is not
     * rebuilt here and none of the trackers takes purchases, so the purchase is only logged.
     */
    public void track(PurchaseEvent purchase) {
        Logger.tag("Trackers").info("Purchase " + purchase.getId() + " (" + purchase.getOrderId() + ")");
    }
}
