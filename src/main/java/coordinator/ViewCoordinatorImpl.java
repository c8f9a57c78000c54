package coordinator;

import android.app.Activity;

/**
 * The view coordinator of one activity.
 */
public class ViewCoordinatorImpl implements ViewCoordinator {

    private final Activity activity;

    public ViewCoordinatorImpl(Activity activity) {
        this.activity = activity;
    }
}
