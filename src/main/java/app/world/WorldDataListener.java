/*
 * Presenter-side contract that adds a callback receiving the loaded database, the default values
 * and the network world id.
 */
package app.world;

import app.callback2.ActionCallback;

import app.view.lifecycle.ViewLifecycle;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.server.DefaultValues;

public interface WorldDataListener extends ViewLifecycle, ActionCallback {

    void onWorldLoaded(Database db, DefaultValues defaultVals, int netWorldId);

}
