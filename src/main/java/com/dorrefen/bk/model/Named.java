package com.dorrefen.bk.model;

/**
 * Common supertype for getName; SystemMessageItem returns its id here, so names also serve as
 * keys.
 */
public interface Named {
    String getName();
}
