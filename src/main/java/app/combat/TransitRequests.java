package app.combat;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;
import app.transit.TransitRequest;

/**
 * Network calls for transits. If the session has no request handler, nothing is sent and the
 * callback never fires.
 */
public interface TransitRequests {

    /**
     * Sends a request for the given {@link Transit} and passes the transit to the callback on success.
     */
    void requestTransit(RxNetHandlerFactory session, TransitRequest.Params transit, ResultCallback callback);

    /**
     * Sends a request for the given {@link Transit} with an additional id and passes the transit to the callback on success.
     */
    void requestTransitById(RxNetHandlerFactory session, int allianceId, TransitRequest.Params transit, ResultCallback callback);

    /**
     * Starts a transit of the given type (Transit.Type id) with the units and resources of the
     * params, or synchronizes it with the params' transit when they name one, and passes the
     * params to the callback on success.
     */
    void sendTransit(RxNetHandlerFactory session, int transitType, TransitRequest.Params params, ResultCallback callback);

    /**
     * Sends the spies of the params and passes the params to the callback on success.
     */
    void sendSpies(RxNetHandlerFactory session, TransitRequest.Params params, ResultCallback callback);

}
