package com.dorrefen.bk.ext;

/**
 * What a session tells about the game server it talks to: its address, the session's token and
 * authentication key, and whether it is a demo session.
 */
public interface ContextAccess {

    String getUrl();

    String getToken();

    String getAuthKey();

    boolean isDemo();
}
