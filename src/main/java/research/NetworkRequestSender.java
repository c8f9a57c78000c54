/*
 * Sends a batch research order, built from the order parameters and the metal price, through the
 * factory's request handler and passes the callback along. If the factory returns no handler,
 * nothing is sent and the callback is never called.
 */
package research;

import app.callback2.ResultCallback;

import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import app.net.parse.RxNetHandlerFactory;

class NetworkRequestSender implements RequestSender {

	@Override
	public void sendRequest(RxNetHandlerFactory netHandler, String knowledgeOrderParams, int metalPrice, ResultCallback callback) {
		ServerRequestHandler rxNetHandler = netHandler.getRequestHandler();
		if (rxNetHandler != null) {
			rxNetHandler.requestWithSuccess(NetworkApi.batchKnowledgeOrder(knowledgeOrderParams, metalPrice), callback);
		}
	}
}
