package com.dorrefen.bk.model.server;

import androidx.annotation.NonNull;

import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;
import galvodex.GalvoDex;

/**
 * Silver trading settings, parsed from a plist response.
 */
public class BkServerSilverTradingSettings extends RequestResponse {
    @Extract
    BkDeviceDate activatedUntil;
    /**
     * This field starts as the construction time, so it is non-null before and after an extraction
     * that lacks the key.
     */
    @NonNull
    @Extract
    BkDeviceDate nextTradeTime = BkDeviceDate.now();
    /**
     * The empty default keeps this field non-null.
     */
    @NonNull
    @Extract
    protected int[] habitatArray = new int[]{};
    /**
     * -1 stands until the response carries "playerGold".
     */
    @Extract
    int playerGold = -1;

    /**
     * Each call extracts into a fresh instance.
     */
    public static BkServerSilverTradingSettings parse(NSObject object, extraction.ExtractionContext context) {
        return GalvoDex.extractFrom(object).with(context).into(new BkServerSilverTradingSettings());
    }

    public BkDeviceDate getActivatedUntil() {
        return activatedUntil;
    }

    /**
     * This returns the field itself, so a caller that changes the array changes this object.
     */
    public int[] getHabitatArray() {
        return habitatArray;
    }

    public BkDeviceDate getNextTradeTime() {
        return nextTradeTime;
    }

    /** The habitats the trading runs for; see getHabitatArray. */
    public int[] getHabitatIds() {
        return getHabitatArray();
    }

    /** Until when the trading runs (null when it is not active); see getActivatedUntil. */
    public BkDeviceDate getEndDate() {
        return getActivatedUntil();
    }

    /** When the next trade takes place; see getNextTradeTime. */
    public BkDeviceDate getTradeDate() {
        return getNextTradeTime();
    }

}
