package com.dorrefen.bk.model.server

import galvodex.Extract

/**
 * Holds the Region data from the API.
 */
class BkServerRegion {
    /**
     * With no explicit name, the key is the field name.
     */
    @Extract
    var name: String? = null

    @Extract
    var id = -1
}
