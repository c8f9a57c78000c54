package com.dorrefen.bk.store.notification;

import android.os.Bundle;

import api.ApiClient;
import app.data.mapping.MapProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Broker to provide notification functionality for Google and Amazon devices.
 */
public abstract class BkNotificationManager {

  /**
   * Set only by register or updateRegistration, so unregister needs one of them to have run first.
   */
  private ApiClient pushClient;
  private final int deviceTypeCode;
	private int enabledBitmap;

	/**
	 * The code of each type is sent to the server as deviceTypeId.
	 */
	public enum Type {
		NONE(0),
		GOOGLE_PLAY(4),
		AMAZON(5);
		
		
		public final int code;
		Type(int code) {
			this.code = code;
		}
	}

	/**
	 * This exception is thrown, when the corresponding push service is not available on the
	 * device.
	 */
	public static class BkNoPushAvailableException extends Exception {

	}

	public interface RegistrationCallback {

		void onRegistered(Map<String, String> params);
	}

  /**
   * Keys must match those the local notification receiver reads, e.g. "wid" and "habitatID".
   */
  public static Bundle buildBundle(int type,
                                   String messageTitle,
                                   String message,
                                   String bigMessage,
                                   String worldName,
                                   String habitatName,
                                   int worldId,
                                   int habitatId,
                                   int heroId,
                                   int iconRes,
                                   int buildingOrder) {
    Bundle bundle = new Bundle(10);
    bundle.putInt("type", type);
    bundle.putString("messageTitle", messageTitle);
    bundle.putString("message", message);
    bundle.putString("bigMessage", bigMessage);
    bundle.putString("worldName", worldName);
    bundle.putString("habitatName", habitatName);
    bundle.putInt("wid", worldId);
    bundle.putInt("habitatID", habitatId);
    bundle.putInt("heroId", heroId);
    bundle.putInt("iconRes", iconRes);
    bundle.putInt("buildingOrder", buildingOrder);
    return bundle;
  }

  public BkNotificationManager(Type type) {
		deviceTypeCode = type.code;
	}

	/**
	 * Register the specific notification service on this device
	 * 
	 * @param mapProvider
	 *            the properties to register.
	 * @param enabledBitmap
	 *            The enabledBitmap of the push types to report.
	 * @throws BkNoPushAvailableException
	 *             Thrown, when the corresponding push service is not available on this device.
	 */
	public void register(ApiClient apiClient, String receivedToken, MapProvider mapProvider, RegistrationCallback callback, int enabledBitmap) throws BkNoPushAvailableException {
    // Client and bitmap are stored before the availability check, so they are kept even when the
    // exception is thrown.
    this.pushClient = apiClient;
		this.enabledBitmap = enabledBitmap;
		if (isAvailable()) {
			performRegistration(mapProvider, callback, receivedToken);
		} else {
			throw new BkNoPushAvailableException();
		}
	}

	/**
	 * Check if the specific notification service is available on this device
	 * 
	 * @return true if the corresponding push service is available on this device
	 */
	public abstract boolean isAvailable();

	/**
	 * Register the specific notification service on this device
	 * 
	 * @param mapProvider
	 *            the properties to register.
	 */
	public abstract void performRegistration(MapProvider mapProvider, RegistrationCallback callback, String receivedToken);

	protected void sendRegistration(String deviceToken, MapProvider mapProvider, RegistrationCallback callback) {
		// Works on a copy, so the provider's map is not changed. The entries added below override
		// provider keys with the same names.
		Map<String, String> data = new HashMap<>(mapProvider.getPropertyMap());
		// add some general information
		data.put("deviceTypeId", String.valueOf(deviceTypeCode));
		// A null token leaves the key out instead of sending the text "null".
		if (deviceToken != null) {
			data.put("deviceToken", deviceToken);
		}
		// Sent as a decimal string, e.g. a bitmap of 5 becomes "5".
		data.put("notificationEnabledBitmap", String.valueOf(enabledBitmap));
		// sounds are always reported as disabled
		data.put("notificationSoundEnabledBitmap", "0");
		callback.onRegistered(data);
	}

	/**
	 * Update push notification config data.
	 * 
	 * @param enabledBitmap
	 *            The bit flags to set the push types to report.
	 */
	public void updateRegistration(ApiClient apiClient, int enabledBitmap, String receivedToken, MapProvider mapProvider, RegistrationCallback callback) {
    // Unlike register, this skips isAvailable, so it also sends data for a manager that reports no
    // push service.
    this.pushClient=apiClient;
		this.enabledBitmap = enabledBitmap;
		sendRegistration(receivedToken, mapProvider, callback);
	}

	/**
	 * Unregister the app from notification registration
	 */
	protected void unregister() {
		pushClient.unregister();
	}



}
