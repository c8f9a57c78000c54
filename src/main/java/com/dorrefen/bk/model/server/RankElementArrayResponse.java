/*
 * Response carrying alliance and player rankings; parseFrom runs extraction into a new instance.
 * The ranks field carries no @Extract annotation.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSObject;
import com.dorrefen.bk.engine.net.RequestResponse;

import galvodex.Extract;
import galvodex.GalvoDex;

public class RankElementArrayResponse extends RequestResponse {

	@Extract
	public RankElement[] allianceRanks;
	@Extract
	public RankElement[] playerRanks;
	public RankElement[] ranks;

	public static RankElementArrayResponse parseFrom(NSObject nsObject) {
		return GalvoDex.extractFrom(nsObject).into(new RankElementArrayResponse());
	}
}
