package com.dorrefen.bk.model;

/**
 * A Named item that also reports an integer size.
 */
public interface InvitedFriend extends Named {
    int getSize();
}
