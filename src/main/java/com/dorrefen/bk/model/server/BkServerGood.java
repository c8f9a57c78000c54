/*
 * Product id and integer state, filled by the generated extractor.
 */
package com.dorrefen.bk.model.server;

import galvodex.Extract;

public class BkServerGood {
    @Extract
    public String productId;
    @Extract
    public int state;
}
