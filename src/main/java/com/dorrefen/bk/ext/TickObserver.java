package com.dorrefen.bk.ext;

/**
 * Told on every tick of the session timer.
 */
public interface TickObserver {
    void onTick();
}
