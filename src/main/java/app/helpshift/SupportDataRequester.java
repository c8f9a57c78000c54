/*
 * Requests the player's support data from the server and passes the parsed BkServerSupportData to
 * a callback; HelpshiftSupport uses it for the expense total.
 */
package app.helpshift;

import app.callback2.ResultCallback;

import com.dorrefen.bk.model.server.BkServerSupportData;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

class SupportDataRequester {

    /**
     * Requests the user support data from the server.
     */
    void fetchSupportData(ServerRequestHandler serverRequestHandler, ResultCallback callback) {
        // With a null handler nothing is sent and the callback never runs.
        if (serverRequestHandler == null) {
            return;
        }

        serverRequestHandler.requestWithClass(
                BkServerSupportData.class,
                NetworkApi.supportData(),
                callback,
                null);
    }
}
