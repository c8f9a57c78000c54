/*
 * Holds one event condition: a boxed value, an identifier and a comparison string, each read under
 * its own name.
 */
package com.dorrefen.bk.model.server;

import galvodex.Extract;

public class BkServerTrackableEventCondition {

    @Extract
    public Integer value;
    @Extract
    public String identifier;
    @Extract
    public String comparison;

}
