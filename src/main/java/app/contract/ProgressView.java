/*
 * Combines view lifecycle and action callbacks with one busy-state toggle.
 */
package app.contract;

import app.callback2.ActionCallback;
import app.view.lifecycle.ViewLifecycle;

public interface ProgressView extends ViewLifecycle, ActionCallback {

    void setBusy(boolean busy);
}
