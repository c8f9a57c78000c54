package com.dorrefen.bk.model.server

import galvodex.Extract

/**
 * Server model of a friend invite yield and its player rewards.
 */
class BkFriendInviteYield {
    /**
     * Stays null unless the plist holds a clientInfo entry.
     */
    @Extract @JvmField var clientInfo: BkFriendInviteClientInfo? = null
    @Extract var playerRewards: Map<String, Int>? = null
    @Extract var id: Int = -1
}
