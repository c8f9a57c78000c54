/*
 * Callback receiving an int with separate success and failure ResultCallbacks.
 */
package app.cyvotix;

import app.callback2.ResultCallback;

public interface IntCallback {
    void onIntResult(int value, ResultCallback onSuccess, ResultCallback onFailure);
}
