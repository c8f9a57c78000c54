/*
 * Implements each HabitatRequestApi call the same way: fetch the screen's ServerRequestHandler
 * from the factory, build the request with NetworkApi, and hand it to the handler together with
 * the given callbacks. Calls with one callback use requestWithSuccess, and those with a success
 * and an error callback use requestWithCallbacks. The habitat info load is the only one that uses
 * requestWithClass, so its reply arrives as a BkServerHabitatInfoResponse.
 */
package app.habitat.info;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.model.server.BkServerHabitatInfoResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

/**
 * Sends the habitat info screen's requests through the screen's request handler; nothing is sent
 * when the screen has no handler.
 */
class HabitatRequests implements HabitatRequestApi {

    @Override
    public void requestCancelReservation(RxNetHandlerFactory factory, ReservationEntry reservationEntry, ResultCallback onDone) {
        // factory is used without a null check in every method here, so callers must never pass
        // null.
        ServerRequestHandler handler = factory.getRequestHandler();
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.deleteReservationEntries(reservationEntry), onDone);
        }
    }

    @Override
    public void requestHabitatAction(RxNetHandlerFactory factory, int habitatId, int paymentAmount, ResultCallback onSuccess,
            ResultCallback onError) {
        ServerRequestHandler handler = factory.getRequestHandler();
        if (handler != null) {
            // paymentAmount is forwarded unchanged, and success and failure go to separate
            // callbacks.
            handler.requestWithCallbacks(NetworkApi.buyFreeHabitat(habitatId, paymentAmount), onSuccess, onError);
        }
    }

    @Override
    public void requestHabitatInfo(RxNetHandlerFactory factory, int habitatId, ResultCallback onDone, ResultCallback onError) {
        // The only call here that passes false to getRequestHandler, and the only one that parses
        // the reply into a class, BkServerHabitatInfoResponse, before onDone gets it.
        ServerRequestHandler handler = factory.getRequestHandler(false);
        if (handler != null) {
            handler.requestWithClass(BkServerHabitatInfoResponse.class, NetworkApi.habitatInformation(habitatId), onDone, onError);
        }
    }

    @Override
    public void requestAbandonHabitat(RxNetHandlerFactory factory, int habitatId, ResultCallback onDone) {
        ServerRequestHandler handler = factory.getRequestHandler();
        if (handler != null) {
            handler.requestWithSuccess(NetworkApi.abandonHabitat(habitatId), onDone);
        }
    }

    @Override
    public void requestDefenseDetails(RxNetHandlerFactory factory, PublicHabitat habitat, Player2 player, ResultCallback onDone) {
        ServerRequestHandler handler = factory.getRequestHandler();
        if (handler != null) {
            // The inquiry is built from the habitat and player objects themselves, not from their
            // ids.
            handler.requestWithSuccess(NetworkApi.makeInquiry(habitat, player), onDone);
        }
    }

    @Override
    public void requestRelocateHabitat(RxNetHandlerFactory factory, boolean repeatable, int habitatId, int toHabitatId, int x,
            int y, int paymentAmount, ResultCallback onSuccess, ResultCallback onError) {
        ServerRequestHandler handler = factory.getRequestHandler();
        if (handler != null) {
            // The six values reach NetworkApi.relocateHabitat in the order they arrive, repeatable
            // first and paymentAmount last.
            handler.requestWithCallbacks(NetworkApi.relocateHabitat(repeatable, habitatId, toHabitatId, x, y, paymentAmount),
                    onSuccess, onError);
        }
    }

    @Override
    public void requestHireArchitect(RxNetHandlerFactory factory, int habitatId, int paymentAmount, ResultCallback onSuccess,
            ResultCallback onError) {
        ServerRequestHandler handler = factory.getRequestHandler();
        if (handler != null) {
            handler.requestWithCallbacks(NetworkApi.hireArchitect(habitatId, paymentAmount), onSuccess, onError);
        }
    }

    @Override
    public void requestHireUpgradeArchitect(RxNetHandlerFactory factory, int habitatId, int paymentAmount,
            ResultCallback onSuccess, ResultCallback onError) {
        ServerRequestHandler handler = factory.getRequestHandler();
        if (handler != null) {
            // Same shape as requestHireArchitect; only the NetworkApi call that builds the request
            // differs.
            handler.requestWithCallbacks(NetworkApi.hireUpgradeArchitect(habitatId, paymentAmount), onSuccess, onError);
        }
    }
}
