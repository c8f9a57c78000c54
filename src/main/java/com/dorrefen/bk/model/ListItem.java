package com.dorrefen.bk.model;

/**
 * A list row that belongs to one hero; the key identifies that hero (favourites are stored by it).
 */
public interface ListItem {
    String getHeroKey();
}
