/*
 * Sends the two exchange requests through the session's request handler and passes the caller's
 * callback straight to it. When the session has no handler, nothing is sent and the callback is
 * never called.
 */
package app.exchange;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import java.util.List;
import java.util.Set;

class ExchangeRequestApiImpl implements ExchangeRequestApi {

    @Override
    public void requestResources(RxNetHandlerFactory session, int resource, List habitats, ResultCallback callback) {
        final ServerRequestHandler requestHandler = session.getRequestHandler();

        if (requestHandler != null) {
            requestHandler.requestWithSuccess(NetworkApi.tradeResourcesForHabitats(resource, habitats), callback);
        }
    }

    @Override
    public void requestHabitats(RxNetHandlerFactory session, Set habitats, ResultCallback callback) {
        final ServerRequestHandler requestHandler = session.getRequestHandler();

        if (requestHandler != null) {
            requestHandler.requestWithSuccess(NetworkApi.tradeConquestPointsInHabitats(habitats), callback);
        }
    }
}
