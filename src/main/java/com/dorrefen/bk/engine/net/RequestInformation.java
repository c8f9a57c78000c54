package com.dorrefen.bk.engine.net;

import galvodex.Extract;

/**
 * Holds miscellaneous information that the server returns along with the result.
 *
 */
public class RequestInformation {
    /**
     * Starts at -1, as does welveRaChangeDate. These initial values are what the extractor
     * passes as defaults.
     */
    @Extract
    public int paymentAmount = -1;

    @Extract
    public String message;

    @Extract
    public String habitatName;

    @Extract
    public int habitatId;

    @Extract
    public String url;

    @Extract
    public long welveRaChangeDate = -1;

    @Extract
    public String commentPlayerNick;
}
