/*
 * Connects an activity to Google Play Games achievements: it unlocks completed achievements,
 * counts unlocked against visible ones, and opens the achievements screen. Each public operation
 * goes through fetchAchievementClient, which reuses the cached AchievementsClient or calls
 * signInSilently. That can fall back to the interactive sign-in intent, whose result lands in
 * onSignInResult and then runs pendingCallback. The shared preference "GooglePlayGamesCancelled"
 * blocks non-retrying fetches; it is set after an API_NOT_CONNECTED load failure and cleared
 * whenever a client is handed out. Both launchers are registered in the constructor, so the
 * Activity Result API rule applies: build the handler before the activity is STARTED, and call
 * dispose to unregister them.
 */
package com.dorrefen.bk.account.google

import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast
import app.androidutil.isPackageInstalled
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import app.callback2.Action
import app.callback2.ResultCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.Games
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.ui.main.BkBaseActivity
import com.dorrefen.bk.achievement.BkGameAchievementEvent
import intents.IntentUtils
import app.support.StringIds
import timber.log.Timber

class GoogleAchievementHandler(private val activity: BkBaseActivity) {
    /**
     * Kept as a field so signInSilently can check that the last signed-in account holds these
     * scopes.
     */
    private val signInOptions: GoogleSignInOptions
    private var signInClient: GoogleSignInClient
    /**
     * Cached client: set by onConnected and reset by clearClient on sign-in failures; while it is
     * non-null, fetchAchievementClient skips sign-in entirely.
     */
    private var achievementsClient: AchievementsClient? = null

    private val signInLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onSignInResult(result) }
    /**
     * Launches the achievements screen; the activity result is deliberately ignored.
     */
    private val noOpLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { }

    /**
     * Run after every interactive sign-in result, whether it succeeded or failed; it is set by
     * startSignIn and cleared by dispose.
     */
    private var pendingCallback: Action? = null

    init {
        signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
        signInClient = GoogleSignIn.getClient(
            activity,
            GoogleSignInOptions.Builder(signInOptions).build()
        )
    }

    fun updateAchievement(gameAchievementEvent: BkGameAchievementEvent) {
        // Completed events only, and only for a user who has signed in before; this path never
        // opens sign-in UI.
        if (!gameAchievementEvent.isCompleted || !this.isSignedIn) {
            return
        }
        // allowRetry = false means the call is skipped while the cancelled flag is set, and a
        // failed silent sign-in is not escalated to the sign-in intent.
        this.fetchAchievementClient(allowRetry = false) { achievementsClient ->
            this.setCancelled(false)
            // The unlock is fire-and-forget, with no success or failure listener.
            achievementsClient.unlock(gameAchievementEvent.achievementId)
        }
    }

    /**
     * Load achievements from Google Play Games and send the result in the given action.
     * First is the unlocked achievements count, second is the total achievements count
     * (hidden achievements are not counted).
     *
     * @param onAchievementsReceivedAction receives the counts, or (0, 0) on failure
     */
    fun achievementsUnlockedData(onAchievementsReceivedAction: ResultCallback<Any?>) {
        this.fetchAchievementClient(allowRetry = false) { achievementsClient ->
            this.setCancelled(false)
            // forceReload is false, so Play Games may answer from cached data.
            val task = achievementsClient.load(false)

            task.addOnSuccessListener { result ->
                var totalAchievements = 0
                // Example: states 0, 1, 2, 0 give unlocked 2 and total 3, because state 1 counts
                // only toward the total.
                var unlockedAchievements = 0
                val achievementBuffer = result.get()
                if (achievementBuffer != null) {
                    for (achievement in achievementBuffer) {
                        // 0 = unlocked, 2 = hidden
                        if (achievement.state == 0) {
                            unlockedAchievements++
                            totalAchievements++
                        } else if (achievement.state != 2) {
                            totalAchievements++
                        }
                    }
                    // The buffer holds native data and must be released after iterating.
                    achievementBuffer.release()
                }
                // The Pair of Ints reaches the callback typed as Any?, so receivers must cast it.
                onAchievementsReceivedAction.onResult(Pair(unlockedAchievements, totalAchievements))
            }
            task.addOnFailureListener { exception ->
                Timber.tag("GoogleAchievementHandler").w(exception, "Failure during achievements receiving")
                // Other failures still report (0, 0) but leave the cancelled flag unchanged.
                if (exception is ApiException && exception.statusCode == CommonStatusCodes.API_NOT_CONNECTED) {
                    // Remember the failure so that later automatic fetches are skipped
                    this.setCancelled(true)
                }
                onAchievementsReceivedAction.onResult(Pair(0, 0))
            }
        }
    }

    fun dispose() {
        this.pendingCallback = null
        signInLauncher.unregister()
        noOpLauncher.unregister()
    }

    fun showAchievements() {
        // Without the Play Games app installed, only the store listing is opened and no sign-in is
        // attempted.
        if (!this.activity.isPackageInstalled("com.google.android.play.games")) {
            val app = activity.gameApplication
            app?.storeManager?.openStoreListing("com.google.android.play.games")
            return
        }

        // allowRetry = true ignores the cancelled flag and lets a failed silent sign-in open the
        // interactive sign-in intent.
        this.fetchAchievementClient(allowRetry = true) { achievementsClient ->
            this.setCancelled(false)
            achievementsClient.achievementsIntent.addOnSuccessListener { intent: Intent? ->
                try {
                    // When IntentUtils.clean returns null, nothing is launched.
                    IntentUtils.clean(intent)?.let { cleanedIntent ->
                        noOpLauncher.launch(cleanedIntent)
                    }
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(activity, StringIds.activity_not_found, Toast.LENGTH_LONG).show()
                }
            }
                .addOnFailureListener { exception ->
                    if (exception is SecurityException) {
                        // The given client is ignored; showAchievements fetches again after the
                        // silent sign-in. runSignInOnError defaults to false here, so a failure
                        // opens no UI.
                        this.signInSilently({ showAchievements() })
                    } else {
                        Timber.tag("GoogleAchievementHandler").w(exception)
                    }
                }
        }
    }

    fun startSignIn(callbackAction: Action) {
        // Stored before launching so onSignInResult can run it; if the launch throws
        // ActivityNotFoundException, the callback stays stored and is not called.
        pendingCallback = callbackAction
        try {
            IntentUtils.clean(this.signInClient.signInIntent)?.let { intent ->
                signInLauncher.launch(intent)
            }
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, StringIds.activity_not_found, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Try to sign in without displaying dialogs to the user.
     *
     *
     * If the user has already signed in previously, it will not show dialog.
     *
     * @param fetchSuccessAction action that will be executed with the achievements client
     * after a successful login
     * @param state 1 = first try (falls back to the sign-in intent), any other value = last try
     * @param runSignInOnError whether a failed silent sign-in is handled according to [state]
     */
    private fun signInSilently(
        fetchSuccessAction: ((AchievementsClient) -> Unit)?,
        state: Int = 1,
        runSignInOnError: Boolean = false
    ) {
        Timber.tag("GoogleAchievementHandler").d("signInSilently()")

        // A cached account with all requested scopes avoids the network round trip of
        // silentSignIn.
        val acct = GoogleSignIn.getLastSignedInAccount(activity.applicationContext)

        if (acct != null && GoogleSignIn.hasPermissions(acct, *signInOptions.scopeArray)) {
            val achievementsClient = this.onConnected(acct)
            fetchSuccessAction?.invoke(achievementsClient)
        } else {

            // Silently check for a signed in account
            signInClient.silentSignIn()
                .addOnCompleteListener(activity) { task ->
                    try {
                        // task.result is read only on success, because reading it from a failed
                        // task throws.
                        val account = if (task.isSuccessful) task.result else null
                        if (account != null) {
                            // The signed in account is stored in the task's result.
                            val achievementsClient = this.onConnected(account)
                            fetchSuccessAction?.invoke(achievementsClient)
                        } else if (runSignInOnError) {
                            when (state) {
                                // After the interactive sign-in, silent sign-in is retried with
                                // state 2 and runSignInOnError false, so a second failure is not
                                // escalated again.
                                1 -> startSignIn { signInSilently(fetchSuccessAction, 2, false) }
                                else -> {
                                    clearClient()
                                    Timber.tag("GoogleAchievementHandler")
                                        .w(
                                            task.exception,
                                            "signInSilently(): failure, State = $state"
                                        )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Exceptions thrown by fetchSuccessAction are caught here as well, and
                        // they drop the cached client.
                        Timber.tag("GoogleAchievementHandler").e(e)
                        clearClient()
                    }
                }
                .addOnFailureListener { e -> logSignInFailure(e) }
        }
    }

    private fun onConnected(account: GoogleSignInAccount): AchievementsClient {
        Timber.tag("GoogleAchievementHandler").d("onConnected(): connected to Google APIs")
        // Overwrites any earlier client, because the client is bound to this account.
        this.achievementsClient = Games.getAchievementsClient(this.activity, account)
        return this.achievementsClient!!
    }

    private fun clearClient() {
        this.achievementsClient = null
    }

    /**
     * Unlike signInSilently, this does not check that the account has the games scopes.
     */
    private val isSignedIn: Boolean
        /**
         * Check if user already signed in before.
         *
         * @return true if signed in before, false otherwise
         */
        get() = GoogleSignIn.getLastSignedInAccount(this.activity) != null

    private fun fetchAchievementClient(
        allowRetry: Boolean,
        fetchSuccessAction: (AchievementsClient) -> Unit
    ) {
        // Unless retrying is allowed, do nothing once Play Games is marked as cancelled
        if (!allowRetry && ResourceManager.getInstance().defaultPreferences
                .getBoolean("GooglePlayGamesCancelled", false)
        ) {
            return
        }

        // A local copy lets the nullable field be smart-cast.
        val achievementsClient = this.achievementsClient
        if (achievementsClient != null) {
            fetchSuccessAction(achievementsClient)
        } else {
            this.signInSilently(fetchSuccessAction, 1, allowRetry)
        }
    }

    private fun onSignInResult(result: ActivityResult) {
        // When the user backs out, result.data can be null; the task then fails and ends in the
        // ApiException branch.
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)

        var account: GoogleSignInAccount? = null

        try {
            account = task.getResult(ApiException::class.java)
            if (account != null) {
                this.onConnected(account)
            } else {
                clearClient()
            }
        } catch (e: ApiException) {
            val message = e.message
            clearClient()
            Timber.tag("GoogleAchievementHandler").d("Error $message")
        }

        // Runs after success and failure alike; the callback has to check for itself whether a
        // client now exists.
        this.pendingCallback?.let { callback ->
            callback.call()
        }
    }

    private fun setCancelled(cancelled: Boolean) {
        // apply() writes asynchronously, so an immediate read in the same process still sees the
        // new value from the in-memory preferences.
        ResourceManager.getInstance().defaultPreferences
            .edit()
            .putBoolean("GooglePlayGamesCancelled", cancelled)
            .apply()
    }

    private fun logSignInFailure(e: Exception) {
        Timber.tag("GoogleAchievementHandler").e(e)
        this.clearClient()
    }

    companion object
}
