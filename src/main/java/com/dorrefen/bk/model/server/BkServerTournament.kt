package com.dorrefen.bk.model.server

import galvodex.Extract

/**
 * Represents a single tournament received from the API.
 */
class BkServerTournament {
    /** Key: titleLocKey */
    @Extract
    var titleLocKey: String? = null

    /** Key: rank */
    @Extract
    var rank = -1
}
