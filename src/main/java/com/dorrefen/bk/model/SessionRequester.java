package com.dorrefen.bk.model;

import com.dorrefen.bk.engine.net.NetworkException;

import java.util.Map;

/**
 * Sends a session request with the given parameters to the game server.
 */
public interface SessionRequester {
    void sendRequest(Map<String, String> params) throws NetworkException;
}
