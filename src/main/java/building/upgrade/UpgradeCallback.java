/*
 * Single-method interface receiving a net handler factory, local id, Action and repetition
 * ResultCallback.
 */
package building.upgrade;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

public interface UpgradeCallback {
    void onUpgradeSelected(RxNetHandlerFactory nethandlerFactory, String localId, Action action, ResultCallback repetitionCallback);
}
