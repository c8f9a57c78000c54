/*
 * Invited friend backed by the server keys id, nick and points, which @Extract(name) renames.
 * getNick and getName both return the same nick.
 */
package com.dorrefen.bk.model.server

import com.dorrefen.bk.model.InvitedFriend
import galvodex.Extract

class BkInvitedFriend : InvitedFriend {
    @Extract(name = "id")
    var friendId: Int = -1
    @Extract(name = "nick")
    var friendNick: String = ""
    @Extract(name = "points")
    var friendPoints: Int = -1
    @Extract
    var allianceId: Int = -1

    override fun getPoints(): Int = friendPoints

    override fun getNick(): String = friendNick

    override fun getName(): String = friendNick
}
