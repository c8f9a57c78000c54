package resourcerequest;

import java.util.List;

import app.callback2.ResultCallback;
import server.ServerRequestFactory;

/**
 * Sends a resource request to the server. listener receives the result.
 */
interface RequestSender {
    void send(ServerRequestFactory serverRequestFactory,
              boolean all, int startHabitatId, List requests, ResultCallback listener);

}
