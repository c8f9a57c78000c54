/*
 * Holds conquest resources as a nested map whose outer and inner keys are strings and whose values
 * are integers.
 */
package com.dorrefen.bk.model.server;

import java.util.Map;

import galvodex.Extract;

public class BkServerConquestResources {
    @Extract(name = "conquestResources")
    public Map<String, Map<String, Integer>> conquestResources;
}
