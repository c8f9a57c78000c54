package com.dorrefen.bk.model.server

import galvodex.Extract

/**
 * A missing pieceIdentifier stays empty, and the numeric keys stay -1.
 */
class BkServerPlayerHeroPieces {
    /**
     * Key: id
     */
    @Extract
    var id = -1

    /**
     * Key: pieceIdentifier
     */
    @Extract
    var pieceIdentifier: String = ""

    /**
     * Key: amount
     */
    @Extract
    var amount = -1

    /**
     * Key: player
     */
    @Extract
    var player = -1

    /**
     * Key: heroPiece
     */
    @Extract
    var heroPiece = -1
}
