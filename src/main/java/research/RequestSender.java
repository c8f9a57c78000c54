/*
 * Contract for sending one research order with its price and a result callback.
 */
package research;

import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

interface RequestSender {
	void sendRequest(RxNetHandlerFactory netHandler, String knowledgeOrderParams, int metalPrice, ResultCallback callback);
}
