package com.dorrefen.bk.ui.main.highlightedhabitats;

import com.dorrefen.bk.model.server.BkServerCastlesBookmarks;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import java.util.Set;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

/**
 * Service for getting bookmarks from server
 */

class BookmarkNetworkLoader implements BookmarkLoader {

    /**
     * Request bookmarks from server
     * @param net where to launch the request
     * @param selectedBookmarks which items to request
     * @param callback how to receive the result
     */
    @Override
    public void loadBookmarks(RxNetHandlerFactory net, Set selectedBookmarks, ResultCallback callback) {
        // With no request handler the request is silently dropped and the callback is never
        // called.
        ServerRequestHandler RequestHandler = net.getRequestHandler();
        if (RequestHandler != null) {
            // The trailing null is passed unchanged as the handler's last argument.
            RequestHandler.requestWithClass(BkServerCastlesBookmarks.class, NetworkApi.requestForHabitatArrayInformation(selectedBookmarks), callback, null);
        }
    }
}
