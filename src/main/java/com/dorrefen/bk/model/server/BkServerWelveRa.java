/*
 * Holds a response parsed through GalvoDex into BkServerWelveRa. The @Extract fields are filled by
 * BkServerWelveRa$$ModelExtractor. The bridges field is not annotated, so extraction never sets
 * it; callers set and read it only through its accessors.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.ArrayList;
import java.util.List;

import galvodex.Extract;
import galvodex.GalvoDex;

public class BkServerWelveRa extends RequestResponse {

    @Extract
    public String key;

    @Extract
    public boolean published = false;

    /**
     * This field stays null unless the response contains "welveRaInfo".
     */
    @Extract
    public BkWelveRaInfo welveRaInfo = null;

    @Extract(shouldApplyTimeDelta = false)
    BkDeviceDate nextAllowedCalculationTime;

    /**
     * Starts as an empty raw ArrayList. setBridges replaces the list object itself rather than
     * copying into it, so anyone holding the old list does not see the new contents.
     */
    private List bridges = new ArrayList();

    public static BkServerWelveRa parse(NSObject object, extraction.ExtractionContext context) {
        return GalvoDex.extractFrom(object).with(context).into(new BkServerWelveRa());
    }

    public List getBridges() {
        return bridges;
    }
    public void setBridges(List bridges) {
        this.bridges = bridges;
    }
}
