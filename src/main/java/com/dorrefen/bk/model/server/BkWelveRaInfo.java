/*
 * Plain data holder for two dates, marked to skip the time delta, and a comment with its change
 * time and author; the change time and author id start at -1.
 */
package com.dorrefen.bk.model.server;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

public class BkWelveRaInfo {
	@Extract(shouldApplyTimeDelta = false)
    public BkDeviceDate nextBattleDate;
	@Extract(shouldApplyTimeDelta = false)
    public BkDeviceDate customStartDate;

    @Extract
	public String commentText;
    @Extract
	public long commentChangeDate = -1;
    @Extract
	public int commentPlayerId = -1;
    @Extract
	public String commentPlayerNick;
}
