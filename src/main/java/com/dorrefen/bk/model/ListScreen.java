package com.dorrefen.bk.model;

/**
 * Anything identified by an int id.
 */
public interface ListScreen {
    int getId();
}
