/*
 * Turns the install referrer reported by the client into a world choice for the login helper's
 * world joiner. An OK response parses the referrer as a deep link and passes the server and
 * invitation ids it yields to selectWorld. Other response codes, a RemoteException and a service
 * disconnect fall back to loadWorlds.
 */
package com.dorrefen.bk.ui.start

import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.dorrefen.bk.util.game.DeepLinkUtils
import app.log.Logger

/**
 * Every path ends in exactly one selectWorld or loadWorlds call, except when
 * an exception escapes to the outer catch.
 */
class InstallReferrerListener internal constructor(private val client: InstallReferrerClient, private val helper: LoginHelper) : InstallReferrerStateListener {

    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        try {
            when (responseCode) {
                InstallReferrerClient.InstallReferrerResponse.OK -> {
                    val referrer: String = try {
                        // A null referrer makes the assertion throw, which bypasses this catch and
                        // the connection close and is only logged by the outer catch.
                        client.installReferrer.installReferrer!!
                    } catch (e: RemoteException) {
                        Logger.tag("LoginHelper").logError(e, "Referrer client exception")
                        helper.worldJoiner.loadWorlds()
                        client.endConnection()
                        return
                    }

                    client.endConnection()
                    Logger.tag("LoginHelper").logMessage("Deep link uri ", referrer)
                    val uri = DeepLinkUtils.parseDeepLink(referrer)
                    // Both ids default to -1 when parseDeepLink returns null or the helper has no
                    // session, so selectWorld(-1, -1) is called.
                    val serverId = if (uri != null && helper.session != null) DeepLinkUtils.getServerId(helper.session!!, uri) else -1
                    val invitationId = if (uri != null && helper.session != null) DeepLinkUtils.getInvitationId(helper.session!!, uri) else -1
                    helper.worldJoiner.selectWorld(serverId, invitationId)

                }
                else -> {
                    client.endConnection()
                    helper.worldJoiner.loadWorlds()
                }
            }
        } catch (e: Exception) {
            Logger.tag("LoginHelper").logException(e)
        }

    }

    override fun onInstallReferrerServiceDisconnected() {
        helper.worldJoiner.loadWorlds()
    }


}
