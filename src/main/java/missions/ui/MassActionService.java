package missions.ui;

import app.net.parse.RxNetHandlerFactory;

import app.callback2.ResultCallback;

/**
 * App-specific mass action service. Sends batch mission actions.
 */
interface MassActionService {
    /**
     * A premium amount of -1 is what the first, unconfirmed request sends; the confirmed resend
     * passes the amount the server asked for.
     */
    void sendBatch(RxNetHandlerFactory factory, String actions, int premiumAmount, ResultCallback callback);
    void sendSingle(RxNetHandlerFactory factory, String action, ResultCallback callback);
}
