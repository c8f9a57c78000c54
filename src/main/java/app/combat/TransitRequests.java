package app.combat;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;
import app.transit.TransitModel.Transit;

/**
 * Network calls for transits. If the session has no request handler, nothing is sent and the
 * callback never fires.
 */
public interface TransitRequests {

    /**
     * Sends a request for the given {@link Transit} and passes the transit to the callback on success.
     */
    void requestTransit(RxNetHandlerFactory session, Transit transit, ResultCallback callback);

    /**
     * Sends a request for the given {@link Transit} with an additional id and passes the transit to the callback on success.
     */
    void requestTransitById(RxNetHandlerFactory session, int allianceId, Transit transit, ResultCallback callback);

}
