/*
 * Sends a network action with the given handler factory and passes the result to a callback.
 */
package app.habitat;

import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.net.NetworkAction;

public interface ResponseCallback {
    void onResponse(RxNetHandlerFactory viewContext, NetworkAction action, ResultCallback callback);
    void onError(RxNetHandlerFactory viewContext, NetworkAction action, ResultCallback callback);
}
