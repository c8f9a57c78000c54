/*
 * Holds a movement between two habitats: units and resources keyed by int id, departure and
 * arrival times, a type, an id and the slowest unit's id.
 */
package com.dorrefen.bk.model.server;

import android.util.SparseIntArray;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

public class BkServerTransit {
    @Extract
    public SparseIntArray unitDictionary;
    @Extract
    public SparseIntArray resourceDictionary;
    /**
     * The int fields default to -1, and the extractor passes that value along when it reads each
     * key.
     */
    @Extract
    public int destinationHabitat = -1;
    @Extract
    public int sourceHabitat = -1;
    @Extract
    public BkDeviceDate departureTime;
    @Extract
    public BkDeviceDate destinationETA;
    @Extract
    public int transitType = -1;
    @Extract
    public String id;
    @Extract
    public int slowestUnitId = -1;
}
