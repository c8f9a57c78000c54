package com.dorrefen.bk.model;

import com.dorrefen.bk.ext.TimerTickListener;

/**
 * A timer listener and the time (device milliseconds) at which its countdown ends.
 */
class TimedTickEntry {
    final TimerTickListener listener;
    final long time;

    TimedTickEntry(TimerTickListener listener, long time) {
        this.listener = listener;
        this.time = time;
    }
}
