package com.dorrefen.bk.model;

/**
 * Read-only view of a diplomacy row; DiplomacyEntry implements it in this package.
 */
public interface Diplomacy extends Named {
    int getRank();

    int getTargetAllianceId();

    int getRelationship();

    int getStatus();
}
