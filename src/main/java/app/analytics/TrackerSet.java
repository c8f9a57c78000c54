package app.analytics;

import android.app.Application;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import config.AppConfig;

import tracking.ActivityInfo;
import tracking.AnalyticsEvent;
import tracking.Tracker;
import tracking.UserProfile;

import host.ActivityHost;

import app.log.Logger;

/**
 * Fans each Tracker callback out to every added tracker; HashSet order means callbacks run in no
 * fixed order.
 */
public class TrackerSet implements Tracker {
    private final Set<Tracker> trackers = new HashSet<>();
    // hash codes of trackers whose onCreate already ran
    private final Set<Integer> initializedTrackerHashes = new HashSet<>();

    public void addTracker(Tracker tracker) {
        // Adding a tracker equal to one already present has no effect.
        trackers.add(tracker);
    }

    @Override
    public void onStop(AppConfig appConfig) {
        for (Tracker tracker : trackers) {
            tracker.onStop(appConfig);
        }
    }

    @Override
    public void onCreate(AppConfig appConfig) {
        for (Tracker tracker : trackers) {
            int hash = tracker.hashCode();
            if (!initializedTrackerHashes.contains(hash)) {
                initializedTrackerHashes.add(hash);
                tracker.onCreate(appConfig);
                Logger.tag("Trackers").info("Built tracker " + tracker);
            } else {
                Logger.tag("Trackers").warn("Attempting to create already initialized tracker " + tracker);
            }
        }
        Logger.tag("Trackers").info("onCreate trackers size :" + trackers.size());
    }

    @Override
    public void onDestroy(AppConfig appConfig) {
        for (Tracker tracker : trackers) {
            tracker.onDestroy(appConfig);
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
    public void onResume(AppConfig appConfig) {
        for (Tracker tracker : trackers) {
            tracker.onResume(appConfig);
        }
    }

    @Override
    public void onStart(AppConfig appConfig) {
        for (Tracker tracker : trackers) {
            tracker.onStart(appConfig);
        }
    }

    @Override
    public void setUserProfile(UserProfile userProfile) {
        for (Tracker tracker : trackers) {
            tracker.setUserProfile(userProfile);
        }
    }

    @Override
    public void onPause(AppConfig appConfig) {
        for (Tracker tracker : trackers) {
            tracker.onPause(appConfig);
        }
    }

    @Override
    public void trackActivity(ActivityInfo activityInfo) {
        for (Tracker tracker : trackers) {
            tracker.trackActivity(activityInfo);
        }
    }
}
