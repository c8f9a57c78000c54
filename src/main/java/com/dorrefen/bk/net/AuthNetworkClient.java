/*
 * Builds the NetworkAction values for a token check, an authorization-code exchange, a token
 * refresh and a default call, and executes any action by handing it straight to an
 * OkHttpNetworkClient. The methodType chosen here selects the transport in OkHttpNetworkClient: 0
 * sends the parameters in a GET query string and 1 sends them as a POST form body. All four
 * builders set requireDomain to false.
 */
package com.dorrefen.bk.net;

import com.dorrefen.bk.engine.net.NetworkException;

import java.io.InputStream;
import java.util.Map;

import app.net.parse.HttpConnection;

public class AuthNetworkClient implements RequestExecutor {

    /**
     * Each AuthNetworkClient owns one client, so its read and connect timeouts apply to every
     * execute call made through it.
     */
    private final HttpConnection client = new OkHttpNetworkClient();

    public static NetworkAction createTokenRequest(String token) {
        final ParameterBuilder parameters = ParameterBuilder.create();
        parameters.putString("token", token);
        return NetworkAction.NetworkActionBuilder
                .newBuilder()
                .requireDomain(false)
                .methodType(0)
                .parameters(parameters)
                .build();
    }

    public static NetworkAction createAuthCodeRequest(String authCodeValue, String clientId, String redirectUri) {
        final ParameterBuilder parameters = ParameterBuilder.create();
        parameters.putString("code", authCodeValue);
        parameters.putString("client_id", clientId);
        // The fixed suffix is appended to the caller's value, so redirectUri should be passed
        // without it; for example "app" is sent as "app:/oauth2redirect".
        parameters.putString("redirect_uri", redirectUri + ":/oauth2redirect");
        parameters.putString("grant_type", "authorization_code");
        return NetworkAction.NetworkActionBuilder
                .newBuilder()
                .requireDomain(false)
                .methodType(1)
                .parameters(parameters)
                .build();
    }

    public static NetworkAction createRefreshRequest(String refreshToken, String clientId) {
        final ParameterBuilder parameters = ParameterBuilder.create();
        parameters.putString("refresh_token", refreshToken);
        parameters.putString("client_id", clientId);
        parameters.putString("grant_type", "refresh_token");
        return NetworkAction.NetworkActionBuilder
                .newBuilder()
                .requireDomain(false)
                .methodType(1)
                .parameters(parameters)
                .build();
    }

    public static NetworkAction createDefaultRequest() {
        // This is the only builder here that sets hostUrlType (2), and it adds no parameters.
        return NetworkAction.NetworkActionBuilder.newBuilder()
                .hostUrlType(2)
                .requireDomain(false)
                .methodType(1)
                .build();
    }

    @Override
    public InputStream execute(NetworkAction action, Map<String, String> headers) throws NetworkException {
        return client.execute(action, headers);
    }
}
