/*
 * Unit group model in which unitId, sourceHabitat, habitat and battleType start at -1 and amount
 * starts at 0.
 */
package com.dorrefen.bk.model.server;

import galvodex.Extract;

public class BkServerHabitatUnit {
    @Extract
    public String id;
    @Extract
    public int unitId = -1;
    @Extract
    public int amount;
    @Extract
    public int sourceHabitat = -1;
    @Extract
    public int habitat = -1;
    @Extract
    public int battleType = -1;
}
