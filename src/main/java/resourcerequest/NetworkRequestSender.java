/*
 * Sends a resource request by building the call with NetworkApi.requestResources and handing it,
 * with the listener, to the factory's request handler.
 */
package resourcerequest;

import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import java.util.List;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

class NetworkRequestSender implements RequestSender {

    @Override
    public void send(RxNetHandlerFactory serverRequestFactory,
                     boolean all, int startHabitatId, List requests, ResultCallback listener) {
        ServerRequestHandler handler = serverRequestFactory.getRequestHandler();
        // With no handler the request is dropped and the listener is never called.
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.requestResources(all, startHabitatId, requests), listener);
        }
    }
}
