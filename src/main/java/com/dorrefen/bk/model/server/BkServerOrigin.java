package com.dorrefen.bk.model.server;

import galvodex.Extract;

/** A coordinate pair. */
public class BkServerOrigin {

	/** The x-coordinate of this coordinate pair. */
	@Extract
	public int x;

	/** The y-coordinate of this coordinate pair. */
	@Extract
	public int y;
}
