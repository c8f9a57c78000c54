package com.dorrefen.bk.account.google

import android.app.Activity
import android.os.Bundle

import com.dorrefen.bk.ui.main.BkBaseActivity

/**
 * Stand-in for the browser sign-in with Google (a sign-in service, not rebuilt here). No one signs in:
 * it finishes at once with RESULT_CANCELED and no "code" extra, so GoogleLoginHandlerBrowser takes
 * its cancelled path.
 */
class GoogleBrowserActivity : BkBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
