package com.dorrefen.bk.store.notification;

import android.os.Bundle;

import app.callback2.ResultCallback;
import app.data.mapping.MapProvider;
import app.log.Logger;
import app.support.GameSession;

import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.net.RxNetworkHandler;
import com.dorrefen.bk.net.ServerRequestHandler;

import host.ActivityHost;

import java.util.HashMap;
import java.util.Map;

/**
 * Broker to provide notification functionality for Google and Amazon devices.
 */
public abstract class BkNotificationManager {

  /**
   * Set only by register or updateRegistration, so unregister needs one of them to have run first.
   */
  private ServerRequestHandler pushClient;
  private MapProvider mapProvider;
  private RegistrationCallback callback;
  /**
   * The token last registered; refreshToken fetches a new one and registers it again.
   */
  private String token;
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
	public void register(ServerRequestHandler apiClient, String receivedToken, MapProvider mapProvider, RegistrationCallback callback, int enabledBitmap) throws BkNoPushAvailableException {
    // Client and bitmap are stored before the availability check, so they are kept even when the
    // exception is thrown.
    this.pushClient = apiClient;
		this.enabledBitmap = enabledBitmap;
		this.mapProvider = mapProvider;
		this.callback = callback;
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
	public void updateRegistration(ServerRequestHandler apiClient, int enabledBitmap, String receivedToken, MapProvider mapProvider, RegistrationCallback callback) {
    // Unlike register, this skips isAvailable, so it also sends data for a manager that reports no
    // push service.
    this.pushClient=apiClient;
		this.enabledBitmap = enabledBitmap;
		this.mapProvider = mapProvider;
		this.callback = callback;
		sendRegistration(receivedToken, mapProvider, callback);
	}

	/**
	 * Unregister the app from notification registration
	 */
	protected void unregister() {
		pushClient.destroy();
	}

	/**
	 * Registers the push token with the account's properties; the registration goes to the login
	 * server as NotificationAction/setDeviceToken. A token equal to the one already registered is
	 * not sent again.
	 */
	public void registerToken(String receivedToken, ActivityHost activityHost) {
		GameSession app = GameSession.from(activityHost.getApplicationContext());
		if (app == null || app.accountManager == null || (receivedToken != null && receivedToken.equals(token))) {
			return;
		}
		token = receivedToken;
		// The account's push types, as the server sent them with the world list (or the options' defaults).
		if (app.optionReader != null) {
			enabledBitmap = app.optionReader.enabledBitmap();
		}
		final ServerRequestHandler client = RxNetworkHandler.RxNetworkHandlerBuilder.create(app).forActivity(activityHost).withLoadingDialog(false).build();
		if (client == null) {
			return;
		}
		try {
			register(client, receivedToken, app.accountManager, params -> client.request(NetworkApi.setDeviceToken(params)), enabledBitmap);
		} catch (BkNoPushAvailableException e) {
			onTokenUnavailable();
		}
	}

	/**
	 * The push service changed the token: fetches the new one and sends the registration again,
	 * once a registration was made.
	 */
	public void refreshToken() {
		if (pushClient != null) {
			requestToken(newToken -> {
				token = newToken;
				updateRegistration(pushClient, enabledBitmap, newToken, mapProvider, callback);
			});
		}
	}

	/**
	 * Fetches the current token of the push service; a manager without push has none.
	 */
	protected void requestToken(ResultCallback<String> tokenCallback) {
		onTokenUnavailable();
	}

	protected void onTokenUnavailable() {
		new Logger("BkNotificationManager").info("no push token");
	}



}
