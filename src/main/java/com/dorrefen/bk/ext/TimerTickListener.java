package com.dorrefen.bk.ext;

/**
 * A countdown shown on screen: ticked while its end time lies ahead, finished once it has passed.
 */
public interface TimerTickListener {
    void onTimerTick();

    void onTimerFinished();
}
