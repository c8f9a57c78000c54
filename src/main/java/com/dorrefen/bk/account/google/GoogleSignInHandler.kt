/*
 * Runs interactive Google sign-in that requests an ID token and the email address, and turns the
 * account it returns into a GoogleAccount passed to signUp from GoogleTokenHelper. startSignIn
 * launches the client's intent through a launcher registered on resultCaller. onSignInResult
 * converts the returned data into a task, and handleSignInTask maps success, user cancellation and
 * other errors. dispose unregisters the launcher after the base cleanup, and onCleanup signs the
 * client out.
 */
package com.dorrefen.bk.account.google

import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.dorrefen.bk.ui.main.BkBaseActivity
import intents.IntentUtils
import app.support.StringIds
import timber.log.Timber

class GoogleSignInHandler(activity: BkBaseActivity, private val resultCaller: ActivityResultCaller) :
    GoogleTokenHelper(activity) {
    private val signInLauncher = resultCaller.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onSignInResult(result) }

    /**
     * Null when activity was null at construction; startSignIn and onCleanup then do nothing.
     */
    private var signInClient: GoogleSignInClient? = null

    init {
        this.signInClient = this.buildSignInClient()
    }

    private fun handleSignInTask(task: Task<GoogleSignInAccount?>) {
        try {
            // getResult throws ApiException for any failed task, including one built from null
            // result data.
            val account = task.getResult(ApiException::class.java)
            if (account != null) {
                // The hashed device id comes from app.accountManager and may be null.
                val googleAccount = GoogleAccount(
                    account.displayName,
                    app.accountManager?.hashedDeviceId
                )

                googleAccount.setEmail(account.email)
                googleAccount.setId(account.id)
                // The ID token, requested through requestIdToken, is what gets stored as the
                // access token.
                googleAccount.setAccessToken(account.idToken)

                this.signUp(googleAccount)
            } else {
                this.onLoginFailed(null)
            }
        } catch (e: ApiException) {
            // A sign-in cancelled by the user is only logged
            if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                Timber.tag("GoogleLoginHandlerNative")
                    .i("signInResult:failed code=%d", e.statusCode)
            } else {
                // Any status other than SIGN_IN_CANCELLED is logged as an error and reported
                // through onLoginFailed(null).
                Timber.tag("GoogleLoginHandlerNative")
                    .e("signInResult:failed code=%d", e.statusCode)
                this.onLoginFailed(null)
            }
        }
    }

    /**
     * Build GoogleSignInClient
     *
     * @return `null` if the class member activity is null.
     */
    private fun buildSignInClient(): GoogleSignInClient? {
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity?.getString(StringIds.google_server_client_id) ?: "")
                .requestEmail()
                .build()

        return activity?.let { GoogleSignIn.getClient(it, gso) }
    }

    fun onStart() {
    }

    override fun dispose() {
        super.dispose()
        signInLauncher.unregister()
    }

    /**
     * Does nothing when the client is null or IntentUtils.clean returns null.
     */
    public override fun startSignIn() {
        val intent = IntentUtils.clean(signInClient?.getSignInIntent())
        if (intent != null) {
            signInLauncher.launch(intent)
        }
    }

    public override fun onCleanup() {
        // The sign-out task is not awaited.
        signInClient?.signOut()
    }

    override fun showError() {
        activity?.let { Toast.makeText(it, StringIds.google_login_failed, Toast.LENGTH_SHORT).show() }
    }

    private fun onSignInResult(result: ActivityResult) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        this.handleSignInTask(task)
    }

    companion object
}
