/*
 * Gets the request handler from the factory and sends one release request for the joined message
 * ids, with a success callback that ignores the response and calls onDone.
 */
package refresh;

import app.callback2.Action;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

/**
 * Sends MessageAction/releaseFromMessageArray for system messages; nothing is sent without a
 * request handler.
 */
public class RefreshRunnerImpl implements RefreshRunner {

    @Override
    public void refresh(RxNetHandlerFactory factory, String messageIds, Action onDone) {
        final ServerRequestHandler handler = factory.getRequestHandler();
        // Without a handler, onDone is never called either.
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.releaseSystemMessages(messageIds), response -> onDone.call());
        }
    }
}
