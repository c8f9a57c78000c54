package castle;

import app.callback2.Action;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.habitat.ReservationEntry;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

/**
 * Sends the reservation requests of the reservation screens; each callback runs after the
 * request succeeds. Without a request handler nothing is sent.
 */
class ReservationActionsImpl implements ReservationActions {

  @Override
  public void sendRequest(RxNetHandlerFactory context, int reservationId, int playerId, Action callback) {
    send(context, NetworkApi.changeReservationStatusAccepted(reservationId, playerId), callback);
  }

  /** names are the ids of the alliances asked for a sharing. */
  @Override
  public void updateNames(RxNetHandlerFactory context, String[] names, Action callback) {
    send(context, NetworkApi.requestSharing(names), callback);
  }

  /** slotX is the reservation count, slotY the reservation duration setting. */
  @Override
  public void reserveSlot(RxNetHandlerFactory context, int playerId, int slotX, int slotY, Action callback) {
    send(context, NetworkApi.applyHabitatReservationSettings(playerId, slotX, slotY), callback);
  }

  @Override
  public void removeHabitats(RxNetHandlerFactory context, ReservationEntry[] entries, Action callback) {
    send(context, NetworkApi.deleteReservationEntries(entries), callback);
  }

  private static void send(RxNetHandlerFactory context, NetworkAction action, Action callback) {
    ServerRequestHandler handler = context.getRequestHandler();
    if (handler != null) {
      handler.requestWithSuccess(action, response -> callback.call());
    }
  }
}
