package events;

import com.dorrefen.bk.net.NetworkAction;

import java.util.Collections;

/**
 * Posted when a purchase completed, so the session is updated from the server. The session's
 * parameters are sent with the update request.
 */
public class PurchaseCompletedEvent {

    public final NetworkAction.ParameterProvider session;

    public PurchaseCompletedEvent() {
        this(Collections::emptyMap);
    }

    public PurchaseCompletedEvent(NetworkAction.ParameterProvider session) {
        this.session = session;
    }
}
