/*
 * Holds an inbox response: nested message data and counts, unread counters and thread id arrays,
 * and alliance help fields, with fromObject as the entry point that builds one from a
 * property-list object.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;
import com.dorrefen.common.model.BkDeviceDate;

import extraction.ExtractionContext;
import galvodex.Extract;
import galvodex.GalvoDex;

public class BkServerInbox extends RequestResponse {

	//-------------------
	//-nsmodel ivars-----
	//-------------------
	@Extract (name = "Data")
	public BkServerInboxData data;

	@Extract(name = "inboxCounts")
	public BkServerInboxCounts counts;
	
	/**
	 * Counters start at -1 and arrays at null; the extractor hands these current values to its
	 * getters as defaults.
	 */
	@Extract
	public int unreadSystemMessageCount = -1;

	@Extract
	public int unreadReportCount = -1;

	@Extract
	public int unreadRealDiscussionCount = -1;

	@Extract
	public int unreadRealFavoriteDiscussionCount = -1;

	@Extract
	public String[] unreadThreadArray = null;

	@Extract
	public String[] unreadFavoriteThreadArray = null;

	@Extract
	public int allianceHelpMemberCount;
	
	@Extract
	public BkDeviceDate allianceHelpLastChangeDate;

	//-------------------
	//-extraction---------
	//-------------------
	public static BkServerInbox fromObject(NSObject obj, ExtractionContext context) {
		return GalvoDex.extractFrom(obj).with(context).into(new BkServerInbox());
	}
}
