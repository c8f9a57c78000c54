/*
 * Looks keys up in an internal HashMap and falls back to one fixed value, so get returns the
 * default both for missing keys and for keys mapped to null.
 */
package com.dorrefen.bk.util.collections;

import java.util.HashMap;
import java.util.Map;

public class DefaultValueMap {
    private final Object defaultValue;
    private final Map overrides;

    public DefaultValueMap(Object defaultValue) {
        overrides = new HashMap();
        this.defaultValue = defaultValue;
    }

    public Object get(Object key) {
        Object ret = overrides.get(key);
        if (ret == null) {
            ret = defaultValue;
        }
        return ret;
    }

    public void clear() {
        overrides.clear();
    }
}
