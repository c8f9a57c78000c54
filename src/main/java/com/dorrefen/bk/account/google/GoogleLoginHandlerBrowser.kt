/*
 * Drives Google sign-in through a browser activity, and refreshes the access token when an account
 * and stored token already exist. Without both, startSignIn launches GoogleBrowserActivity through
 * the launcher registered at construction. An OK result's "code" extra is exchanged by
 * GoogleLoginService for tokens, which are kept in memory, written to default preferences and
 * handed to the account manager. The id token is then used to load a GoogleAccount. The token and
 * account fields carry state between these asynchronous callbacks, and every outcome ends in the
 * inherited onLoginSucceeded or onLoginFailed.
 */
package com.dorrefen.bk.account.google

import android.accounts.AuthenticatorException
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.main.BkBaseActivity
import app.log.Logger
import app.support.StringIds

/**
 * Browser-based handler for the Google sign-in flow.
 *
 * Launches the browser sign-in activity, exchanges the returned authorization code for tokens,
 * stores them and refreshes the access token of a stored login.
 *
 * @param activity The hosting BkBaseActivity
 * @param resultCaller The ActivityResultCaller used to register for the browser result
 */
class GoogleLoginHandlerBrowser(
    activity: BkBaseActivity,
    private val resultCaller: ActivityResultCaller,
) : GoogleTokenHelper(activity) {
    /**
     * Read from preferences at construction and replaced after a code exchange; a refresh changes
     * only its idToken and expiresAt, in place.
     */
    private var token: GoogleAuthTokens? = null
    /**
     * Filled from the session account in startSignIn or after the id-token login, and cleared by
     * onLogoutComplete; refreshToken and onCleanup act only while it is set.
     */
    private var account: GoogleAccount? = null
    private val googleLoginService = GoogleLoginService(app)
    private val browserLauncher: ActivityResultLauncher<Intent>

    init {
        // Registration happens in the constructor because the Activity Result API rejects
        // registering once the caller has reached STARTED, so this handler must be built before
        // then.
        browserLauncher = registerBrowserLauncher()
        token = loadStoredToken()
    }

    private fun loadStoredToken(): GoogleAuthTokens? {
        val prefs = ResourceManager.getInstance().defaultPreferences
        // The expiry key alone marks a stored login, so the token strings may come back null and
        // the expiry falls back to -1.
        if (prefs.contains(KEY_TOKEN_EXPIRE_TIME)) {
            val tokens = GoogleAuthTokens()
            tokens.idToken = prefs.getString(KEY_TOKEN, null)
            tokens.expiresAt = prefs.getLong(KEY_TOKEN_EXPIRE_TIME, -1)
            tokens.refreshToken = prefs.getString(KEY_REFRESH_TOKEN, null)
            return tokens
        }
        return null
    }

    private fun registerBrowserLauncher(): ActivityResultLauncher<Intent> =
        resultCaller.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> onBrowserResult(result) }

    private fun onBrowserResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            val authCode = data?.getStringExtra("code")
            // isEmpty rejects both null and "", and the explicit null check lets authCode
            // smart-cast to String; cancelled results fall through with no failure callback.
            if (!TextUtils.isEmpty(authCode) && authCode != null) {
                exchangeAuthCode(authCode)
            }
        }
    }

    private fun exchangeAuthCode(authCode: String) {
        try {
            // If the host activity is gone, no exchange starts and no failure is reported.
            val hostActivity = activity
            if (hostActivity != null) {
                googleLoginService.exchangeAuthCode(
                    authCode,
                    hostActivity,
                    { newToken -> onCodeExchanged(newToken) },
                    { error -> onCodeExchangeFailed(error) }
                )
            }
        } catch (e: AuthenticatorException) {
            // Only an AuthenticatorException thrown while starting the exchange lands here;
            // asynchronous errors arrive through onCodeExchangeFailed.
            e.printStackTrace()
            onLoginFailed(null)
        }
    }

    private fun onCodeExchanged(newToken: GoogleAuthTokens) {
        // The order is memory first, then persistence, then the account load, so the token is
        // available when onAccountReceived fires.
        token = newToken
        storeToken(newToken)
        loadAccount(newToken)
    }

    private fun onCodeExchangeFailed(error: Throwable) {
        Logger.tag("GoogleLoginHandlerBrowser").error(error)
        onLoginFailed(null)
    }

    private fun storeToken(newToken: GoogleAuthTokens) {
        val editor = ResourceManager.getInstance().defaultPreferences.edit()
        editor.putString(KEY_TOKEN, newToken.idToken)
        editor.putString(KEY_REFRESH_TOKEN, newToken.refreshToken)
        editor.putLong(KEY_TOKEN_EXPIRE_TIME, newToken.expiresAt)
        // apply() writes asynchronously, so a read straight after may not see the values on disk
        // yet.
        editor.apply()

        // The account manager receives the token only when an id token is present.
        newToken.idToken?.let { idToken ->
            app.accountManager?.setGooglePlusToken(idToken)
        }
    }

    private fun loadAccount(newToken: GoogleAuthTokens) {
        googleLoginService.loginWithIdToken(
            newToken.idToken,
            { loadedAccount -> onAccountReceived(loadedAccount) },
            { error -> onAuthError(error) }
        )
    }

    private fun onAccountReceived(loadedAccount: GoogleAccount) {
        account = loadedAccount
        onLoginSucceeded(loadedAccount)
    }

    private fun onAuthError(error: Throwable) {
        onLoginFailed(null)
    }

    /**
     * Unregistering releases the launcher, so startSignIn must not launch the browser after
     * dispose.
     */
    override fun dispose() {
        super.dispose()
        browserLauncher.unregister()
    }

    /**
     * This runs only with an account, a host activity and a refresh token. Success clears the
     * account, and failures are only logged.
     */
    override fun onCleanup() {
        if (account != null && activity != null) {
            val refreshToken = token?.refreshToken
            if (refreshToken != null) {
                googleLoginService.fetchAccountInfo(
                    refreshToken,
                    this.activity!!,
                    { onLogoutComplete() },
                    { error -> logError(error) }
                )
            }
        }
    }

    private fun onLogoutComplete() {
        clearAccount()
    }

    private fun logError(error: Throwable) {
        Logger.tag("GoogleLoginHandlerBrowser").warn(error)
    }

    /**
     * All three of token, activity and account must be present; otherwise the callback fails at
     * once, before any network call.
     */
    private fun refreshToken(callback: GoogleTokenHelper.GoogleAccountCallback) {
        val currentToken = token
        val hostActivity = activity
        if (currentToken != null && hostActivity != null && account != null) {
            googleLoginService.refreshAccessToken(
                currentToken,
                hostActivity,
                { newToken -> onTokenRefreshed(newToken, callback) },
                { error -> onRefreshFailed(callback, error) }
            )
        } else {
            callback.onError()
        }
    }

    private fun onTokenRefreshed(newToken: GoogleAuthTokens, callback: GoogleTokenHelper.GoogleAccountCallback) {
        // The non-null assertion depends on refreshToken having checked token first. The refresh
        // token and the stored preferences are left as they were.
        token!!.idToken = newToken.idToken
        token!!.expiresAt = newToken.expiresAt
        callback.onSuccess(account)
    }

    private fun onRefreshFailed(callback: GoogleTokenHelper.GoogleAccountCallback, error: Throwable) {
        Logger.tag("GoogleLoginHandlerBrowser").error(error)
        callback.onError()
    }

    /**
     * A GoogleAccount in the current session replaces the cached account before the choice is
     * made.
     */
    override fun startSignIn() {
        val sessionAccount = app.accountManager?.account
        if (sessionAccount is GoogleAccount) {
            account = sessionAccount
        }

        // Example: after an app restart with stored preferences and a Google session account, this
        // refreshes the token without opening the browser; on a first sign-in, token is null and
        // the browser is launched.
        if (account != null && token != null) {
            refreshToken(object : GoogleTokenHelper.GoogleAccountCallback {
                override fun onSuccess(account: GoogleAccount) {
                    this@GoogleLoginHandlerBrowser.onLoginSucceeded(account)
                }

                override fun onError() {
                    this@GoogleLoginHandlerBrowser.onLoginFailed(null)
                }
            })
        } else {
            val loginIntent = Intent(activity, GoogleBrowserActivity::class.java)
            browserLauncher.launch(loginIntent)
        }
    }

    private fun clearAccount() {
        account = null
    }

    override fun showError() {
        activity?.let { Toast.makeText(it, StringIds.google_login_failed, Toast.LENGTH_SHORT).show() }
    }

    companion object {
        /**
         * storeToken and loadStoredToken share these keys, so renaming one leaves logins already
         * saved unreadable.
         */
        private const val KEY_TOKEN = "googleAccessToken"

        private const val KEY_REFRESH_TOKEN = "googleRefreshToken"

        private const val KEY_TOKEN_EXPIRE_TIME = "googleTokenExpireTime"
    }
}
