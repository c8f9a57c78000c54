/*
 * Sends an assign-reservations request for a single reservation id through the factory's server
 * request handler and passes the callback along for the success result.
 */
package app.requests;

import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

public class RequestSender implements RequestHandler {

  @Override
  public void send(RxNetHandlerFactory handlerFactory, String reservationId,
                   ResultCallback<Boolean> callback) {
    ServerRequestHandler handler = handlerFactory.getRequestHandler();
    // When the factory returns no handler, nothing is sent and the callback is never invoked.
    if (handler != null)
      handler.requestWithSuccess(NetworkApi.assignReservations(reservationId), callback);
  }
}
