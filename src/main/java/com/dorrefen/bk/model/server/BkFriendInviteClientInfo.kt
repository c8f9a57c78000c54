package com.dorrefen.bk.model.server

import galvodex.Extract

/**
 * Holder class for inviting a new friend to join.
 */
class BkFriendInviteClientInfo {
    /**
     * Both fields stay null when the server omits them.
     */
    @Extract var titleLocArgs: Array<String>? = null
    @Extract var titleLocKey: String? = null
}
