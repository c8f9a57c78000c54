/*
 * Runs on the UI thread to notify each timed listener: entries whose time is still ahead get
 * onTimerTick, while due ones get onTimerFinished and are removed from the given list.
 */
package com.dorrefen.bk.model;

import time.DurationFormatter;

import java.util.List;

class SessionTickReceiver$1 implements Runnable {
	final SessionTickReceiver owner;
	final List ticks;
	
	SessionTickReceiver$1(SessionTickReceiver ownerRef, List ticksRef) {
		owner = ownerRef;
		ticks = ticksRef;
	}
	
	@Override
	public void run() {
	    final long currentDate = DurationFormatter.currentTimeMillis();
	    TimedTickEntry tempEntry;
	    // Walking from the end lets remove(i) drop an entry without shifting the ones not yet
	    // visited.
	    for (int i = ticks.size() - 1; i >= 0; i--) {
	        tempEntry = (TimedTickEntry)ticks.get(i);
	        
	        if ((tempEntry.time - currentDate) > 0) {
	            tempEntry.listener.onTimerTick();
	        } else {
	            tempEntry.listener.onTimerFinished();
	            ticks.remove(i);
	        }
	    }
	}
}
