/*
 * Holds the inbox's discussion, system message, alliance report and forum thread lists plus
 * alliance and player lists, each null until its key is extracted.
 */
package com.dorrefen.bk.model.server;

import galvodex.Extract;

public class BkServerInboxData {
    //-------------------
    //-nsmodel ivars-----
    //-------------------

	@Extract(name = "Discussion")
	public BkServerDiscussion[] discussion;

	@Extract(name = "SystemMessage")
	public BkServerSystemMessage[] systemMessage;

	@Extract(name = "AllianceReport")
	public BkServerAllianceReport[] allianceReport;

	@Extract(name = "ForumThread")
	public BkServerForumThread[] forumThread;

	@Extract(name = "Alliance")
	public BkServerAlliance[] alliances;

	@Extract(name = "Player")
	public BkServerPlayer[] players;
}
