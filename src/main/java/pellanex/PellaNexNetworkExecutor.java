/*
 * Sends the habitat restock request in two forms. The price query passes -1 as the gold parameter,
 * and its reply is reduced to its payment amount. The real request passes a chosen value, and its
 * success runs a plain callback. Both return silently when the session has no request handler.
 */
package pellanex;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.engine.net.RequestInformation;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

class PellaNexNetworkExecutor implements PellaNexRequests {
    
    @Override
    public void sendMassActionAt(RxNetHandlerFactory session, int[] habitatIds, int goldTypeParam,
            Action success) {
            
        final NetworkAction action = NetworkApi.restockResourceStorageInHabitats(habitatIds,
                goldTypeParam);
        ServerRequestHandler requestHandler = session.getRequestHandler();
        if (requestHandler == null) {
            return;
        }
        requestHandler.requestWithSuccess(action,
                response -> PellaNexNetworkExecutor
                        .runCallback(success, (BkServerResponse) response));
    }
    
    @Override
    public void sendMassActionForPayment(RxNetHandlerFactory session, int[] habitatIds,
            ResultCallback resultCallback) {
            
        final NetworkAction action = NetworkApi
                .restockResourceStorageInHabitats(habitatIds, -1);
        ServerRequestHandler requestHandler = session.getRequestHandler();
        if (requestHandler == null) {
            return;
        }
        
        requestHandler.requestWithSuccess(action,
                response -> PellaNexNetworkExecutor
                        .applyPaymentAmount(
                                resultCallback,
                                (BkServerResponse) response));
    }
    
    private static void applyPaymentAmount(ResultCallback resultCallback, BkServerResponse r) {
        final RequestInformation info = r.requestInformation;
        // Only a positive payment amount reaches the callback; missing request information or an
        // amount of 0 ends the flow without a confirmation.
        if (info != null && info.paymentAmount > 0) {
            resultCallback.onResult(info.paymentAmount);
        }
    }
    
    private static void runCallback(Action action, BkServerResponse r) {
        // The response is not inspected; success alone triggers the action.
        action.call();
    }
}
