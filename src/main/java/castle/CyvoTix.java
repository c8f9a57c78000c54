/*
 * Declares four reservation and habitat operations; each takes an RxNetHandlerFactory context,
 * then either integer ids or a ReservationEntry, and finally an Action.
 */
package castle;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.habitat.ReservationEntry;

interface CyvoTix {
  void changeStatusAccepted(RxNetHandlerFactory context, int id1, int id2, Action action);

  void requestHabitatInformation(RxNetHandlerFactory context, int id, Action action);

  void changeStatusTaken(RxNetHandlerFactory context, int id1, int id2, Action action);

  void deleteReservation(RxNetHandlerFactory context, ReservationEntry item, Action action);
}
