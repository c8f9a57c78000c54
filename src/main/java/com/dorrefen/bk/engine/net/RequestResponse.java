/*
 * Holds the parsed parts of a server reply. fromObject creates an empty response and lets GalvoDex
 * fill it from a property-list object.
 */
package com.dorrefen.bk.engine.net;

import com.dd.plist.NSObject;

import galvodex.Extract;
import galvodex.GalvoDex;

public class RequestResponse {
    @Extract
    public ClientCommand clientCommand;

    @Extract
    public RequestInformation requestInformation;

    @Extract
    public String info;

    public static RequestResponse fromObject(NSObject object) {
        return GalvoDex.extractFrom(object).into(new RequestResponse());
    }
}
