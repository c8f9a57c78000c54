/*
 * Lists what a transit screen asks of its presenter: open the arrival-date picker, and refresh.
 */
package app.combat;

import app.callback2.ActionCallback;
import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.common.model.BkDeviceDate;

public interface TransitPresenterContract extends ViewLifecycle, ActionCallback {

    void openTransit(BkDeviceDate transitDate, long time);

    void refresh();
}
