package com.dorrefen.bk.model;

/**
 * A Named friend with its nick and points.
 */
public interface InvitedFriend extends Named {
    int getPoints();

    String getNick();
}
