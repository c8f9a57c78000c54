/*
 * Runs Apple sign-in from a browser round trip to a signed-in account. startSignIn stores the
 * callback and launches AppleSignInBrowserActivity through a launcher registered when the helper
 * is built, so the helper must be constructed before resultCaller reaches STARTED. A token in the
 * returned URI is checked with checkAppleLogin; success hands an AppleAccount to the callback and
 * posts a logged-in LoginStateEvent. A "Login does not exist." failure offers a relink dialog,
 * whose confirmation calls changeAccountToApple and finishes the same way. The callback is the
 * only mutable state; dispose clears it and unregisters the launcher.
 */
package com.dorrefen.bk.account.apple

import android.app.Activity
import android.content.Intent

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher

import com.dorrefen.bk.account.AccountController
import com.dorrefen.bk.engine.net.ClientCommand
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.net.NetworkApi
import com.dorrefen.bk.net.RxNetworkHandler
import com.dorrefen.bk.ui.main.BkBaseActivity
import com.dorrefen.bk.view.dialog.AlertDialogFactory

import org.greenrobot.eventbus.EventBus
import androidx.activity.result.contract.ActivityResultContracts
import app.support.GameSession
import app.support.StringIds
import events.LoginStateEvent
import app.log.Logger

class AppleSignInHelper(private val session: GameSession?,
                        private val activity: BkBaseActivity?,
                        private val resultCaller : ActivityResultCaller) {

    private var callback: AccountController.LoginCallback? = null

    private val resultLauncher = registerResultLauncher()

    private fun linkAppleAccount(account: AppleAccount) {
        session?.accountManager?.let { acc ->
            val command = NetworkApi.changeAccountToApple(acc, true, account.token)
            // With a null activity no handler is built and no request is sent, so the callback
            // never hears back; a null session or accountManager skips everything the same way.
            activity?.let { RxNetworkHandler.RxNetworkHandlerBuilder.create(session).forActivity(it).build() }
                ?.requestWithCallbacks(
                    command,
                    { onLinkSucceeded(account, it as BkServerResponse) },
                    { onLinkFailed(it as Throwable) })
        }
    }

    private fun onLinkSucceeded(account: AppleAccount, response: BkServerResponse) {
        finishWithAccount(account)
    }

    private fun onLinkFailed(e: Throwable) {
        // The throwable is ignored and the callback gets an empty command.
        notifyError(ClientCommand.Builder.builder().build())
    }

    private fun onActivityResult(result: ActivityResult) {
        val data = result.data
        // A cancelled result or one without data is dropped without telling the callback.
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            val error = data.data?.getQueryParameter("error")
            if (error != null) {
                // An error query parameter takes priority over any token and becomes the message.
                callback?.onError(ClientCommand.Builder.builder().setMessage(error).build())
            } else {
                val token = data.data?.getQueryParameter("token")
                if (token != null) {
                    checkAppleToken(token)
                } else {
                    callback?.onError(ClientCommand.Builder.builder().setMessage("Server doesn't return Apple ID token").build())
                }
                // Logs "null" when the token is missing, right after the error was reported.
                Logger.tag("AppleHelper").logMessage(if (token != null) "Apple ID token received" else "null")
            }
        }
    }

    private fun handleLoginError(e: Throwable?, account: AppleAccount) {
        e?.let {
            // ClientCommand causes reach the callback as they are. Other failures reach it as an
            // empty command, and a null error is dropped.
            when (val cause = it.cause) {
                is ClientCommand -> try {
                    when (cause.serverMessage) {
                        "Login does not exist." -> showRelinkDialog(account)
                        else -> notifyError(cause)
                    }
                } catch (exception: Exception) {
                    // If reading serverMessage throws, the original cause still reaches the
                    // callback and the exception is logged.
                    notifyError(cause)
                    Logger.tag("AppleHelper").logError(exception.message , exception)
                }
                else -> notifyError(ClientCommand.Builder.builder().build())
            }
        }
    }

    private fun finishWithAccount(account: AppleAccount) {
        // The callback runs before the login event is posted.
        callback?.onAccountReceived(account)
        EventBus.getDefault().post(LoginStateEvent(true))
    }

    private fun checkAppleToken(token: String) {
        session?.accountManager?.let { acc ->
            val password = acc.hashedDeviceId
            // The token serves as both the account name and its token field, with the hashed
            // device id as the password.
            val account = AppleAccount(token, password)
            account.token = token
            val command = NetworkApi.checkAppleLogin(acc, token)
            activity?.let { RxNetworkHandler.RxNetworkHandlerBuilder.create(session).forActivity(it).build() }
                ?.requestWithCallbacks(
                    command,
                    { onTokenVerified(account, it as BkServerResponse) },
                    { onTokenFailed(account, it as Throwable) })
        }
    }

    private fun onTokenVerified(account: AppleAccount, response: BkServerResponse) {
        Logger.tag("AppleHelper").logMessage(response.toString())
        finishWithAccount(account)
    }

    private fun onTokenFailed(account: AppleAccount, e: Throwable) {
        Logger.tag("AppleHelper").logThrowable(e)
        // The account is passed on so a relink can reuse the same token.
        handleLoginError(e, account)
    }

    private fun showRelinkDialog(account: AppleAccount) {
        activity?.let {
            AlertDialogFactory.Builder()
                .setTitleResId(StringIds.relinkTitle)
                .setMessageResId(StringIds.relinkMessage)
                .setPositiveButton(StringIds.relinkConfirm) { _, _ -> onRelinkConfirmed(account) }
                .setNeutralButtonResId(StringIds.relinkDismiss)
                .create(it)
                .show()
        }
    }

    private fun onRelinkConfirmed(account: AppleAccount) {
        // Relinking reuses the already verified token rather than starting a new browser sign-in.
        linkAppleAccount(account)
    }

    fun dispose() {
        // Clearing the callback first means network responses still in flight find it null and are
        // dropped.
        clearCallback()
        resultLauncher.unregister()
    }

    private fun registerResultLauncher(): ActivityResultLauncher<Intent> {
        return resultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onActivityResult(it) }
    }

    private fun notifyError(command: ClientCommand) {
        callback?.onError(command)
    }

    /**
     * Replaces any earlier callback, so results of a flow still running go to the new one; with a
     * null activity the callback is stored but nothing is launched.
     */
    fun startSignIn(callback: AccountController.LoginCallback) {
        this.callback = callback
        activity?.let {
            resultLauncher.launch(AppleSignInBrowserActivity.createIntent(it))
        }
    }

    fun clearCallback() {
        callback = null
    }
}
