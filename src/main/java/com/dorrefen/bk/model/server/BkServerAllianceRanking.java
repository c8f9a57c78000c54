/*
 * Ranking summary of one alliance, also nested inside alliance report variables. Every field
 * starts at 0 or null until it is extracted.
 */
package com.dorrefen.bk.model.server;

import galvodex.Extract;

public class BkServerAllianceRanking {
    @Extract public int rankAverage;
    @Extract public int points;
    @Extract public int id;
    @Extract public int pointsAverage;
    @Extract public String name;
    @Extract public int rank;
}
