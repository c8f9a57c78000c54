/*
 * Declares the reservation requests the two presenters send through ReservationActionsImpl; each
 * takes the context from onResult and an Action the presenters pass as completion callback.
 */
package castle;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.habitat.ReservationEntry;

interface ReservationActions {
  void sendRequest(RxNetHandlerFactory context, int reservationId, int playerId, Action callback);

  void updateNames(RxNetHandlerFactory context, String[] names, Action callback);

  void reserveSlot(RxNetHandlerFactory context, int playerId, int slotX, int slotY, Action callback);

  void removeHabitats(RxNetHandlerFactory context, ReservationEntry[] entries, Action callback);
}
