package castle;

import app.callback2.Action;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.habitat.ReservationEntry;

interface CyvoTix {
  /**
   * This takes two identifiers plus an action to run when the request completes.
   */
  void submitPair(RxNetHandlerFactory context, int id1, int id2, Action action);

  void submitSingle(RxNetHandlerFactory context, int id, Action action);

  void submitPairAlt(RxNetHandlerFactory context, int id1, int id2, Action action);

  void submitItems(RxNetHandlerFactory context, ReservationEntry item, Action action);
}
