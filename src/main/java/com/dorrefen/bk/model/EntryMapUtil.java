package com.dorrefen.bk.model;

import java.util.AbstractMap;
import java.util.Map;

public abstract class EntryMapUtil {
    /**
     * Wraps the single key and value in a one-element entry array for MapEntries.mapOf.
     */
    public static Map singletonMap(Object key, Object value) {
        return MapEntries.mapOf(new Map.Entry[]{new AbstractMap.SimpleEntry(key, value)});
    }
}
