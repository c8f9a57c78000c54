/*
 * A set of Tracker instances that is itself a Tracker and forwards each lifecycle and tracking
 * call to every member in turn. onCreate runs at most once for each tracker, recorded by hash code
 * in mInitializedTrackers, while the other calls reach every member each time.
 */
package com.dorrefen.bk.receiver;

import app.log.Logger;
import tracking.AnalyticsEvent;
import host.ActivityHost;
import com.dorrefen.tracking.Purchase;
import com.dorrefen.tracking.Tracker;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Trackers extends HashSet<Tracker> implements Tracker {
	
	/**
	 * Holds hashCode values rather than trackers, so two trackers with equal hash codes count as
	 * one already initialized.
	 */
	private final Set<Integer> mInitializedTrackers;
	
	public Trackers() {
		mInitializedTrackers = new HashSet<Integer>();
	}
	
	@Override
	public void configure(Map<String, Object> configuration) {
		for(Tracker tracker : this) {
			tracker.configure(configuration);
		}
		
	}

	@Override
	public void onCreate(ActivityHost activity) {
		for(Tracker tracker : this) {
			// A repeated onCreate for the same tracker is only logged and does not initialize it
			// again.
			if(!mInitializedTrackers.contains(tracker.hashCode())) {
				mInitializedTrackers.add(tracker.hashCode());
				tracker.onCreate(activity);
				add(tracker);
			} else {
				Logger.d(Trackers.class.getName(), "Attempting to create already initialized tracker " + tracker);
			}
		}
	}

	@Override
	public void onStart(ActivityHost activity) {
		for(Tracker tracker : this) {
			tracker.onStart(activity);
		}
	}

	@Override
	public void onResume(ActivityHost activity) {
		for(Tracker tracker : this) {
			tracker.onResume(activity);
		}
	}

	@Override
	public void onPause(ActivityHost activity) {
		for(Tracker tracker : this) {
			tracker.onPause(activity);
		}
	}

	@Override
	public void onStop(ActivityHost activity) {
		for(Tracker tracker : this) {
			tracker.onStop(activity);
		}
	}

	@Override
	public void trackEvent(AnalyticsEvent event) {
		for(Tracker tracker : this) {
			tracker.trackEvent(event);
		}
	}

	@Override
	public void trackPurchase(Purchase purchase) {
		for(Tracker tracker : this) {
			tracker.trackPurchase(purchase);
		}
	}
}
