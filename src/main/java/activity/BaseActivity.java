/*
 * Reports the activity's lifecycle through a BehaviorSubject that subscribers reach via
 * getLifecycleEvents. CREATE, START and RESUME are sent after the platform callback has run.
 * PAUSE, STOP and DESTROY are sent before it, so subscribers can end their work while the activity
 * is still in the state it is leaving.
 */
package activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;

import com.trello.rxlifecycle3.android.ActivityEvent;

import host.ActivityHost;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the game's activities: it publishes its lifecycle events so that requests and
 * subscriptions started from it end with it.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityHost {

    /**
     * A BehaviorSubject replays the latest event to each new subscriber; one that subscribes after
     * onResume gets RESUME at once.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleEvents = BehaviorSubject.create();

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public final Observable<ActivityEvent> getLifecycleEvents() {
        // hide() keeps callers from casting the stream back to the subject and sending events of
        // their own.
        return lifecycleEvents.hide();
    }

    @Override
    @CallSuper
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleEvents.onNext(ActivityEvent.CREATE);
    }

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        lifecycleEvents.onNext(ActivityEvent.START);
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        lifecycleEvents.onNext(ActivityEvent.RESUME);
    }

    @Override
    @CallSuper
    protected void onPause() {
        // Sent before super.onPause so that subscribers react while the activity is still resumed.
        lifecycleEvents.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    @CallSuper
    protected void onStop() {
        lifecycleEvents.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        lifecycleEvents.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
    }
}
