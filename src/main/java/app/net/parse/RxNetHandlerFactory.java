package app.net.parse;

import com.dorrefen.bk.net.ServerRequestHandler;

/**
 * Hands out the network handlers of one screen (fragment or activity) and stops them all when the
 * screen goes away.
 */
public interface RxNetHandlerFactory {

    ServerRequestHandler getRequestHandler(boolean showDialog);

    /**
     * A handler that shows the loading dialog while its request runs.
     */
    ServerRequestHandler getRequestHandler();

    void destroy();
}
