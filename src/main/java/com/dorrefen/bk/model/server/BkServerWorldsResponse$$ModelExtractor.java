/*
 * Reads the server's worlds response in two stages: first the RequestResponse fields through the
 * superclass extractor, then both world lists, the login and feature switches, the message
 * dictionary and the guest login data. Each element of a world array is extracted into a new
 * BkServerWorld and immediately finished with onFinishedExtracting, so every world carries its
 * worldId before the response is used. Scalars are read with the current field value passed along,
 * so the initializers in BkServerWorldsResponse are what the getters receive. Non-dictionary input
 * changes nothing beyond what the superclass does.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse$$ModelExtractor;

import extraction.ExtractionContext;

import galvodex.internal.IModelExtractor;
import galvodex.internal.INSExtractor;

public class BkServerWorldsResponse$$ModelExtractor<T extends BkServerWorldsResponse> extends
		RequestResponse$$ModelExtractor<T> {
	@SuppressWarnings("unchecked")
	@Override
	public void extract(final T t, final NSObject obj, final INSExtractor extractor, final ExtractionContext ctx) {
		super.extract(t, obj, extractor, ctx);
		if (obj instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) obj;
			NSObject connectedValue = dict.get("loginConnectedWorlds");
			// When present, the value must be an NSArray or the cast throws ClassCastException;
			// when absent, the field keeps its initial empty array.
			if (connectedValue != null) {
				NSObject[] arr;
				NSArray array;
				array = (NSArray) connectedValue;
				arr = array.getArray();
				IModelExtractor connectedExtractor = new BkServerWorld$$ModelExtractor();
				t.loginConnectedWorlds = new BkServerWorld[array.count()];
				for (int i = 0; i < arr.length; i++) {
					t.loginConnectedWorlds[i] = new BkServerWorld();
					connectedExtractor.extract(t.loginConnectedWorlds[i], arr[i], extractor, ctx);
					// Must follow extract: it parses the id just read into worldId, which
					// getWorldsExcluding filters on.
					t.loginConnectedWorlds[i].onFinishedExtracting();
				}
			}
			NSObject availableValue = dict.get("allAvailableWorlds");
			// Same steps as for loginConnectedWorlds, writing a separate array of separate
			// BkServerWorld objects.
			if (availableValue != null) {
				NSObject[] arr;
				NSArray array;
				array = (NSArray) availableValue;
				arr = array.getArray();
				IModelExtractor availableExtractor = new BkServerWorld$$ModelExtractor();
				t.allAvailableWorlds = new BkServerWorld[array.count()];
				for (int i = 0; i < arr.length; i++) {
					t.allAvailableWorlds[i] = new BkServerWorld();
					availableExtractor.extract(t.allAvailableWorlds[i], arr[i], extractor, ctx);
					t.allAvailableWorlds[i].onFinishedExtracting();
				}
			}
			t.serverVersion = extractor.getString(dict, "serverVersion", t.serverVersion);
			t.facebookLoginSwitchOn = extractor.getBoolean(dict, "facebookLoginSwitchOn",
				t.facebookLoginSwitchOn);
            t.googleLoginSwitchOn = extractor.getBoolean(dict, "googleLoginSwitchOn",
				t.googleLoginSwitchOn);
            t.appleSignInSwitchOn = extractor.getBoolean(dict, "appleSignInSwitchOn",
				t.appleSignInSwitchOn);
            t.deviceToken = extractor.getString(dict, "deviceToken", t.deviceToken);
			t.notificationEnabledBitmap = extractor.getInt(dict, "notificationEnabledBitmap",
				t.notificationEnabledBitmap);
			t.featureHelpshift = extractor.getBoolean(dict, "featureHelpshift", t.featureHelpshift);
			NSObject messageValue = dict.get("messageDictionary");
			// A MessageDictionary is created only when the key is present; when absent the field
			// stays null, and MessageDictionary.getTextForVersion then returns null.
			if (messageValue != null) {
				t.messageDictionary = new BkServerWorldsResponse.MessageDictionary();
				IModelExtractor messageExtractor = new BkServerWorldsResponse$MessageDictionary$$ModelExtractor();
				messageExtractor.extract(t.messageDictionary, messageValue, extractor, ctx);
			}
			t.featureDirectPlay = extractor.getBoolean(dict, "featureDirectPlay", t.featureDirectPlay);
            t.featureIconChanger = extractor.getBoolean(dict, "featureIconChanger", t.featureIconChanger);
            t.featureWorldListSorting = extractor.getBoolean(dict, "featureWorldListSorting", t.featureWorldListSorting);
            t.isGuestLogin = extractor.getBoolean(dict, "isGuestLogin", t.isGuestLogin);
            t.guestLoginExpiration = extractor.getDeviceDate(dict, "guestLoginExpiration", t.guestLoginExpiration, ctx);
            t.eventTheme = extractor.getString(dict, "eventTheme", t.eventTheme);
            t.showTosPopup = extractor.getBoolean(dict, "showTosPopup", t.showTosPopup);
            t.featureAccountDeletion = extractor.getBoolean(dict, "featureAccountDeletion", t.featureAccountDeletion);
		}
	}
}
