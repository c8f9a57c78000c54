package com.dorrefen.bk.model.server;

import com.dorrefen.common.model.BkDeviceDate;

import galvodex.Extract;

/** Base class for timed orders. */
public abstract class BkServerOrder {

	/** The id of this order */
	@Extract
	public String id;

	/** The duration in seconds of the order */
	@Extract
	public int durationInSeconds;

	/** The duration factor of the order. */
	@Extract
	public double durationFactor;

	/** The date when this order is complete. */
	@Extract
	public BkDeviceDate complete;
}
