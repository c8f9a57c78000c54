/*
 * An order subtype that adds an integer mission id.
 */
package com.dorrefen.bk.model.server;

import galvodex.Extract;

public class BkServerHabitatMission extends BkServerOrder {
    @Extract
    public int missionId;
}
