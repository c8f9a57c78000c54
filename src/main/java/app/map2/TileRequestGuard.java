/*
 * Lets one tile request through at a time with an AtomicBoolean token. tryAcquire takes the token,
 * load sends a map request for the rectangle, and the success or error path gives it back.
 */
package app.map2;

import android.graphics.Rect;

import app.callback2.Action;
import app.callback2.ResultCallback;

import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.ServerRequestHandler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Guards tile requests with a single-request token. Completion and failure always release the
 * guard.
 */
class TileRequestGuard implements TileLoader {

    /**
     * True while no request holds the token; it starts out free.
     */
    private final AtomicBoolean ready = new AtomicBoolean(true);

    /**
     * Runs the caller's action before freeing the token, so a tile lookup made inside the action
     * still finds the token taken.
     */
    private void onSuccess(Action action, BkServerResponse response) {
        action.call();
        reset();
    }

    private void onError(ResultCallback callback, Throwable throwable) {
        reset();
        callback.onResult(throwable);
    }

    @Override
    public void load(RxNetHandlerFactory factory, Rect rect, Action onSuccess, ResultCallback
            onError) {
        ServerRequestHandler handler = factory.getRequestHandler(false);
        if (handler != null)
            handler.requestBkResponse(NetworkApi.mapRequest(rect), (r) -> onSuccess(
                            onSuccess, (BkServerResponse) r),
                    (e) -> onError(onError, (Throwable) e), false);
    }

    @Override
    public void reset() {
        ready.set(true);
    }

    @Override
    public boolean tryAcquire() {
        // getAndSet checks and takes the token in one atomic step, so of two racing callers only
        // one sees true.
        return ready.getAndSet(false);
    }
}
