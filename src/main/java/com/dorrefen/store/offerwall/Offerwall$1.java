/*
 * Task posted with a delay by startInitialization. When it runs, it marks the framework
 * INITIALIZED and broadcasts, so listeners re-read availability.
 */
package com.dorrefen.store.offerwall;

import android.content.Intent;

import com.dorrefen.common.Broadcaster;

class Offerwall$1
implements Runnable
{
	// Ref to outer class Offerwall
	final Offerwall offerwall;
	final Broadcaster broadcaster;
	Offerwall$1(Offerwall offerwall, Broadcaster broadcaster) {
		this.offerwall = offerwall;
		this.broadcaster = broadcaster;
	}

	@Override
	public void run()
	{
		offerwall.frameworkAvailability = Offerwall$FrameworkAvailability.INITIALIZED;
		broadcaster.sendBroadcast(new Intent("video-availability-intent-filter-name"));///> Notify OfferwallAvailability change
	}}
