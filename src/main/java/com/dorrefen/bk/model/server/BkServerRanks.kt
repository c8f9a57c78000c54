package com.dorrefen.bk.model.server

import galvodex.Extract

/**
 * Holds the whole dictionary as a nested map, not a single key.
 */
class BkServerRanks {
    /**
     * Nested string-keyed map of integers, read from the whole dictionary.
     */
    @Extract
    var rank: MutableMap<String, MutableMap<String, Int>>? = null
}
