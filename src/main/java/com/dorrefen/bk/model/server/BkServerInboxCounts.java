/*
 * Holds inbox totals per category, with favorite discussions and favorite forum threads counted
 * under their own dotted keys, and report counts kept as a map from string key to integer.
 */
package com.dorrefen.bk.model.server;

import java.util.Map;

import galvodex.Extract;

public class BkServerInboxCounts {
    //-------------------
    //-nsmodel ivars-----
    //-------------------

	@Extract(name = "Discussion")
	public int discussionCount;

	@Extract (name = "Discussion.favorites")
	public int discussionFavoriteCount;

	@Extract (name = "SystemMessage")
	public int systemMessageCount;

	@Extract (name = "AllianceReport")
	public int allianceReportCount;

	@Extract (name = "ForumThread")
	public int forumThreadCount;

	@Extract (name = "ForumThread.favorites")
	public int favoritesForumThreadCount;

	@Extract (name = "Report")
	public Map<String, Integer> reportCountArray;
}
