/*
 * Holds one diplomacy entry; targetAlliance starts at -1 rather than 0.
 */
package com.dorrefen.bk.model.server;

import galvodex.Extract;

public class BkServerDiplomacy {
    @Extract public int relationship;
    @Extract public int targetAlliance = -1;
    @Extract public String id;
}
