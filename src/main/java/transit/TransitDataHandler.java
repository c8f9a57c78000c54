package transit;

import org.greenrobot.eventbus.EventBus;

import app.support.GameSession;
import app.transit.TransitRequest;
import app.ui.base.FragmentUtils;
import events.TransitsChangedEvent;

/**
 * What a send screen does once the server accepted its transit (attack, support, transport or
 * spies): the screens that show transits are told to reload.
 */
public class TransitDataHandler {

    public void handle(GameSession session, TransitRequest.Params params) {
        if (FragmentUtils.isSessionConnected(session) && params != null) {
            EventBus.getDefault().postSticky(new TransitsChangedEvent());
        }
    }
}
