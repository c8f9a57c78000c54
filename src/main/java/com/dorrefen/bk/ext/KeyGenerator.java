package com.dorrefen.bk.ext;

/**
 * Gives the prefix that keeps the preference keys of one account and world apart.
 */
public interface KeyGenerator {

    String getPrefix();
}
