/*
 * Sends account and login requests to the game server and hands each parsed binary property-list
 * reply to a caller-supplied callback. Each public method builds a parameter map, mostly from the
 * account manager's request params plus its own fields, and picks an action name under
 * "wa/LoginAction/" or "wa/". It then reaches sendRequest or sendRequestWithCallbacks, which wrap
 * one HTTP POST in a NetworkTask run through the activity's executeCommandWithFlag. The only state
 * shared across calls is googleAdIdSent, which both send methods set whenever the outgoing
 * parameters carry a "googleAdId" key.
 */
package com.dorrefen.bk.model;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.NSObject;
import app.support.GameSession;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.net.HttpPlistClient;
import com.dorrefen.bk.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoginSession {

    /**
     * Chooses which server action changeAccountToMail posts: REGISTER maps to
     * changeAccount2MailPortable, FROM_FACEBOOK to changeAccountFromFacebook2Mail and
     * FROM_GOOGLE_PLUS to changeAccountFromGoogle2Mail.
     */
    public enum RegisterType {
        REGISTER,
        FROM_FACEBOOK,
        FROM_GOOGLE_PLUS
    }

    /**
     * Set to true when a request carrying "googleAdId" is queued, before it runs, so a request
     * that later fails still leaves it true; nothing in this class sets it back to false.
     */
    private boolean googleAdIdSent;

    /**
     * Same as the full overload, with the flag passed to executeCommandWithFlag fixed at false.
     */
    private void sendRequest(final String action, final String urlString,
                             final String basePath,
                             final Map<String, String> params,
                             final BkActivity context,
                             final PlistCallback callback) {
        sendRequest(action, urlString, basePath, params, context, callback, false);
    }

    /**
     * The interaction flag is not read here; it is forwarded unchanged as the second argument of
     * executeCommandWithFlag.
     */
    private void sendRequest(final String action, final String urlString,
                             final String basePath,
                             final Map<String, String> params,
                             final BkActivity context,
                             final PlistCallback callback, final boolean interaction) {

        if (params.containsKey("googleAdId")) {
            googleAdIdSent = true;
        }

        // The session is captured before the task is built, because execute needs it later to
        // obtain the app context for the HTTP client.
        final GameSession context1 = context.getBkContext();
        context.executeCommandWithFlag(new NetworkTask() {

            // Written by execute and read by onPostExecute; it stays null until the reply has been
            // parsed.
            private NSObject plist;

            @Override
            public void execute() throws NetworkException {
                // A malformed URL fails here as a NETWORK-type exception, before the try block
                // below, so it is never reported as PARSING.
                URL url = toUrl(urlString);
                HttpPlistClient client = new HttpPlistClient(url, context1.getAppContext());
                // The action is appended to the base path, e.g. "wa/LoginAction/" + "create" gives
                // "wa/LoginAction/create".
                String wa = basePath + action;
                try {
                    plist = BinaryPropertyListParser.parse(client.post(wa, params));
                } catch (Exception e) {
                    throw new NetworkException(e, NetworkException.Type.PARSING);
                }

            }

            @Override
            public void onPostExecute() {
                // A null callback is allowed; the request still runs and its reply is dropped.
                if (callback != null) {
                    callback.onResult(plist);
                }
            }
        }, interaction);
    }

    /**
     * Builds its map from scratch rather than from buildRequestParams, sending one credential set
     * chosen by account type. A Facebook account sends its token, a Google+ account its token, and
     * any other type (including a null type, since equals(null) is false) sends login and
     * password. The advertising id is always added, so this call always sets googleAdIdSent.
     */
    public void addGoogleAdId(final BkActivity context,
                              final PlistCallback callback) {
        final GameSession bkContext = context.getBkContext();
        final String action = "addGoogleAdId";
        final String serverUrl = bkContext.getServerUrl();
        final String basePath = "wa/LoginAction/";

        final AccountManager accountManager = bkContext.accountManager;
        final Map<String, String> params = new HashMap<String, String>();
        final AccountManager.Type accountType = accountManager.getAccountType();

        if (AccountManager.Type.FACEBOOK.equals(accountType)) {
            String facebookToken = accountManager.getFacebookToken();
            params.put("facebookAccessToken", facebookToken);
        } else if (AccountManager.Type.GOOGLEPLUS.equals(accountType)) {
            String googleToken = accountManager.getGooglePlusToken();
            params.put("googleAccessToken", googleToken);
        } else {
            final String login = accountManager.getLogin();
            final String password = accountManager.getPassword();
            params.put("login", login);
            params.put("password", password);
        }
        params.put("googleAdId", accountManager.getAdvertisingId());

        sendRequest(action, serverUrl, basePath, params, context, callback, false);
    }

    public void createAccount(final String name, final BkActivity context,
                              final PlistCallback callback) {
        final GameSession bkContext = context.getBkContext();
        final String action = "create";
        // Targets the current world's own base URL instead of the general server URL used by the
        // other calls.
        String urlString = bkContext.worldManager.getCurrentWorld().baseUrl;
        // Appends a slash only when one is missing, e.g. "host/game" becomes "host/game/" while
        // "host/game/" is left unchanged.
        if (!urlString.endsWith("/")) {
            urlString += "/";
        }
        final String basePath = "wa/LoginAction/";
        // The returned map is changed with put and remove below, so it must be mutable.
        final Map<String, String> params = bkContext.accountManager.buildRequestParams();
        params.put("worldId", String.valueOf(bkContext.worldManager.getCurrentWorld().worldId));
        params.put("nick", name);
        // Removed so that no device id goes with account creation, even if buildRequestParams
        // supplied one.
        params.remove("deviceId");
        sendRequest(action, urlString, basePath, params, context, callback);
    }

    public void checkLoginCredentials(final String login, final String password,
                                      final BkActivity context,
                                      final PlistCallback callback) {
        final GameSession bkContext = context.getBkContext();
        final String action = "checkValidLogin";
        final String serverUrl = bkContext.getServerUrl();
        final String basePath = "wa/LoginAction/";
        final Map<String, String> params = context.getBkContext().accountManager
                .buildRequestParams();
        // put replaces any login or password buildRequestParams already held, so the values typed
        // by the user are the ones checked.
        params.put("login", login);
        params.put("password", password);
        // The only credential check that passes true as the executeCommandWithFlag flag; the
        // Facebook and Google checks pass false.
        sendRequest(action, serverUrl, basePath, params, context, callback, true);
    }

    public void checkFacebookLogin(final String facebookAccessToken,
                                   final BkActivity context,
                                   final PlistCallback callback) {
        final GameSession bkContext = context.getBkContext();
        final String action = "checkValidLogin";
        final String serverUrl = bkContext.getServerUrl();
        final String basePath = "wa/LoginAction/";
        final Map<String, String> params = context.getBkContext().accountManager
                .buildRequestParams();
        params.put("facebookAccessToken", facebookAccessToken);
        // Uses the same checkValidLogin action as the password check; the server tells the cases
        // apart by which credential key is present.
        sendRequest(action, serverUrl, basePath, params, context, callback);
    }

    public void checkGoogleLogin(final String plusAccessToken,
                                 final BkActivity context,
                                 final PlistCallback callback) {
        final GameSession bkContext = context.getBkContext();
        final String action = "checkValidLogin";
        final String serverUrl = bkContext.getServerUrl();
        final String basePath = "wa/LoginAction/";
        final Map<String, String> params = context.getBkContext().accountManager
                .buildRequestParams();
        params.put("googleAccessToken", plusAccessToken);
        sendRequest(action, serverUrl, basePath, params, context, callback);
    }

    public void changeAccountToFacebook(final String facebookAccessToken, final boolean force,
                                        final BkActivity context, final PlistCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("facebookAccessToken", facebookAccessToken);
        // The "force" key is sent only when force is true; with false it is left out entirely
        // rather than sent as "false".
        if (force) {
            parameters.put("force", "true");
        }
        // Passes true as the flag, while the Google variant below uses the overload that passes
        // false.
        sendAuthRequest("changeAccount2FacebookPortable", parameters, context, callback, true);
    }

    public void changeAccountToGoogle(final String googlePlusAccessToken, final boolean force,
                                      final BkActivity context, final PlistCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("googleAccessToken", googlePlusAccessToken);
        if (force) {
            parameters.put("force", "true");
        }
        sendAuthRequest("changeAccount2GooglePortable", parameters, context, callback);
    }

    public void changeEmail(final String newEmail, final String password,
                            final BkActivity context, final PlistCallback callback) {
        final GameSession bkContext = context.getBkContext();
        final String action = "changeEmail";
        final String serverUrl = bkContext.getServerUrl();
        final String basePath = "wa/LoginAction/";
        final Map<String, String> params = context.getBkContext().accountManager
                .buildRequestParams();
        params.put("newEmail", newEmail);
        params.put("password", password);
        sendRequest(action, serverUrl, basePath, params, context, callback);
    }

    public void changePassword(final String oldPassword, final String newPassword,
                               final BkActivity context,
                               final PlistCallback callback) {
        final GameSession bkContext = context.getBkContext();
        final String action = "changePassword";
        final String serverUrl = bkContext.getServerUrl();
        final String basePath = "wa/LoginAction/";
        final Map<String, String> params = context.getBkContext().accountManager
                .buildRequestParams();
        // The old password goes under "password", replacing any stored password from
        // buildRequestParams.
        params.put("password", oldPassword);
        params.put("newPassword", newPassword);
        sendRequest(action, serverUrl, basePath, params, context, callback);
    }

    public void lostPassword(final String login, final BkActivity context,
                             final PlistCallback callback) {
        final GameSession bkContext = context.getBkContext();
        final String action = "lostPassword";
        final String serverUrl = bkContext.getServerUrl();
        final String basePath = "wa/LoginAction/";
        final Map<String, String> params = context.getBkContext().accountManager
                .buildRequestParams();
        // Removed so the reset request carries the given login but no password.
        params.remove("password");
        params.put("login", login);
        sendRequest(action, serverUrl, basePath, params, context, callback);
    }

    public void changeAccountToMail(String mail, String password, RegisterType registerType,
                                    BkActivity context, PlistCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("email", mail);
        parameters.put("newPassword", password);
        String action;
        // A null registerType throws NullPointerException at this switch; the default branch is
        // reached only by enum constants not listed.
        switch (registerType) {
            case REGISTER:
                action = "changeAccount2MailPortable";
                break;
            case FROM_FACEBOOK:
                action = "changeAccountFromFacebook2Mail";
                break;
            case FROM_GOOGLE_PLUS:
                action = "changeAccountFromGoogle2Mail";
                break;
            default:
                action = "changeAccount2MailPortable";
                break;
        }
        // The caller's email and newPassword are merged with the account params inside
        // sendAuthRequest.
        sendAuthRequest(action, parameters, context, callback, true);
    }

    public void loadWorlds(final AtomicBoolean isContactingServer,
                           BkActivity bkActivity, PlistCallback callback, Runnable errorListener) {
        final GameSession bkContext = bkActivity.getBkContext();

        final String serverUrl = bkContext.getServerUrl();
        // Unlike the login calls, the base path is just "wa/", so the request goes to "wa/worlds".
        final String basePath = "wa/";

        final Map<String, String> params = bkContext.accountManager.buildRequestParams();
        // Language and country joined with an underscore, e.g. English in the US gives "en_US"; a
        // locale with no country gives "en_".
        params.put("lang", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        final String action = "worlds";
        boolean canCancel = true;
        // Clears the caller's in-progress flag once the request attempt ends, whether it succeeded
        // or failed.
        Runnable finishListener = new Runnable() {
            @Override
            public void run() {
                isContactingServer.set(false);
            }
        };
        sendRequestWithCallbacks(action, serverUrl, basePath, params, bkActivity, callback, finishListener, canCancel, errorListener);

    }

    /**
     * The error listener runs when the request or parsing fails, the finish listener
     * runs after every attempt.
     */
    private void sendRequestWithCallbacks(final String action, final String urlString,
                                          final String basePath,
                                          final Map<String, String> params,
                                          final BkActivity context,
                                          final PlistCallback callback,
                                          final Runnable finishListener,
                                          final boolean canCancel,
                                          final Runnable errorListener) {

        // Same googleAdIdSent rule as sendRequest.
        if (params.containsKey("googleAdId")) {
            googleAdIdSent = true;
        }

        final GameSession context1 = context.getBkContext();
        context.executeCommandWithFlag(new NetworkTask() {

            private NSObject plist;

            @Override
            public void execute() throws NetworkException {
                // A malformed URL throws here, outside the try, so neither the error nor the
                // finish listener runs in that case.
                URL url = toUrl(urlString);
                HttpPlistClient client = new HttpPlistClient(url, context1.getAppContext());
                String wa = basePath + action;
                try {
                    plist = BinaryPropertyListParser.parse(client.post(wa, params));
                } catch (Exception e) {
                    // On failure the error listener runs first, then the finally block runs the
                    // finish listener, and only then is the wrapped exception thrown.
                    if (errorListener != null) {
                        errorListener.run();
                    }
                    throw new NetworkException(e, NetworkException.Type.PARSING);
                } finally {
                    // Runs inside execute, so it comes before onPostExecute hands the result to
                    // the callback.
                    if (finishListener != null) {
                        finishListener.run();
                    }
                }

            }

            @Override
            public void onPostExecute() {
                if (callback != null) {
                    callback.onResult(plist);
                }
            }
        }, canCancel);
    }

    /**
     * Same as the full overload, with the flag fixed at false.
     */
    private void sendAuthRequest(String action, Map<String, String> parameters,
                                 BkActivity context,
                                 PlistCallback callback) {
        sendAuthRequest(action, parameters, context, callback, false);
    }

    private void sendAuthRequest(String action, Map<String, String> parameters, BkActivity context,
                                 PlistCallback callback, boolean interaction) {
        final GameSession bkContext = context.getBkContext();
        // A null map means the request carries only the account params.
        if (parameters == null) {
            parameters = bkContext.accountManager.buildRequestParams();
        } else {
            // putAll runs after the caller's puts, so on a key clash the account value replaces
            // the caller's.
            parameters.putAll(context.getBkContext().accountManager.buildRequestParams());
        }

        final String serverUrl = bkContext.getServerUrl();
        final String basePath = "wa/LoginAction/";
        sendRequest(action, serverUrl, basePath, parameters, context, callback, interaction);
    }

    /**
     * Turns a MalformedURLException into a NETWORK-type NetworkException so callers handle a
     * single exception type.
     */
    final URL toUrl(String urlString) throws NetworkException {
        URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            throw new NetworkException(e, NetworkException.Type.NETWORK);
        }
        return url;
    }

    /**
     * Reports whether any request with a "googleAdId" parameter has been queued through this
     * instance.
     */
    public boolean getGoogleAdIdSent() {
        return googleAdIdSent;
    }
}
