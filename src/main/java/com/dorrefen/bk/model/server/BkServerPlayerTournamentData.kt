/*
 * Holds the four arrays of a player-tournament payload. Each field names on its Extract annotation
 * the capitalised key it is read from.
 */
package com.dorrefen.bk.model.server

import galvodex.Extract

/**
 * Every field starts null and stays null when its key is absent from the payload.
 */
class BkServerPlayerTournamentData {

    /**
     * Key: **PlayerTournamentInfo**
     */
    @Extract(name = "PlayerTournamentInfo")
    @JvmField
    var playerTournament: Array<BkTournamentInfo>? = null

    /**
     * Key: **PlayerTournamentHistory**
     */
    @Extract(name = "PlayerTournamentHistory")
    @JvmField
    var playerTournamentHistory: Array<BkTournamentHistory>? = null

    /**
     * Key: **PlayerTournamentRank**
     */
    @Extract(name = "PlayerTournamentRank")
    @JvmField
    var playerTournamentRank: Array<RankElement>? = null

    /**
     * Key: **PlayerTournamentYield**
     */
    @Extract(name = "PlayerTournamentYield")
    @JvmField
    var playerTournamentYield: Array<BkTournamentYield>? = null
}
