package com.dorrefen.bk.model.server;

import galvodex.Extract;

/**
 * Wrapper class for server side size (width/height) objects.
 */
public class BkServerSize {
    /**
     * Both dimensions default to 0.
     */
    @Extract
    public int width;
    @Extract
    public int height;
}
