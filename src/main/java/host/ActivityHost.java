package host;

import android.app.Activity;
import android.content.Context;

import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;

/**
 * An activity as the game's services see it: trackers, ad managers and network handlers get it to
 * reach the activity itself and to bind their work to its lifecycle.
 */
public interface ActivityHost {

    Activity getActivity();

    /**
     * Emits each lifecycle event of the activity as it happens.
     */
    Observable<ActivityEvent> getLifecycleEvents();

    String getString(int resId);

    Context getApplicationContext();

    boolean isFinishing();

    void runOnUiThread(Runnable action);
}
