package com.dorrefen.bk.model.server;

import galvodex.Extract;

/**
 * One sharing relation between two alliances, as sent by the server.
 */
public class BkServerAllianceSharing {
    /**
     * The id which identifies this sharing relation.
     */
    @Extract
    public String id;
    /**
     * The id of the source alliance.
     */
    @Extract
    public int sourceAlliance;
    /**
     * The id of the destination alliance.
     */
    @Extract
    public int destinationAlliance;
    /**
     * The type of the sharing.
     */
    @Extract
    public int type;
    /**
     * Flag whether the sharing is accepted.
     */
    @Extract
    public boolean accepted;

}
