/*
 * Seam the presenter calls to submit a disband string with a result callback.
 */
package app.disband;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

interface UnitRequester {
    void sendRequest(RxNetHandlerFactory requestHandler,
                     String disbandUrl,
                     ResultCallback callback);
}
