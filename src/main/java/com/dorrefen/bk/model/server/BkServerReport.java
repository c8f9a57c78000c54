/*
 * Model of one report; the int fields default to 0, and content stays null until a "content" key
 * is present.
 */
package com.dorrefen.bk.model.server;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

public class BkServerReport
{
	@Extract
	public BkDeviceDate date;
	@Extract
	public int habitat;
	@Extract
	public int type;
	@Extract
	public int id;
	@Extract
	public boolean published;
	@Extract
	public BkServerReportContent content;
}
