package app.habitat.info;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.ReservationEntry;

/**
 * The server requests of the habitat info screen: reserve, cancel a reservation, buy, abandon,
 * relocate and reload a habitat, and hire its architects. Each result goes to the given callbacks.
 */
public interface HabitatRequestApi {

    void requestCancelReservation(RxNetHandlerFactory factory, ReservationEntry reservationEntry, ResultCallback onDone);

    void requestHabitatAction(RxNetHandlerFactory factory, int habitatId, int paymentAmount, ResultCallback onSuccess,
            ResultCallback onError);

    void requestHabitatInfo(RxNetHandlerFactory factory, int habitatId, ResultCallback onDone, ResultCallback onError);

    void requestAbandonHabitat(RxNetHandlerFactory factory, int habitatId, ResultCallback onDone);

    void requestDefenseDetails(RxNetHandlerFactory factory, PublicHabitat habitat, Player2 player, ResultCallback onDone);

    void requestRelocateHabitat(RxNetHandlerFactory factory, boolean repeatable, int habitatId, int toHabitatId, int x, int y,
            int paymentAmount, ResultCallback onSuccess, ResultCallback onError);

    void requestHireArchitect(RxNetHandlerFactory factory, int habitatId, int paymentAmount, ResultCallback onSuccess,
            ResultCallback onError);

    void requestHireUpgradeArchitect(RxNetHandlerFactory factory, int habitatId, int paymentAmount, ResultCallback onSuccess,
            ResultCallback onError);
}
