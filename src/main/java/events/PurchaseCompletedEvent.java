package events;

import com.dorrefen.bk.net.NetworkAction;

import java.util.Collections;

/**
 * Posted when a purchase completed, so the session is updated from the server. The session's
 * parameters are sent with the update request.
 */
public class PurchaseCompletedEvent {

    public final NetworkAction.ParameterProvider session;
    /** Set when a due wake-up of the session scheduler posted it: no purchase, only the session is asked for. */
    public final boolean wakeUp;

    public PurchaseCompletedEvent() {
        this(Collections::emptyMap, false);
    }

    public PurchaseCompletedEvent(NetworkAction.ParameterProvider session, boolean wakeUp) {
        this.session = session;
        this.wakeUp = wakeUp;
    }
}
