package com.dorrefen.bk.ui.main.highlightedhabitats;

import java.util.Set;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

/**
 * Service for getting bookmarks from server
 */
interface BookmarkLoader {
    /**
     * Request the set of bookmarks specified
     * @param net where to launch the request
     * @param selectedBookmarks which bookmarks to request
     * @param value the callback to receive the result
     */
    void loadBookmarks(RxNetHandlerFactory net, Set selectedBookmarks, ResultCallback value);
}
