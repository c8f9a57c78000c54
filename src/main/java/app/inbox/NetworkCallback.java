package app.inbox;

import app.callback2.ResultCallback;

import com.dorrefen.bk.model.server.BkServerInbox;
import com.dorrefen.bk.net.ServerRequestHandler;

/**
 * Sends the inbox overview request; elementLimit is the number of entries asked for per section.
 */
public interface NetworkCallback {

    void onResponse(ServerRequestHandler handler, int elementLimit, ResultCallback<BkServerInbox> onSuccess,
            ResultCallback<Throwable> onError);
}
