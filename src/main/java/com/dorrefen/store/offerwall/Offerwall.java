/*
 * Abstract base for an offer and video provider that gates the subclass hooks behind a three-stage
 * framework state. The first showOffers or playVideo call while NOT_INITIALIZED calls
 * initFramework and posts a task that sets INITIALIZED six seconds later. Calls made while
 * INITIALIZING do nothing. initialize should run first, because otherwise initFramework receives
 * slot -1, an empty session id and a null placement. Once initialized, showOffer limits repeats of
 * the same placement to one per minute.
 */
package com.dorrefen.store.offerwall;

import android.content.Intent;

import com.dorrefen.common.Broadcaster;
import com.dorrefen.common.Host;

import java.util.concurrent.TimeUnit;

public abstract class Offerwall {

	Offerwall$FrameworkAvailability frameworkAvailability = Offerwall$FrameworkAvailability.NOT_INITIALIZED;
	Offerwall$VideoAvailability videoAvailability = Offerwall$VideoAvailability.NEEDS_TO_CHECK;
	public final OfferwallRegistrar registrar = new OfferwallRegistrar(this);
	private Placement placement;

	private long lastOfferTime = 0;
	private Placement lastPlacement = Placement.NONE;
	private int slot = -1;
	private String sessionId = "";

	public void onCreate(Host host) {

	}

	public final void initialize(Host host, int slot, String sessionid, Placement placement) {
		Broadcaster broadcaster = host.getBroadcaster();
		registrar.register(broadcaster);
		this.placement = placement;
		this.sessionId = sessionid;
		// In effect the new slot is ignored only while INITIALIZING. When INITIALIZED, an equal
		// slot would be assigned anyway.
		if (Offerwall$FrameworkAvailability.NOT_INITIALIZED.equals(frameworkAvailability)
				|| (Offerwall$FrameworkAvailability.INITIALIZED.equals(frameworkAvailability) && slot != this.slot)) {
			this.slot = slot;
		}
	}

	private void startInitialization(Host host) {
		frameworkAvailability = Offerwall$FrameworkAvailability.INITIALIZING;
		final Broadcaster broadcaster = host.getBroadcaster();
		// Broadcasts before initFramework so that listeners see INITIALIZING straight away.
		broadcaster.sendBroadcast(new Intent("video-availability-intent-filter-name"));
		initFramework(host, slot, sessionId, placement);
		// after the time limit the framework counts as initialized
		host.postDelayed(new Offerwall$1(this, broadcaster), TimeUnit.SECONDS.toMillis(6));
	}

	public final void showOffers(Host host, Placement placement) {
		if (Offerwall$FrameworkAvailability.NOT_INITIALIZED.equals(frameworkAvailability)) {
			startInitialization(host);
		} else if (Offerwall$FrameworkAvailability.INITIALIZED.equals(frameworkAvailability)) {
			showFramework(host, placement);
		}
	}

	public final void playVideo(Host host) {
		if (Offerwall$FrameworkAvailability.NOT_INITIALIZED.equals(frameworkAvailability)) {
			startInitialization(host);
		} else if (Offerwall$FrameworkAvailability.INITIALIZED.equals(frameworkAvailability)) {
			// Acts only when video is AVAILABLE. reset clears the throttle and marks the video
			// NEEDS_TO_CHECK, then the subclass rechecks.
			if (Offerwall$VideoAvailability.AVAILABLE.equals(videoAvailability)) {
				reset();
				checkVideoAvailability(host);
			}
		}
	}

	public OfferwallStatus getStatus() {
		return new OfferwallStatus(frameworkAvailability, videoAvailability, this, isAvailable());
	}

	public abstract boolean isAvailable();

	protected abstract void initFramework(Host host, int slot, String sessionId, Placement placement);

	protected abstract void showFramework(Host host, Placement placement);

	public abstract int getOfferCount();

	protected abstract void checkVideoAvailability(Host host);

	protected abstract void startOffer(Host host, Placement placement);

	public final void showOffer(Host host, Placement placement) {
		if (canShow(placement)) {
			reset();
			// Recorded after reset, which zeroes these fields, so the throttle counts from this
			// offer.
			lastOfferTime = System.currentTimeMillis();
			lastPlacement = placement;
			startOffer(host, placement);
		}
	}

	private boolean canShow(Placement placement) {
		boolean isInitialized = Offerwall$FrameworkAvailability.INITIALIZED.equals(frameworkAvailability);
		// With the same placement, a call at 30 s is blocked and one at 61 s passes. A different
		// placement passes at once.
		return isInitialized && (!lastPlacement.equals(placement) || System.currentTimeMillis() - lastOfferTime > 60000);
	}

	private void reset() {
		lastOfferTime = 0;
		lastPlacement = Placement.NONE;
		videoAvailability = Offerwall$VideoAvailability.NEEDS_TO_CHECK;
	}

}
