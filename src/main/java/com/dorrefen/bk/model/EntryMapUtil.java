package com.dorrefen.bk.model;

import java.util.HashMap;
import java.util.Map;

public abstract class EntryMapUtil {
    /**
     * A new map holding the single key and value.
     */
    public static Map singletonMap(Object key, Object value) {
        Map map = new HashMap(1);
        map.put(key, value);
        return map;
    }
}
