package app.habitat;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.server.BkServerActivityGift;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.ServerRequestHandler;

/**
 * The habitat screen's requests for the activity gift. onResponse parses the reply as a
 * BkServerActivityGift (selecting the gift); onError hands on the plain BkServerResponse
 * (acknowledging a gift, whose reply carries the cooldown). Without a request handler nothing is
 * sent and the callback never runs; failures are not passed on.
 */
class AllianceShopView implements ResponseCallback {

    @Override
    public void onResponse(RxNetHandlerFactory viewContext, NetworkAction action, ResultCallback callback) {
        ServerRequestHandler handler = viewContext != null ? viewContext.getRequestHandler() : null;
        if (handler != null) {
            handler.requestWithClass(BkServerActivityGift.class, action, callback, null);
        }
    }

    @Override
    public void onError(RxNetHandlerFactory viewContext, NetworkAction action, ResultCallback callback) {
        ServerRequestHandler handler = viewContext != null ? viewContext.getRequestHandler() : null;
        if (handler != null) {
            handler.requestWithSuccess(action, callback);
        }
    }
}
