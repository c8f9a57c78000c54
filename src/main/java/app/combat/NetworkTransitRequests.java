/*
 * Sends transit requests to the server through the session's request handler and, on success,
 * hands the request params back to the caller's callback. Each of the three request-building
 * methods reads the handler from the given session and does nothing when it is null, so the
 * callback is then never called. requestTransit builds a spying request. requestTransitById and
 * sendTransit build a synchronize-or-start request that also carries units, resources and the id
 * of the params' transit. sendSpies goes through requestTransit, and the server response itself
 * never reaches the callback.
 */
package app.combat;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;
import app.transit.TransitRequest;

import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

public class NetworkTransitRequests implements TransitRequests {

    @Override
    public void requestTransit(RxNetHandlerFactory session, TransitRequest.Params transit, ResultCallback callback) {
        final ServerRequestHandler requestHandler = session.getRequestHandler();

        if (requestHandler != null) {
            requestHandler.requestWithSuccess(NetworkApi.startSpyingTransit(
                    transit.sourceId,
                    transit.targetId,
                    transit.spyCount,
                    transit.arrivalDate), response ->
                    deliverTransit(callback, transit, (BkServerResponse) response));
        }
    }

    @Override
    public void requestTransitById(RxNetHandlerFactory session, int sourceId, TransitRequest.Params transit, ResultCallback callback) {
        final ServerRequestHandler requestHandler = session.getRequestHandler();

        if (requestHandler != null) {
            // Null when the params name no transit; otherwise the transit's id fills the same
            // argument slot that sendTransit fills.
            final String habitatName = transit.transit == null ? null : transit.transit.getId();

            // The extra sourceId argument sits in the third position, the slot where sendTransit
            // passes its transitType.
            requestHandler.requestWithSuccess(NetworkApi.synchronizeOrStartTransit(
                    transit.sourceId,
                    transit.targetId,
                    sourceId,
                    habitatName,
                    transit.units,
                    transit.resources,
                    transit.arrivalDate), response ->
                    deliverTransitById(callback, transit, (BkServerResponse) response));
        }
    }

    @Override
    public void sendTransit(RxNetHandlerFactory session, int transitType, TransitRequest.Params params, ResultCallback callback) {
        final ServerRequestHandler requestHandler = session.getRequestHandler();

        if (requestHandler != null) {
            // The callback receives the params directly here, without going through a deliver
            // helper.
            requestHandler.requestWithSuccess(NetworkApi.synchronizeOrStartTransit(
                    params.sourceId,
                    params.targetId,
                    transitType,
                    params.transit == null ? null : params.transit.getId(),
                    params.units,
                    params.resources,
                    params.arrivalDate), response -> callback.onResult(params));
        }
    }

    @Override
    public void sendSpies(RxNetHandlerFactory session, TransitRequest.Params params, ResultCallback callback) {
        requestTransit(session, params, callback);
    }

    /**
     * Both helpers pass the request params, not the server response, to the callback.
     */
    private static void deliverTransit(ResultCallback callback, TransitRequest.Params transit, BkServerResponse serverResponse) {
        callback.onResult(transit);
    }

    private static void deliverTransitById(ResultCallback callback, TransitRequest.Params transit, BkServerResponse serverResponse) {
        callback.onResult(transit);
    }
}
