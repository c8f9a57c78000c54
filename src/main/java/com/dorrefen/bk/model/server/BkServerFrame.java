/*
 * A frame made of a size and an origin, both null until extracted.
 */
package com.dorrefen.bk.model.server;

import galvodex.Extract;

public class BkServerFrame {
    @Extract
    public BkServerSize size;
    @Extract
    public BkServerOrigin origin;
}
