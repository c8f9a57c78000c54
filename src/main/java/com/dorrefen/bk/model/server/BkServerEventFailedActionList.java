/*
 * Four string arrays grouped under action names; each is null until extracted.
 */
package com.dorrefen.bk.model.server;

import galvodex.Extract;

public class BkServerEventFailedActionList {
    @Extract
    public String[] abandon;
    @Extract
    public String[] acknowledge;
    @Extract
    public String[] start;
    @Extract
    public String[] skip;
}
