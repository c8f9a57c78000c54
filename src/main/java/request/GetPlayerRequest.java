package request;

import app.callback2.Action;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

/**
 * Reloads one player's information from the server and runs onLoaded once the response has been
 * applied.
 */
public class GetPlayerRequest {

    /**
     * subjectId is the id (alliance or habitat) the caller's report screen works on; the request
     * itself needs only the player id. Without a request handler nothing is sent.
     */
    public void send(RxNetHandlerFactory factory, int subjectId, int playerId, Action onLoaded) {
        ServerRequestHandler handler = factory.getRequestHandler();
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.playerInformation(playerId), response -> onLoaded.call());
        }
    }
}
