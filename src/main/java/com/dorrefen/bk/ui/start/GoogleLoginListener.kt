/*
 * Forwards the result of a Google account token request: success logs the helper into the chosen
 * world, and failure runs the optional fallback action.
 */
package com.dorrefen.bk.ui.start

import app.callback2.Action
import com.dorrefen.bk.account.google.GoogleAccount
import com.dorrefen.bk.account.google.GoogleTokenHelper
import com.dorrefen.bk.model.server.BkServerWorld

class GoogleLoginListener internal constructor(private val helper: LoginHelper, private val world: BkServerWorld, private val action: Action?) : GoogleTokenHelper.GoogleAccountCallback {

    override fun onSuccess(account: GoogleAccount) {
        helper.loginToWorld(world)
    }

    override fun onError() {
        action?.call()
    }

}
