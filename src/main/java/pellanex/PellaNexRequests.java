/*
 * Network contract for restocking: one call sends the paid request and the other asks for its
 * price.
 */
package pellanex;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

interface PellaNexRequests {
    void sendMassActionAt(RxNetHandlerFactory session, int[] habitatIds, int goldTypeParam,
            Action success);
            
    void sendMassActionForPayment(RxNetHandlerFactory session, int[] habitatIds,
            ResultCallback resultCallback);
}
