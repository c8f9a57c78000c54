/*
 * Holds one reservation record whose annotated public fields are set by the matching model
 * extractor.
 */
package com.dorrefen.bk.model.server;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

public class BkServerReservation {
    /**
     * id and player start at -1, while status and habitat start at 0.
     */
    @Extract
    public int id = -1;

    @Extract
    public int player = -1;

    @Extract
    public BkDeviceDate reservationDate;

    @Extract
    public BkDeviceDate expirationDate;

    @Extract
    public int status;

    @Extract
    public int habitat;

    @Extract
    public boolean hasClash;
}
