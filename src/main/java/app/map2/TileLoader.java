package app.map2;

import android.graphics.Rect;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

/**
 * Loads map tiles from the server, one request at a time.
 */
interface TileLoader {

    /**
     * Releases the single-request token so the next tryAcquire succeeds.
     */
    void reset();

    /**
     * Returns true only for the caller that may start the next load.
     */
    boolean tryAcquire();

    void load(RxNetHandlerFactory factory, Rect rect, Action onSuccess, ResultCallback onError);
}
