/*
 * Stands for having no push service: isAvailable is false, so register always throws
 * BkNoPushAvailableException, and performRegistration does nothing.
 */
package com.dorrefen.bk.store.notification;

import app.data.mapping.MapProvider;

public class NoPushNotificationManager extends BkNotificationManager {

	public NoPushNotificationManager() {
		super(Type.NONE);
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public void performRegistration(MapProvider mapProvider, RegistrationCallback callback, String receivedToken) {

	}
}
