package com.dorrefen.bk.model;

/**
 * Something whose name is formatted against a Worlds value the caller supplies.
 */
public interface Habitable {
    String formatName(Worlds worlds);
}
