/*
 * Holds the four alliance tournament arrays as lateinit fields, each filled only when its plist
 * key is present; reading a field whose key was absent throws
 * UninitializedPropertyAccessException.
 */
package com.dorrefen.bk.model.server

import galvodex.Extract

class BkServerAllianceTournamentData {
    @Extract(name = "AllianceTournamentInfo")
    lateinit var allianceTournament: Array<BkTournamentInfo>
    @Extract(name = "AllianceTournamentYield")
    lateinit var allianceTournamentYield: Array<BkTournamentYield>
    @Extract(name = "AllianceTournamentRank")
    lateinit var allianceTournamentRank: Array<RankElement>
    @Extract(name = "AllianceTournamentHistory")
    lateinit var allianceTournamentHistory: Array<BkTournamentHistory>
}
