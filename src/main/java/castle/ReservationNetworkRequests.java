/*
 * Sends the reservation server requests: two status changes that take an old and a new id, a
 * habitat information query and a deletion of an entry. Each method asks the factory for a request
 * handler, passes it the request built by NetworkApi, and on success calls the listener without
 * any arguments. The response body is ignored. When the factory returns no handler, nothing is
 * sent and the listener is never called.
 */
package castle;

import app.callback2.Action;

import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import app.net.parse.RxNetHandlerFactory;

class ReservationNetworkRequests implements CyvoTix {

    @Override
    public void changeStatusAccepted(RxNetHandlerFactory factory, final int oldId, final int newId, final Action listener) {
        final ServerRequestHandler requestHandler = factory.getRequestHandler();
        if (requestHandler != null) {
            // Success calls only notify; callers that need fresh data must reload it themselves.
            requestHandler.requestWithSuccess(NetworkApi.changeReservationStatusAccepted(oldId, newId), response -> invokeOnRange(listener, (BkServerResponse) response));
        }
    }

    @Override
    public void requestHabitatInformation(RxNetHandlerFactory factory, final int habitatId, Action listener) {
        final ServerRequestHandler requestHandler = factory.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(NetworkApi.habitatInformation(habitatId), response -> invokeOnSingle(listener, (BkServerResponse) response));
        }
    }

    @Override
    public void changeStatusTaken(RxNetHandlerFactory factory, final int oldId, final int newId, final Action listener) {
        final ServerRequestHandler requestHandler = factory.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(NetworkApi.changeReservationStatusTaken(oldId, newId), response -> invokeOnBySize(listener, (BkServerResponse) response));
        }
    }

    @Override
    public void deleteReservation(RxNetHandlerFactory factory, final ReservationEntry reservationEntry, final Action listener) {
        final ServerRequestHandler requestHandler = factory.getRequestHandler();
        if (requestHandler != null) {
            requestHandler.requestWithSuccess(NetworkApi.deleteReservationEntries(reservationEntry), response -> invokeOnHabitat(listener, (BkServerResponse) response));
        }
    }

    /**
     * The four success helpers are identical: each ignores the response and calls the listener.
     */
    private static void invokeOnRange(Action listener, BkServerResponse response) {
        listener.call();
    }

    private static void invokeOnHabitat(Action listener, BkServerResponse response) {
        listener.call();
    }

    private static void invokeOnBySize(Action listener, BkServerResponse response) {
        listener.call();
    }

    private static void invokeOnSingle(Action listener, BkServerResponse response) {
        listener.call();
    }
}
