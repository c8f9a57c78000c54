package com.dorrefen.bk.account.google

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import app.support.StringIds
import browser.openUrl

import com.dorrefen.bk.ui.main.BkBaseActivity

/**
 * Opens Google's sign-in page in the browser and hands the authorization code of the redirect
 * (<package>:/oauth2redirect?code=...) back as the result extra "code", which
 * GoogleLoginHandlerBrowser exchanges for tokens.
 */
class GoogleBrowserActivity : BkBaseActivity() {

    // Counts onResume calls, so this activity is finished when the user comes back without a code
    private var resumeCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = Uri.parse("https://accounts.google.com/o/oauth2/v2/auth").buildUpon()
            .appendQueryParameter("client_id", getString(StringIds.google_client_id))
            .appendQueryParameter("redirect_uri", "$packageName:/oauth2redirect")
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("scope", "openid email profile")
            .build()
        openUrl(this, url.toString())
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val code = intent?.data?.getQueryParameter("code")
        if (code != null) {
            setResult(Activity.RESULT_OK, Intent().putExtra("code", code))
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        if (resumeCount > 0) {
            finish()
        }
        resumeCount++
    }
}
