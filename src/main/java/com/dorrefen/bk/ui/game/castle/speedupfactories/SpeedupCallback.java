/*
 * Receives a finished speedup's duration, title and message, with completion and cancel callbacks.
 */
package com.dorrefen.bk.ui.game.castle.speedupfactories;

import app.callback2.ResultCallback;

public interface SpeedupCallback {
    void onSpeedupFinished(int duration, String title, String message, ResultCallback onCompleted, ResultCallback cancelListener);
}
