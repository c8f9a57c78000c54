package com.dorrefen.bk.model;

/**
 * A player as an entry of a player list: alliance members, discussion participants, players
 * asking for alliance help.
 */
public interface PlayerInfo extends Named {

    int getId();

    int getPoints();

    int getAlliancePermission();

    int getAllianceMedals();

    int getAllianceMedalWeekly();

    int getWeightedHabitatCount();
}
