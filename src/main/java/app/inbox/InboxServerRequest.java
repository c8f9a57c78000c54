package app.inbox;

import app.callback2.ResultCallback;

import com.dorrefen.bk.model.server.BkServerInbox;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import java.util.Collections;

/**
 * The inbox overview (ProfileAction/inboxOverview), parsed into a BkServerInbox. No report
 * categories are sent, so the report counts cover every group.
 */
public class InboxServerRequest implements NetworkCallback {

    @Override
    public void onResponse(ServerRequestHandler handler, int elementLimit, ResultCallback<BkServerInbox> onSuccess,
            ResultCallback<Throwable> onError) {
        handler.requestWithClass(BkServerInbox.class, NetworkApi.inboxOverview(elementLimit, Collections.emptyList()),
                onSuccess, onError);
    }
}
