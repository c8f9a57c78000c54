/*
 * One buff with a string id, an integer buff id and an expiration date.
 */
package com.dorrefen.bk.model.server;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

public class BkServerHabitatBuff {
    @Extract
    public String id;
    @Extract
    public BkDeviceDate expirationDate;
    @Extract
    public int buffId;
}
