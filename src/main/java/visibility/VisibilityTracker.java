/*
 * Turns the appear and disappear callbacks into logged changes of state, keeping one visibility
 * flag so that repeated calls in the same direction are ignored.
 */
package visibility;

import app.log.Logger;
import host.ActivityHost;

/**
 * Follows whether a screen of an activity is in view, and logs each change.
 */
public class VisibilityTracker implements VisibilityListener {

    private final ActivityHost host;
    private boolean visible;

    public VisibilityTracker(ActivityHost host) {
        this.host = host;
    }

    @Override
    public void onAppear() {
        // A second onAppear with no onDisappear between them logs nothing.
        if (!visible) {
            visible = true;
            Logger.tag("VisibilityTracker").debug("appear in " + host.getActivity().getClass().getSimpleName());
        }
    }

    @Override
    public void onDisappear() {
        if (visible) {
            visible = false;
            Logger.tag("VisibilityTracker").debug("disappear from " + host.getActivity().getClass().getSimpleName());
        }
    }
}
