package com.dorrefen.bk.model.server;

import galvodex.Extract;

/**
 * <p>An order for upgrading a habitat.</p>
 */
public class BkServerHabitatUpgradeOrder extends BkServerOrder {

	/** ID of the upgrade to perform. */
	@Extract
	public int upgradeId;

	/** An optional destination habitat, -1 if none. */
	@Extract
	public int destinationHabitat = -1;
}
