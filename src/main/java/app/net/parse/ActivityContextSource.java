/*
 * Hands out a ThrowableConsumer for an Activity reached either directly or through a FragmentUtils
 * holder. Each constructor sets one weak reference and leaves the other null, and getConsumer
 * follows the set one, returning null once its target is collected or the holder has no Activity.
 */
package app.net.parse;

import android.app.Activity;

import app.errors.ThrowableConsumer;
import app.ui.base.FragmentUtils;

import java.lang.ref.WeakReference;

public class ActivityContextSource implements ThrowableConsumerProvider {

    private final WeakReference activityRef;
    private final WeakReference holderRef;

    public ActivityContextSource(FragmentUtils fragmentUtils) {
        this.activityRef = null;
        this.holderRef = new WeakReference<>(fragmentUtils);
    }

    @Override
    public ThrowableConsumer getConsumer() {
        // A non-null activityRef marks the Activity constructor; the holder path is only tried
        // when it is null.
        if (activityRef != null) {
            final Activity activity = (Activity) activityRef.get();
            if (activity != null) {
                return ThrowableConsumer.forActivity(activity);
            }
        } else if (holderRef != null) {
            final FragmentUtils utils = (FragmentUtils) holderRef.get();
            if (utils != null && utils.getActivity() != null) {
                return ThrowableConsumer.forActivity(utils.getActivity());
            }
        }
        return null;
    }

    public ActivityContextSource(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        this.holderRef = null;
    }

}
