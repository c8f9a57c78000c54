package app.exchange;

import java.util.List;
import java.util.Set;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

/**
 * Exchange requests. Success is reported through the callback only.
 */
interface ExchangeRequestApi {

    /**
     * Sends an exchange request for the given resource and habitats.
     */
    void requestResources(RxNetHandlerFactory session, int resource, List habitats, ResultCallback callback);

    /**
     * Sends an exchange request for the given habitats.
     */
    void requestHabitats(RxNetHandlerFactory session, Set habitats, ResultCallback callback);

}
