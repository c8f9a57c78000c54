/*
 * Model of one artifact a player holds; artifactID and position start at -1 to mark them unset.
 */
package com.dorrefen.bk.model.server;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

public class BkServerPlayerArtifact
{

	@Extract
	public String id;

	@Extract
	public int artifactID = -1;
	@Extract
	public BkDeviceDate expirationDate;
	@Extract
	public BkDeviceDate insertionDate;
	@Extract
	public int position = -1;
}
