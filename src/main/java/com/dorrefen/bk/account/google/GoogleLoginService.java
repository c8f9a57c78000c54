/*
 * Handles Google OAuth token traffic for the login flow: exchanging an auth code for tokens,
 * refreshing them, sending a token request whose reply is ignored, and decoding an ID token into a
 * GoogleAccount locally. Each network method fetches the activity's ServerRequestHandler and
 * builds a NetworkAction through AuthNetworkClient. It then passes requestWithHostType a URL
 * resolver, the shared requestFactory, a stream-to-string reader, and a parser that reports to the
 * caller's callbacks. Without a request handler nothing is sent and neither callback runs.
 */
package com.dorrefen.bk.account.google;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.support.GameSession;
import app.support.StringIds;

import app.callback2.Action;
import app.callback2.ResultCallback;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.net.AuthNetworkClient;
import com.dorrefen.bk.net.NetworkAction;
import com.dorrefen.bk.net.ServerRequestHandler;
import com.dorrefen.bk.net.UrlUtils;
import com.dorrefen.bk.ui.main.BkBaseActivity;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;

@SuppressWarnings("Convert2MethodRef")
class GoogleLoginService {

    @NonNull
    private final GameSession app;

    @NonNull
    private final String clientId;

    @NonNull
    private final AuthNetworkClient requestFactory;

    GoogleLoginService(@NonNull GameSession app) {
        this.app = app;
        // Resolved once from resources and reused by both the code exchange and the refresh
        // request.
        clientId = app.getString(StringIds.google_client_id);
        requestFactory = new AuthNetworkClient();
    }

    void exchangeAuthCode(final String authCode, final BkBaseActivity activity,
                          final ResultCallback<GoogleAuthTokens> onSuccess,
                          final ResultCallback<Throwable> onError) {
        // Taken from the activity at call time; a null handler makes the whole call a silent
        // no-op.
        final ServerRequestHandler requestHandler = activity.getRequestHelper().getRequestHandler();
        NetworkAction networkAction = AuthNetworkClient.createAuthCodeRequest(authCode, clientId,
                app.getPackageName());

        if (requestHandler != null) {
            // The host type handed to the resolver is ignored, since exchangeUrl returns one
            // endpoint for every type. The response stream is read to a string before
            // parseAuthTokens runs.
            requestHandler.requestWithHostType(
                    type -> exchangeUrl(type),
                    requestFactory,
                    networkAction,
                    s -> UrlUtils.readStreamAsString((InputStream) s),
                    s -> parseAuthTokens(onSuccess, onError, (String) s),
                    onError
            );
        }
    }

    /**
     * Works without a network call. For a token shaped "aaa.bbb.ccc", split gives three parts and
     * index 1, "bbb", is Base64url-decoded. A token with fewer than three parts is rejected; extra
     * parts are accepted and ignored.
     */
    void loginWithIdToken(final String idToken, final ResultCallback<GoogleAccount> onSuccess,
                          final ResultCallback<Throwable> onError) {
        if (idToken != null) {
            String[] tokenParts = idToken.split("\\.");

            if (tokenParts.length > 2) {
                // The second dot-separated part of the token holds the JSON payload
                byte[] decodedJwt = Base64.decode(tokenParts[1], Base64.URL_SAFE | Base64.NO_WRAP);
                try {
                    // UTF-8 is a charset every Java platform must support, so this catch exists
                    // only because the constructor declares the exception.
                    String decoded = new String(decodedJwt, "UTF-8");
                    GoogleAccount account = decodeAccount(decoded);
                    if (account != null) {
                        // The whole raw ID token, not the decoded payload, becomes the account's
                        // access token; GoogleTokenHelper later sends it to the server.
                        account.setAccessToken(idToken);
                        onSuccess.accept(account);
                    } else {
                        // Reached both when the payload is not valid JSON and when there is no
                        // AccountManager.
                        onError.accept(new NullPointerException("GoogleAccount is null"));
                    }
                } catch (UnsupportedEncodingException e) {
                    onError.accept(e);
                }
            } else {
                IllegalStateException illegalStateException = new IllegalStateException(
                        "idToken contains wrong number of parts separated by dot");
                onError.accept(illegalStateException);
            }
        } else {
            onError.accept(new NullPointerException("idToken cannot be null"));
        }
    }

    @Nullable
    private GoogleAccount decodeAccount(@NonNull String jsonString) {
        String name;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Only the name claim is read; a payload without it gives an empty name rather than an
            // error.
            name = jsonObject.has("name") ? jsonObject.getString("name") : "";
        } catch (JSONException e) {
            Logger.forTag("GoogleRequest").error(
                    "error occurred when decoding account from json: " + jsonString);
            return null;
        }
        AccountManager accountManager = app.accountManager;
        if (accountManager != null) {
            // The hashed device id is passed as the account's password argument.
            return new GoogleAccount(name, accountManager.getHashedDeviceId());
        }

        return null;
    }

    /**
     * The host type is unused; all three URL helpers return the same token endpoint.
     */
    private static String exchangeUrl(int type) {
        return "https://www.googleapis.com/oauth2/v4/token";
    }

    /**
     * The reply body is read but dropped by runCallback, so onSuccess only signals that the
     * request finished without error.
     */
    void fetchAccountInfo(final String accessToken, final BkBaseActivity activity,
                          final Action onSuccess,
                          final ResultCallback<Throwable> onError) {
        final ServerRequestHandler requestHandler = activity.getRequestHelper().getRequestHandler();
        final NetworkAction networkAction = AuthNetworkClient.createTokenRequest(accessToken);

        if (requestHandler != null) {
            requestHandler.requestWithHostType(
                    type -> loginUrl(type),
                    requestFactory,
                    networkAction,
                    s -> UrlUtils.readStreamAsString((InputStream) s),
                    s -> runCallback(onSuccess, (String) s),
                    onError
            );
        }

    }

    void refreshAccessToken(final GoogleAuthTokens tokens, final BkBaseActivity activity,
                            final ResultCallback<GoogleAuthTokens> onSuccess,
                            final ResultCallback<Throwable> onError) {

        final ServerRequestHandler requestHandler = activity.getRequestHelper().getRequestHandler();
        // Sends the stored refresh token with the client id; the reply is parsed the same way as a
        // code exchange.
        final NetworkAction networkAction = AuthNetworkClient.createRefreshRequest(
                tokens.getRefreshToken(), clientId);

        if (requestHandler != null) {
            requestHandler.requestWithHostType(
                    type -> refreshUrl(type),
                    requestFactory,
                    networkAction,
                    s -> UrlUtils.readStreamAsString((InputStream) s),
                    s -> parseRefreshedTokens(onSuccess, onError, (String) s),
                    onError
            );
        }
    }

    private static String loginUrl(int type) {
        return "https://www.googleapis.com/oauth2/v4/token";
    }

    private static String refreshUrl(int type) {
        return "https://www.googleapis.com/oauth2/v4/token";
    }

    /**
     * retVal is only there to fit the parser slot of requestWithHostType.
     */
    private static void runCallback(@NonNull Action onSuccess, @NonNull String retVal) {
        onSuccess.call();
    }

    /**
     * A null parse result and any exception from the parser both go to failure, so success only
     * ever receives non-null tokens.
     */
    private static void parseAuthTokens(ResultCallback<GoogleAuthTokens> success,
                                        ResultCallback<Throwable> failure,
                                        @NonNull String retVal) {
        try {
            GoogleAuthTokens tokens = GoogleAuthTokens.Companion.parse(retVal);
            if (tokens != null) {
                success.accept(tokens);
            } else {
                failure.accept(new IllegalStateException("Cannot decode google tokens"));
            }
        } catch (Exception e) {
            failure.accept(e);
        }
    }

    /**
     * Behaves exactly like parseAuthTokens: a null result or a thrown exception goes to failure.
     */
    private static void parseRefreshedTokens(ResultCallback<GoogleAuthTokens> success,
                                             ResultCallback<Throwable> failure,
                                             @NonNull String retVal) {
        try {
            GoogleAuthTokens tokens = GoogleAuthTokens.Companion.parse(retVal);
            if (tokens != null) {
                success.accept(tokens);
            } else {
                failure.accept(new IllegalStateException("Cannot decode google tokens"));
            }
        } catch (Exception e) {
            failure.accept(e);
        }
    }
}
