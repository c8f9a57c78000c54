/*
 * Response type for report requests whose payload is the server data under the "Data" key.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;

import galvodex.Extract;
import galvodex.GalvoDex;

import extraction.ExtractionContext;

public class BkReportResponse extends RequestResponse {

	/**
	 * Builds a fresh response and fills it through GalvoDex using the given extraction context.
	 */
	public static BkReportResponse fromObject(NSObject obj, ExtractionContext context) {
		return GalvoDex.extractFrom(obj).with(context).into(new BkReportResponse());
	}

	@Extract(name = "Data")
	public BkServerData data;
}
