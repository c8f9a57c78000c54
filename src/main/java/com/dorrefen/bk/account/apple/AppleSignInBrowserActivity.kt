package com.dorrefen.bk.account.apple

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import browser.openUrl

import com.dorrefen.bk.ui.main.BkBaseActivity

class AppleSignInBrowserActivity : BkBaseActivity() {

    // Counts onResume calls, so this activity can be finished when the user comes back to it
    private var resumeCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openUrl(
            this,
            "https://signin.example/apple_sign_in.html?is_live=true&is_android=true"
        )
    }

    /**
     * The sign-in redirect comes back to this running activity as a new intent. Its data URI
     * carries the query parameters, and a null intent counts as cancelled.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            setResult(
                Activity.RESULT_OK,
                Intent().apply {
                    data = intent.data
                }
            )
        } ?: setResult(Activity.RESULT_CANCELED)
    }

    override fun onResume() {
        super.onResume()

        // We kill this activity whenever onResume is called except for the first time after onCreate
        if (resumeCount > 0) {
            finish()
        }
        resumeCount++
    }

    companion object {
        fun createIntent(context: Context): Intent =
            Intent(context, AppleSignInBrowserActivity::class.java)
    }
}
