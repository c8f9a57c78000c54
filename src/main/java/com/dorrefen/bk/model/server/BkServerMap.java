package com.dorrefen.bk.model.server;

import galvodex.Extract;

/**
 * Holds a map's tiles and its frame, both null until extracted.
 */
public class BkServerMap {
	@Extract
	public BkServerTile[] tileArray;

	@Extract
	public BkServerFrame frame;
}
