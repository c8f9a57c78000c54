/*
 * Holds the server's alliance report type settings as an int array that starts empty, and
 * fromPlist builds an instance from a plist through GalvoDex.
 */
package com.dorrefen.bk.model.server;

import androidx.annotation.NonNull;

import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;

import galvodex.Extract;
import galvodex.GalvoDex;

public final class BkServerAllianceReportTypeSettings extends RequestResponse {
    @NonNull
    @Extract
    public int[] reportSettings = new int[0];

    public static BkServerAllianceReportTypeSettings fromPlist(NSObject plist){
        // Starting from a new instance puts the empty-array default in place before extraction
        // writes into it.
        BkServerAllianceReportTypeSettings alliesSettings = new BkServerAllianceReportTypeSettings();
        GalvoDex.extractFrom(plist).into(alliesSettings);
        return alliesSettings;
    }
}
