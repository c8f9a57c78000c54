/*
 * Holds battle values as a map from a string key to an inner map of string to integer, filled by
 * its extractor and written back by toPlist. The accessors hand out the live map and inner maps,
 * so changes made through entrySet or getMap alter this object.
 */
package com.dorrefen.bk.model.server;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.PlistConvertible;

import app.errors.PlistConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import galvodex.Extract;

public class BattleValues implements PlistConvertible {

    @Extract
    Map<String, Map<String, Integer>> mMap = new HashMap<String, Map<String, Integer>>();

    /**
     * Returns the map as an NSDictionary, or an empty one if the conversion yields nothing.
     */

    @Override
    public NSObject toPlist() {
        NSObject obj = PlistConverter.toMapDictionary(this.mMap);
        if (obj == null) {
            obj = new NSDictionary();
        }
        return obj;
    }

    public Set<Map.Entry<String, Map<String, Integer>>> entrySet() {
        return this.mMap.entrySet();
    }

    public Map<String, Integer> getMap(final String key) {
        // Yields null when the key has no entry.
        return this.mMap.get(key);
    }

    public void putMap(final String key, final Map<String, Integer> value) {
        this.mMap.put(key, value);
    }

    public int size() {
        return this.mMap.size();
    }
}
