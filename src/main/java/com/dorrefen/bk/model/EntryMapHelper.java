/*
 * Wraps Collections.singletonMap, which returns an immutable map holding the one given key and
 * value.
 */
package com.dorrefen.bk.model;

import java.util.AbstractMap;
import java.util.Map;

public abstract class EntryMapHelper {
    public static Map singletonMap(Object key, Object value) {
        return java.util.Collections.singletonMap(key, value);
    }
}
