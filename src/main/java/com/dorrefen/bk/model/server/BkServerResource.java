/*
 * Holds one resource record whose annotated fields are filled by its model extractor.
 */
package com.dorrefen.bk.model.server;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

public class BkServerResource {
    @Extract
    public int amount = -1;

    /**
     * Unlike the three amount fields, which start at -1, resourceId starts at 0.
     */
    @Extract
    public int resourceId;

    @Extract
    public int storeAmount = -1;

    @Extract
    public int generateAmount = -1;

    @Extract
    public BkDeviceDate lastUpdate;
}
