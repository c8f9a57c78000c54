package tracking;

import android.app.Application;

import java.util.Map;

import host.ActivityHost;

/**
 * An analytics tracker: it follows the activity lifecycle and receives the game's events, the
 * player's profile and properties.
 */
public interface Tracker {

    void initialize(Application application);

    void onCreate(ActivityHost activityHost);

    void onStart(ActivityHost activityHost);

    void onResume(ActivityHost activityHost);

    void onPause(ActivityHost activityHost);

    void onStop(ActivityHost activityHost);

    void onDestroy(ActivityHost activityHost);

    void trackEvent(ActivityHost activityHost, AnalyticsEvent analyticsEvent);

    void trackActivity(ActivityInfo activityInfo);

    void setProperties(Map<String, String> properties);

    void setUserProfile(UserProfile userProfile);
}
