/*
 * Holds the current Account and turns it into persisted preferences and login request parameters.
 * The constructor starts with a device account keyed by a persistent uuid, then fetches the
 * advertising id through BackgroundCodeExecutor. setAccount, saveAccount, loadAccount and logout
 * move the current account between memory and the preference store. Request parameters come from
 * createRequestParams, which adds device and ad data plus a type-specific token, or from
 * getPropertyMap, which delegates to the account's own buildRequestParams. trackAccountInfo
 * reports the account with world details to AccountTracker.
 */
package com.dorrefen.bk.account;

import android.os.Build;
import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dorrefen.bk.account.apple.AppleAccount;
import com.dorrefen.bk.account.facebook.FacebookAccount;
import com.dorrefen.bk.account.google.GoogleAccount;
import com.dorrefen.bk.account.google.GoogleTokenHelper;
import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.ParameterBuilder;
import com.dorrefen.bk.ui.main.background.BackgroundCodeExecutor;
import com.dorrefen.common.model.BkDeviceDate;

import events.AdIdChangedEvent;
import app.support.GameSession;
import app.log.Logger;
import app.data.mapping.MapProvider;
import org.greenrobot.eventbus.EventBus;
import settings.AppSettingsOpener;
import app.helpshift.HelpshiftSupport;
import utils.AccountTracker;
import app.errors.CryptoUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides the user account information and the device id.
 */

public class AccountManager implements MapProvider {

    /**
     * Preference store holding the account data.
     */
    private final PreferenceStore preferences;
    /**
     * Session object used as the Android context for the ad id lookup, for its scheduler provider,
     * and for the tracking check in saveAdId.
     */
    private final GameSession advertisingId;
    /**
     * The advertising id, empty if unavailable or if ad tracking is limited.
     */
    private volatile String advertisingIdValue = "";
    /**
     * Set in the constructor and replaced by setAccount and logout. Every request and tracking
     * method dereferences it.
     */
    private Account account;
    /**
     * Set by trackAccountInfo. setAccount resets it to an empty string.
     */
    private String trackedServerName;

    public AccountManager(GameSession advertisingId, PreferenceStore preferences) {
        this.advertisingId = advertisingId;
        this.preferences = preferences;
        // The device account is built before the ad id fetch starts, so a uuid created here uses
        // whatever advertisingIdValue holds at that moment.
        this.account = createDeviceAccount();
        startAdvertisingIdFetch(advertisingId);
    }

    private Account createDeviceAccount() {
        String deviceId = getDeviceUuid();
        // The password is derived from the uuid by CryptoUtils.sha1, so a stored uuid gives the
        // same name and password pair on each start.
        return new DeviceAccount(deviceId, CryptoUtils.sha1(deviceId));
    }

    private String getDeviceUuid() {
        // Synchronized so two threads can't both see an empty "uuid" entry and store different
        // generated ids. Once stored, the same value is returned on every call.
        synchronized (this) {
            String deviceId = preferences.getString("uuid", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = AppSettingsOpener.generateDeviceId(advertisingIdValue);
                preferences.edit().putString("uuid", deviceId).apply();
            }
            return deviceId;
        }
    }

    private void startAdvertisingIdFetch(GameSession advertisingId) {
        new BackgroundCodeExecutor(advertisingId.getSchedulerProvider(), null)
                .handleInBackground(this::fetchAdvertisingId, null, true);
    }

    /**
     * Writes the volatile advertisingIdValue, which other threads read through getAdId and the
     * device id generators.
     */
    private void fetchAdvertisingId() {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(advertisingId);
            String adId = adInfo.getId();
            // One could say, we get 2 results here:
            // the adId value and the limit ad tracking value.
            // We ignore the adId if limiting ad tracking is set to true.
            advertisingIdValue = adInfo.isLimitAdTrackingEnabled() || adId == null ? "" : adId;
        }
        catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            // On failure the error is only logged, and the value stays whatever it held before.
            Logger.tag("AccountManager").log(e);
        }
    }

    /**
     * Loads the stored account information from the preference store.
     *
     * @return the account object or null.
     */
    public Account loadAccount() {
        // Returns null for a missing type, the "device" tag, an unknown tag, or when the required
        // token or credentials are empty. Tags compare case-insensitively, so "Email" matches the
        // email branch.
        String accountType = preferences.getString("account-type", null);
        if (accountType != null && !accountType.equalsIgnoreCase("device")) {
            if (accountType.equalsIgnoreCase("facebook")) {
                final String token = preferences.getString("account-facebook-token", null);
                if (!TextUtils.isEmpty(token)) {
                    final String name = preferences.getString("account-facebook-name", "");
                    final String password = preferences.getString("account-password", "");
                    final FacebookAccount facebookAccount = new FacebookAccount(name, password);
                    facebookAccount.setFacebookEmail(preferences.getString("account-fb-email", null));
                    facebookAccount.setFacebookId(preferences.getString("account-facebook-id", null));
                    facebookAccount.setToken(token);
                    return facebookAccount;
                }
            } else if (accountType.equalsIgnoreCase("googleplus")) {
                final String token = preferences.getString("account-googleplus-token", null);
                if (!TextUtils.isEmpty(token)) {
                    final String name = preferences.getString("account-googleplus-name", "");
                    final String password = preferences.getString("account-password", "");
                    final GoogleAccount googleAccount = new GoogleAccount(name, password);
                    googleAccount.setAccessToken(token);
                    return googleAccount;
                }
            } else if (accountType.equalsIgnoreCase("email")) {
                // Email accounts need both login and password. The expiration is stored as millis,
                // with -1 meaning none; saveAccount writes the same -1 for a null date.
                final String login = preferences.getString("account-login", "");
                final String password = preferences.getString("account-password", "");
                if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
                    final EmailAccount emailAccount = new EmailAccount(login, password);
                    final long time = preferences.getLong("guest-account-expiration-date", -1);
                    emailAccount.setExpirationDate(time != -1 ? BkDeviceDate.fromMillis(time) : null);
                    return emailAccount;
                }
            }
            else if(accountType.equalsIgnoreCase("apple")) {
                final String token = preferences.getString("account-apple-token", null);
                if (!TextUtils.isEmpty(token) && token != null) {
                    String name = preferences.getString("account-apple-name", "");
                    if(name == null)
                        name = "";
                    String password = preferences.getString("account-password", "");
                    if(password == null)
                        password = "";
                    final AppleAccount appleAccount = new AppleAccount(name, password);
                    appleAccount.setToken(token);
                    return appleAccount;
                }
            }
        }
        return null;
    }

    public NetworkAction.ParameterProvider createRequestParams() {
        ParameterBuilder parameterBuilder = ParameterBuilder.create();
        // Reading the uuid here also creates and stores it if it is still missing.
        parameterBuilder.putString("deviceId", getDeviceUuid());
        parameterBuilder.putString("deviceType", String.format("%s %s", Build.MODEL, Build.VERSION.RELEASE));
        parameterBuilder.putString("adId", getAdId());

        // The googleAdId comes from ResourceManager's default preferences and is omitted when
        // absent. The adId above is the fetched value and may be empty.
        final String googleAdId = ResourceManager.getInstance().getDefaultPreferences().getString("AdId", null);
        if (googleAdId != null) {
            parameterBuilder.putString("googleAdId", googleAdId);
        }

        parameterBuilder.putString("login", account.getName());
        parameterBuilder.putString("password", account.getPassword());

        // The cast relies on the type code matching the subclass. Device and email accounts add no
        // token beyond login and password.
        if (account.getType() == Account.Type.FACEBOOK) {
            parameterBuilder.putString("facebookAccessToken", ((FacebookAccount) account).getToken());
        } else if (account.getType() == Account.Type.GOOGLE) {
            parameterBuilder.putString("googleAccessToken", ((GoogleAccount) account).getAccessToken());
        }
        else if(account.getType() == Account.Type.APPLE) {
            parameterBuilder.putString("appleSignInToken", ((AppleAccount)account).getToken());
        }
        return parameterBuilder;
    }

    public String getHashedDeviceId() {
        return CryptoUtils.sha1(getDeviceUuid());
    }

    /**
     * If this is the first start, store a generated device-id.
     */
    public void checkFirstStart() {
        // The flag defaults to true, so only the first call writes a device id under
        // "account-device_id". Later calls do nothing.
        if (preferences.getBoolean("account-first_start", true)) {
            markFirstStartDone();
        }
    }

    /**
     * Signs out of the Facebook SDK or cleans up the Google helper, then replaces and persists a
     * device account. That account saves under the "device" tag, for which loadAccount returns
     * null.
     */
    public void logout(GoogleTokenHelper tokenHelper) {
        if (account.getType() == Account.Type.FACEBOOK) {
            LoginManager.getInstance().logOut();
        }
        if (account.getType() == Account.Type.GOOGLE) {
            tokenHelper.onCleanup();
        }
        account = createDeviceAccount();
        saveAccount(account);
    }

    /**
     * Links a device account to Google: the helper's sign-in checks the Google login with the
     * server and offers to link it when the server does not know it yet.
     */
    public void linkGoogle(GoogleTokenHelper tokenHelper) {
        // Only a device account starts linking. With any other current account or a null helper,
        // the call does nothing.
        if (account != null && account.getType() == Account.Type.DEVICE && tokenHelper != null) {
            tokenHelper.start(null, null);
        }
    }

    void markFirstStartDone() {
        // This id is separate from the "uuid" entry behind the device account. getDeviceId, and so
        // the device and email request maps, return an empty string until this has run.
        final String deviceId = AppSettingsOpener.generateDeviceId(advertisingIdValue);
        final PreferenceStore.PreferencesEditor editor = preferences.edit();
        editor.putString("account-device_id", deviceId);
        editor.putBoolean("account-first_start", false);
        editor.apply();
    }

    /**
     * Stores the information in a PreferenceStore.
     */
    public void saveAccount(Account account) {
        final PreferenceStore.PreferencesEditor editor = preferences.edit();
        // loadAccount switches on the type tag written here, so each branch's keys must match the
        // keys its reader uses.
        editor.putString("account-type", account.getTypeTag());
        if (account.getType() == Account.Type.FACEBOOK) {
            final FacebookAccount facebookAccount = (FacebookAccount) account;
            editor.putString("account-facebook-token", facebookAccount.getToken());
            editor.putString("account-facebook-name", facebookAccount.getName());
            editor.putString("account-fb-email", facebookAccount.getFacebookEmail());
            editor.putString("account-facebook-id", facebookAccount.getFacebookId());
        } else if (account.getType() == Account.Type.GOOGLE) {
            final GoogleAccount googleAccount = (GoogleAccount) account;
            editor.putString("account-googleplus-token", googleAccount.getAccessToken());
            editor.putString("account-googleplus-name", googleAccount.getName());
        }
        else if(account.getType() == Account.Type.APPLE) {
            final AppleAccount appleAccount = (AppleAccount)account;
            editor.putString("account-apple-token", appleAccount.getToken());
            editor.putString("account-apple-name", appleAccount.getName());
        }
        else {
            // Device and email accounts share this branch, so a device account stores its uuid and
            // hashed password under the email login keys.
            editor.putString("account-login", account.getName());
            editor.putString("account-password", account.getPassword());
            if (account.getType() == Account.Type.EMAIL) {
                final EmailAccount emailAccount = (EmailAccount) account;
                editor.putLong("guest-account-expiration-date", emailAccount.getExpirationDate() != null
                        ? emailAccount.getExpirationDate().getTime() : -1);
            }
        }
        editor.apply();
        // Runs after apply and passes the login id, which is null if none was set.
        HelpshiftSupport.setUserId(account.getLoginId());
    }

    public void setAccount(final Account account) {
        this.account = account;
        // Resets tracking with empty player and world values, so getServerName returns an empty
        // string until the next trackAccountInfo.
        trackAccountInfo("", "", "");
    }

    public void saveAdId(final String adId, boolean limited) {
        final PreferenceStore.PreferencesEditor editor = preferences.edit();
        editor.putString("AdId", adId);
        editor.putBoolean("Limited", limited);
        editor.apply();
        // Posted as sticky only when the session's tracking is enabled, so subscribers registering
        // later still receive the latest change.
        if (advertisingId.session.isTrackingEnabled()) {
            EventBus.getDefault().postSticky(new AdIdChangedEvent());
        }
    }

    /**
     * The world name that the last trackAccountInfo reported, or null before the first.
     */
    public String getServerName() {
        return trackedServerName;
    }

    public void trackAccountInfo(String id, String serverId, String serverName) {
        final HashMap<String, String> trackingAttributes = new HashMap<>(3);
        // The player ID of the user
        trackingAttributes.put("Player ID", id);
        // The ID of the world/server
        trackingAttributes.put("World ID", serverId);
        // The name of the world/server
        trackingAttributes.put("World Name", serverName);
        trackedServerName = serverName;
        // The account type
        trackingAttributes.put("Account Type", account.getTypeName());
        // getTypeName throws for a type code outside Type, and it runs before anything is tracked.
        AccountTracker.track(account, trackingAttributes);
    }

    /**
     * @return the values for the login of the user. Email, password, deviceId.
     */
    @Override
    public Map getPropertyMap() {
        // Delegates to the current subclass. Device and email accounts return deviceId from
        // getDeviceId rather than the uuid, plus login and password.
        return account.buildRequestParams(this);
    }

    public Account getAccount() {
        return account;
    }

    public String getAdId() {
        return advertisingIdValue;
    }

    public String getDeviceId() {
        return preferences.getString("account-device_id", "");
    }

    public String getDeviceModel() {
        return Build.MODEL + " " + Build.VERSION.RELEASE;
    }

    public String getStoredAdId() {
        return preferences.getString("AdId", null);
    }

    public String getRejectedWorlds() {
        // The key is per account name; for example, name "abc" reads "rejected-worlds#abc", so
        // each account keeps its own list.
        return preferences.getString("rejected-worlds#" + account.getName(), "");
    }

    public void setRejectedWorlds(String rejectedWorlds) {
        preferences.edit().putString("rejected-worlds#" + account.getName(), rejectedWorlds).apply();
    }

    public void setGooglePlusToken(String accessToken) {
        // Writes only the token; the stored type tag and name stay unchanged.
        preferences.edit().putString("account-googleplus-token", accessToken).apply();
    }
}
