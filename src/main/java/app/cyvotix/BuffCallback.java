package app.cyvotix;

import callback.Action;
import callback.ResultCallback;

import com.dorrefen.bk.model.server.Buff;

/**
 * Result hook for a buff, with an abort action and a result callback.
 */
public interface BuffCallback {
    void onBuffResult(Buff buff, Action abort, ResultCallback callback);
}
