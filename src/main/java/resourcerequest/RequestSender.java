/*
 * Contract for dispatching one resource request with its result listener through a request
 * factory.
 */
package resourcerequest;

import java.util.List;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

interface RequestSender {
    void send(RxNetHandlerFactory serverRequestFactory,
              boolean all, int startHabitatId, List requests, ResultCallback listener);

}
