/*
 * An order for units, adding a count, a unit id and a per-unit duration to BkServerOrder's fields.
 */
package com.dorrefen.bk.model.server;

import galvodex.Extract;

public class BkServerUnitOrder extends BkServerOrder {
    @Extract
    public int orderAmount;
    @Extract
    public int unitId;
    @Extract
    public int durationPerUnitInSeconds;
}
