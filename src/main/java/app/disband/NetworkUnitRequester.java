/*
 * Sends the disband string built by the presenter to the server's dismiss endpoint through
 * requestWithSuccess, which receives the callback.
 */
package app.disband;

import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

class NetworkUnitRequester implements UnitRequester {
    @Override
    public void sendRequest(RxNetHandlerFactory requestHandler,
                            String revoltPost,
                            ResultCallback callback) {
        ServerRequestHandler serverRequestHandler = requestHandler.getRequestHandler();
        // With no handler available, nothing is sent and the callback never runs.
        if (serverRequestHandler != null) {
            serverRequestHandler.requestWithSuccess(NetworkApi.dismissUnits(revoltPost), callback);
        }
    }
}
