/*
 * Sends status requests through the factory's ServerRequestHandler and runs the given action on
 * success. When the factory or its handler is missing, both methods return without sending a
 * request and without calling onFinish, so onFinish does not always run.
 */
package app.status;

import app.callback2.Action;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

class StatusDataLoaderImpl implements StatusDataLoader {

    @Override
    public void loadStatusById(RxNetHandlerFactory netFactory, int id, Action onFinish) {
        if (netFactory == null) {
            return;
        }
        ServerRequestHandler serverHandler = netFactory.getRequestHandler();
        if (serverHandler == null) {
            return;
        }
        // Sends NetworkApi.activateImprovedAttackProtection for the given id; the response body is
        // not read.
        serverHandler.requestWithSuccess(NetworkApi.activateImprovedAttackProtection(id), (response) -> notifyStatusLoaded(onFinish, (BkServerResponse) response));
    }

    @Override
    public void loadStatus(RxNetHandlerFactory netFactory, Action onFinish) {
        if (netFactory == null) {
            return;
        }
        ServerRequestHandler serverHandler = netFactory.getRequestHandler();
        if (serverHandler == null) {
            return;
        }
        // Sends NetworkApi.startVacationMode, and onFinish runs only on success.
        serverHandler.requestWithSuccess(NetworkApi.startVacationMode(), (response) -> notifyStatusSynced(onFinish, (BkServerResponse) response));
    }

    private static void notifyStatusLoaded(Action onFinish, BkServerResponse response) {
        // The response is unused; only the fact that the request completed matters.
        onFinish.call();
    }

    private static void notifyStatusSynced(Action onFinish, BkServerResponse success) {
        onFinish.call();
    }
}
