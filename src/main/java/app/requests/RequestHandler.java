/*
 * Contract for sending a request for one reservation id, with the boolean outcome delivered to the
 * callback.
 */
package app.requests;

import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

public interface RequestHandler {
  void send(RxNetHandlerFactory handlerFactory, String reservationId,
            ResultCallback<Boolean> callback);
}
