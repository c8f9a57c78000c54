/*
 * Callback receiving a Buff together with an abort Action and a ResultCallback.
 */
package app.cyvotix;

import app.callback2.Action;
import app.callback2.ResultCallback;

import com.dorrefen.bk.model.server.Buff;

public interface BuffCallback {
    void onBuffResult(Buff buff, Action abort, ResultCallback callback);
}
