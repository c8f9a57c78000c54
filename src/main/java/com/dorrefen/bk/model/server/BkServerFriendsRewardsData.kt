/*
 * Holds the friend invite yields, which are set only when "FriendInviteYield" is present.
 */
package com.dorrefen.bk.model.server

import galvodex.Extract

class BkServerFriendsRewardsData {
    @Extract(name = "FriendInviteYield")
    lateinit var friendInviteYield: Array<BkFriendInviteYield>
}
