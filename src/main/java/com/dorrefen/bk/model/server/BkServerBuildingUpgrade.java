package com.dorrefen.bk.model.server;

import galvodex.Extract;

/**
 * Building upgrade order; adds the target building to the common order fields.
 */
public class BkServerBuildingUpgrade extends BkServerOrder {

	/**The target building id for the order.*/
	@Extract public int buildingTargetID;
}
