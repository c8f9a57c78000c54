/*
 * Drives the start screen's login flow, from the launch intent through world selection,
 * world-access checks and server login to launching the game. `handleLaunch` picks the entry path:
 * a world bundle in the intent, a one-time games sign-in, or the install-referrer check and then
 * the world list. `checkWorldAccess` gates a selected world on client capabilities, ban, activity
 * and vacation before `loginToWorld`, whose success runs `requestLogin` to load session and region
 * data, send the player-data request, run the tutorial helper and open the game.
 * `shouldStartTutorial` is shared state set by each entry path and read only at the end of
 * `requestLogin`. Token prompts, new-habitat creation and Google token refresh feed back into the
 * same login path.
 */
package com.dorrefen.bk.ui.start

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.errors.ThrowableConsumer
import app.net.parse.ActivityContextSource
import app.support.GameSession
import app.support.StringIds
import app.ui.util.DialogQueue
import app.callback2.Action
import app.callback2.ResultCallback
import com.android.installreferrer.api.InstallReferrerClient
import com.facebook.CallbackManager
import com.dorrefen.bk.account.AccountController
import com.dorrefen.bk.account.AccountManager
import com.dorrefen.bk.account.google.GoogleAchievementHandler
import com.dorrefen.bk.account.google.GoogleErrorChecker
import com.dorrefen.bk.account.google.GoogleTokenHelper
import com.dorrefen.bk.engine.net.RequestResponse
import com.dorrefen.bk.ext.PreferenceStore
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.server.BkServerLoginResponse
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.model.server.BkServerWorld
import com.dorrefen.bk.model.server.BkServerWorldsResponse
import com.dorrefen.bk.net.HttpNetworkClient
import com.dorrefen.bk.net.NetworkApi
import com.dorrefen.bk.util.collections.ArrayUtils
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import com.dorrefen.bk.view.dialog.EditTextDialog
import com.dorrefen.common.model.BkDeviceDate
import rxutil.DisposableUtils
import app.ui.base.TextInputBuilder
import functions.SequenceMapper
import io.reactivex.CompletableSource
import io.reactivex.disposables.CompositeDisposable
import settings.AppSettingsOpener
import tutorial.TutorialContext
import tutorial.TutorialHelper
import tutorial.TutorialRunner
import java.util.concurrent.TimeUnit

/**
 * Responsible for handling logins.
 */
class LoginHelper(
    private val activity: StartActivity,
    private val worldsDelegate: WorldsDelegate?
) {

    /**
     * Nullable, so most methods return quietly when there is no session, and no request is sent.
     */
    internal val session: GameSession? = activity.gameApplication
    private val preferences: PreferenceStore = ResourceManager.getInstance().getDefaultPreferences()
    /**
     * The controller gets this helper, so world selection it triggers can call back into the login
     * methods here.
     */
    internal val worldJoiner: WorldSelectionController = WorldSelectionController(activity, worldsDelegate, this)
    /**
     * Holds the single load-and-login chain started by `requestLogin`; it is cleared before each
     * new chain and disposed in `release`.
     */
    private val disposables = CompositeDisposable()
    private val tutorialHelper: TutorialRunner = TutorialHelper()

    /**
     * May be null; when it is, no `AccountController` is built, so Facebook login, Google linking
     * and token refresh all become no-ops.
     */
    private var googleSignIn: GoogleTokenHelper? = GoogleErrorChecker.createTokenHelper(activity, activity)
    private var accountManager: AccountController? =
        googleSignIn?.let { AccountController(it, activity, ActivityContextSource(activity)) }

    private var loginInProgress: Boolean = false

    /**
     * Indicates whether to start the tutorial after selection of a new habitat.
     */
    private var shouldStartTutorial: Boolean = false
    // True if it's the first time we open the app on this device.
    private var firstOpen = false
    /**
     * Created lazily by `getAchievementHandler` and kept for reuse until `release`.
     */
    private var achievementHandler: GoogleAchievementHandler? = null

    /**
     * Sends a join request for a world.
     *
     * @param worldId      the world to join.
     * @param withTutorial `true` logs into the selected world once the request succeeded.
     */
    fun joinWorld(worldId: Int, withTutorial: Boolean) {
        // Without a request handler or an account manager the join is dropped without any feedback
        // to the user.
        val handler = activity.requestHelper.requestHandler ?: return
        val account = session?.accountManager ?: return
        // Joining creates a player with a server-chosen nick in that world.
        val joinWorldAction = NetworkApi.createAccount(account.createRequestParams(), termsAcceptanceDate(), worldId, -1)

        // Only the tutorial join gets a success callback, which sets `shouldStartTutorial` and
        // logs into the selected world; the plain join passes no callbacks.
        if (withTutorial) {
            handler.requestWithSuccess(joinWorldAction) { onWorldSelectionDone(it as BkServerResponse) }
        } else {
            handler.requestWithClass(RequestResponse::class.java, joinWorldAction, null, null)
        }
    }

    private fun loginWithToken(token: String?) {
        // Null and "" both count as no input; the alert's OK button reopens the name prompt
        // through `retryLogin`, so the user loops until a name is entered or the dialog is
        // cancelled.
        if (token.isNullOrEmpty()) {
            // Nothing entered, tell the user and ask again
            val alertDialog = AlertDialogFactory.Builder()
                .setTitleText(activity.getString(StringIds.emptyNameTitle))
                .setMessageText(activity.getString(StringIds.emptyNameMessage))
                .setPositiveButton(StringIds.ok) { _, _ -> retryLogin() }
                .create(activity)
            alertDialog.show()
            return
        }

        session ?: return
        val account = session.accountManager

        // A login needs both an account and a selected world; the world is read again below for
        // the request.
        if (account == null || session.worlds.getSelectedWorld() == null) return
        val loginAction = NetworkApi.createPlayerLogin(
            account,
            session.worlds.getSelectedWorld(),
            token,
            termsAcceptanceDate(),
            -1
        )

        val handler = activity.requestHelper.requestHandler ?: return
        // The entered token is captured in the success callback so a rejected name can be shown
        // back in the next prompt.
        handler.requestWithClass(
            BkServerLoginResponse::class.java,
            loginAction,
            { response -> onLoginResponse(token, response as BkServerLoginResponse) },
            null
        )
    }

    private fun retryLogin() {
        promptWorldName(null, null)
    }

    private fun onLoginResponse(token: String, response: BkServerLoginResponse) {
        // A suggested nickname means the server did not accept the name: the prompt is shown again
        // with the suggestion and the rejected token; otherwise the world list is reset and
        // reloaded.
        if (response.getPossibleNickname() != null) {
            promptWorldName(response.getPossibleNickname(), token)
        } else {
            resetWorlds()
        }
    }

    /**
     * On the first start the install referrer is queried before the world lobby is opened.
     */
    private fun checkInstallReferrer() {
        // `firstOpen` must already be set by `updateFirstOpenFlag`; on first open the connection
        // result goes to `InstallReferrerListener` together with this helper, and the world list
        // is not loaded here.
        if (firstOpen) {
            val referrerClient = InstallReferrerClient
                .newBuilder(activity)
                .build()

            referrerClient.startConnection(InstallReferrerListener(referrerClient, this))
        } else {
            worldJoiner.loadWorlds()
        }
    }

    private fun updateFirstOpenFlag() {
        val prefs = ResourceManager.getInstance().getDefaultPreferences()
        // True only when neither key has been written as false; writing FIRST_OPEN_APPLICATION as
        // false right away means every later launch reads false, even if the app closes before
        // login.
        firstOpen = prefs.getBoolean("FIRST_OPEN_APPLICATION", true)
            && prefs.getBoolean("FIRST_START", true)
        prefs.edit()
            .putBoolean("FIRST_OPEN_APPLICATION", false)
            .apply()
    }

    fun createNewHabitat(RestartBigCrash: Boolean) {
        val handler = activity.requestHelper.requestHandler ?: return
        // The flag is passed to the request unchanged; success continues in `onNewHabitatCreated`.
        val createNewWorldAction = NetworkApi.createNewHabitat(RestartBigCrash)
        handler.requestWithSuccess(createNewWorldAction) { onNewHabitatCreated(it as BkServerResponse) }
    }

    private fun onNewHabitatCreated(response: BkServerResponse) {
        // A newly created habitat logs straight into the selected world with the tutorial flag
        // cleared.
        shouldStartTutorial = false
        val world = session?.worlds?.getSelectedWorld() ?: return
        loginToWorld(world)
    }

    /**
     * Releases held resources.
     */
    fun release() {
        // Disposing the chain first stops a pending login from launching the game after release.
        DisposableUtils.dispose(disposables)
        achievementHandler?.dispose()
        googleSignIn?.dispose()
    }

    // May return null
    private fun getAchievementHandler(): GoogleAchievementHandler? {
        // A null result is not cached, so each call tries to create the handler again.
        if (achievementHandler == null) {
            achievementHandler = GoogleErrorChecker.createAchievementHandler(activity)
        }
        return achievementHandler
    }

    private fun onAchievementsReady() {
        checkInstallReferrer()
    }

    /**
     * Handles the intent the activity was launched with.
     */
    fun handleLaunch(intent: Intent?) {
        // Must run before any path reaches `checkInstallReferrer`, which reads `firstOpen`.
        updateFirstOpenFlag()
        val shownGames = preferences.getBoolean("GAMES_SHOWN", false)

        // A bundle extra takes priority; otherwise the games sign-in runs only until GAMES_SHOWN
        // is stored and only when Play services are available, and every other case goes straight
        // to the referrer check.
        if (intent != null && intent.hasExtra("bundle")) {
            handleWorldIntent(intent, shownGames)
        } else if (!shownGames && GoogleErrorChecker.isPlayServicesAvailable(activity)) {
            val achievementHandler = getAchievementHandler()
            if (achievementHandler != null) {
                // The referrer check runs only after the sign-in calls back.
                achievementHandler.startSignIn(Action { onAchievementsReady() })
            } else {
                checkInstallReferrer()
            }
        } else {
            checkInstallReferrer()
        }
    }

    /**
     * Initialises the login to the world with the IDs contained in the [BkServerWorld] parameter.
     *
     * @param selectedWorld the world where to login to
     */
    fun loginToWorld(selectedWorld: BkServerWorld) {
        if (worldsDelegate != null && worldsDelegate.isWorldSelected(selectedWorld)) {
            worldsDelegate.selectWorld(selectedWorld)
        }

        val account = session?.accountManager
        // Without an account no request is built, and the method ends without logging in.
        val loginRequest = if (account != null) {
            NetworkApi.tokenLogin(
                account,
                selectedWorld,
                termsAcceptanceDate()
            )
        } else {
            null
        }

        val handler = activity.requestHelper.requestHandler ?: return

        if (loginRequest != null) {
            handler.requestWithClass(
                BkServerLoginResponse::class.java,
                loginRequest,
                { response ->
                    onSelectedWorldLogin(
                        selectedWorld,
                        response as BkServerLoginResponse
                    )
                },
                if (account != null && account.getAccount().getType() == 2) {
                    ResultCallback<Throwable> { throwable -> onWorldLoginError(account, selectedWorld, throwable) }
                } else {
                    null
                }
            )
        }
    }

    private fun onSelectedWorldLogin(selectedWorld: BkServerWorld, response: BkServerLoginResponse) {
        // The login response itself is not read; only the world's region data URL goes on to
        // `requestLogin`, which may be null.
        val regionDataUrl = selectedWorld.regionDataURL
        requestLogin(regionDataUrl)
    }

    private fun onWorldLoginError(
        account: AccountManager,
        selectedWorld: BkServerWorld,
        throwable: Throwable
    ) {
        // The error listener exists only while the activity has a dialog queue; otherwise the
        // error is not shown.
        var onLoginClickListener: Action? = null
        val dialogQueue = activity.presenters
        if (dialogQueue != null) {
            onLoginClickListener = Action { showThrowableMessage(dialogQueue, throwable) }
        }
        // On an authorization error the token is fetched again and `GoogleLoginListener` gets the
        // world and the error listener; any other error is shown at once.
        if (GoogleErrorChecker.isAuthorizationError(account.getAccount().getType(), throwable)) {
            setTokenUpdateListener(GoogleLoginListener(this, selectedWorld, onLoginClickListener))
        } else {
            // Otherwise show the error
            onLoginClickListener?.call()
        }
    }

    private fun showThrowableMessage(dialogQueue: DialogQueue, e: Throwable) {
        ThrowableConsumer.forActivityWithListener(activity, dialogQueue).handle(e)
    }

    /**
     * Loads the session data and the region data of the world, then finishes the login.
     */
    private fun requestLogin(regionDataUrl: String?) {
        // Clearing first drops an earlier chain still running, so two logins cannot both launch
        // the game.
        DisposableUtils.clear(disposables)
        disposables.add(
            com.dorrefen.bk.model.GameSession.create(session!!)
                .andThen(CompletableSource { cs ->
                    if (regionDataUrl != null) {
                        val regionMapDataManager = session.session.database.regionMapDataManager
                        // The completable finishes only when the region data manager calls back.
                        regionMapDataManager.loadRegionData(regionDataUrl, activity.requestHelper.requestHandler) {
                            cs.onComplete()
                        }
                    } else {
                        cs.onComplete()
                    }
                })
                .subscribeOn(activity.scheduler.background())
                .observeOn(activity.scheduler.main())
                .subscribe({
                    // After the data is loaded, the player-data request and the tutorial helper
                    // must both finish before any preference is written or the game starts.
                    val playerDataAction = NetworkApi.login()
                    val handler = activity.requestHelper.requestHandler
                    handler?.requestWithSuccess(playerDataAction) {
                        tutorialHelper.start(handler, TutorialContext(session)) {
                            val editor = ResourceManager.getInstance().getDefaultPreferences().edit()
                            editor.putBoolean("GAMES_SHOWN", true)
                            // The tutorial flag is stored under a key prefixed with the session
                            // token, so it applies only to that session.
                            if (shouldStartTutorial) {
                                editor.putBoolean(
                                    session.session.token + "PREF_KEY_SHOULD_START_TUTORIAL",
                                    true
                                )
                            }
                            editor.apply()
                            activity.launchGame()
                        }
                    }
                }, { e -> activity.presenters?.let { showThrowableMessage(it, e) } ?: e.printStackTrace() })
        )
    }

    fun resetWorlds() {
        val account = session?.accountManager
        val accountType = account?.getAccount()
        // Only accounts of type 0 are linked to Google, and only when a token helper exists.
        if (accountType != null && accountType.getType() == 0) {
            val tokenHelper = googleSignIn
            if (tokenHelper != null) {
                account?.linkGoogle(tokenHelper)
            }
        }

        session?.worlds?.reset()

        // After a reset the world list is loaded again, then the access check runs with the tutorial enabled.
        worldsDelegate?.loadWorlds { checkWorldAccess(true) }
    }

    /**
     * Called after successful world selection to verify that the game requirements are met to start
     * playing.
     *
     * @param showTutorial indicates whether to start the tutorial after the world was selected
     */
    fun checkWorldAccess(showTutorial: Boolean) {
        val worlds = session?.worlds
        // With no selected world the lobby is shown instead of a login.
        val world = worlds?.getSelectedWorld() ?: run {
            worldsDelegate?.showWorldLobby()
            return
        }

        // check capabilities from server vs. client
        val clientCaps = HttpNetworkClient.ClientCapabilities.getCapabilities()
        // Each capability the world requires must be in the client's list; for example, if the
        // world requires "a" and "b" and the client has only "a", the update dialog is shown and
        // no login happens.
        for (s in world.requiredCapabilities) {
            if (!ArrayUtils.contains(clientCaps, s)) {
                showUpdateRequired(world.name)
                return
            }
        }

        // check ban
        if (world.banned != null) {
            // A banned world only shows the warning.
            worldsDelegate?.showWorldWarning()
            return
        }

        // An inactive world that the delegate does not report as selected needs a new habitat name
        // first, so the name prompt opens.
        if (!worlds!!.isSelectedWorldActive() && !(worldsDelegate != null && worldsDelegate.isWorldSelected(world))) {
            promptWorldName(null, null)
            return
        }

        // During vacation mode the login waits for the user to confirm in the vacation dialog.
        if (world.isVacationActive()) {
            showVacationDialog(world)
            return
        }

        // Only a world that passes every check above gets the caller's tutorial choice.
        shouldStartTutorial = showTutorial
        loginToWorld(world)
    }

    fun promptWorldName(habitatName: String?, authToken: String?) {
        // The title is set only when a rejected name is passed in; the first prompt has no title.
        val editAlliance: String? = habitatName?.let { activity.getString(StringIds.nameRejectedMessage, authToken, it) }

        val nameInput = TextInputBuilder()
            .setInitialText(activity.getString(StringIds.nameHint))
            .setTitle(editAlliance)
            .setHint(authToken)
        // Returns an error text for an invalid name, null when the name is accepted
        nameInput.validation = SequenceMapper { name ->
                if (!TextUtils.isEmpty(name) && name.length >= 3 && name.length <= 31) {
                    if (name.toString() == authToken) {
                        activity.getString(StringIds.nameRejectedMessage, authToken, habitatName)
                    } else {
                        null
                    }
                } else {
                    ""
                }
            }

        val world = session?.worlds?.getSelectedWorld()
        // The world name is capitalized for the dialog title; with no selected world an empty
        // label is used.
        val worldLabel = if (world == null) {
            ""
        } else {
            session?.worlds?.getSelectedWorld()?.name.toString().capitalize()
        }
        val label = activity.getString(StringIds.newHabitatLabel)
        EditTextDialog.Builder()
            .setTitle(activity.getString(StringIds.newHabitatTitle, label, worldLabel))
            .setPositiveButton(StringIds.ok) { strings -> loginWithToken((strings as Array<String>).getOrNull(0)) }
            .setNegativeButton(StringIds.cancel)
            .addFields(nameInput)
            .create(activity)
            .show()
    }

    /**
     * Saves the data to the preferences indicating that the user has accepted the terms.
     */
    fun saveTermsAcceptance() {
        val prefs = ResourceManager.getInstance().getDefaultPreferences()
        // Stores the device time in milliseconds; `termsAcceptanceDate` reads it back and attaches
        // it to join and login requests.
        prefs.edit()
            .putLong("TERMS_AND_CONDITION_DATE", BkDeviceDate.now().time)
            .apply()
    }

    private fun onWorldSelectionDone(response: BkServerResponse) {
        // A completed tutorial join logs in with the tutorial flag set.
        shouldStartTutorial = true
        val request = session?.worlds?.getSelectedWorld() ?: return
        loginToWorld(request)
    }

    fun handleWorldIntent(intent: Intent?, shownGames: Boolean) {
        // Without a "bundle" extra nothing happens.
        val bundle = intent?.getBundleExtra("bundle") ?: return
        val worldId = bundle.getInt("worldId")
        // Before GAMES_SHOWN is stored, the world from the bundle is passed straight to the world
        // joiner without loading the list.
        if (!shownGames) {
            worldJoiner.selectWorld(worldId, -1)
            return
        }
        worldsDelegate?.loadWorlds { onWorldsReceived(worldId, bundle, it as BkServerWorldsResponse) }
    }

    private fun onWorldsReceived(worldId: Int, bundle: Bundle, response: BkServerWorldsResponse) {
        // The world is looked up by ID first and by the bundle's "world" name as a fallback; a
        // missing name is looked up as "".
        var world: BkServerWorld? = null
        if (session != null) {
            world = session.worlds?.getWorldById(worldId)
        }
        // Fall back to looking the world up by its name
        if (world == null && session != null) {
            session.worlds?.let { worlds ->
                val worldName = bundle.getString("world") ?: ""
                world = worlds.getWorldByName(worldName)
            }
        }
        // If neither lookup finds a world, the flow stops here.
        if (world != null) {
            session?.worlds?.selectWorld(world!!.worldId)
            worldsDelegate?.updateWorldInfo()
            // With direct play enabled, an inactive world that the delegate does not report as
            // selected is joined through the world joiner; every other case runs the access checks
            // with the tutorial off.
            if (response.featureDirectPlay && (session?.worlds?.let { !it.isSelectedWorldActive() } == true) && worldsDelegate != null && !worldsDelegate.isWorldSelected(
                    world!!
                )
            ) {
                worldJoiner.selectWorld(world!!.worldId, -1)
            } else {
                checkWorldAccess(false)
            }
        }
    }

    /**
     * Stores a flag for callers; none of the login methods here read it.
     */
    var isLoginInProgress: Boolean
        get() = loginInProgress
        set(loginInProgress) {
            this.loginInProgress = loginInProgress
        }

    /**
     * @return the authentication callback
     */
    private val facebookCallbackManager: CallbackManager by lazy {
        CallbackManager.Factory.create()
    }

    /** Attempts to log the user in via Facebook. */
    fun loginWithFacebook() {
        // Does nothing when no account controller could be built.
        accountManager?.login(activity, null, facebookCallbackManager, true)
    }

    /**
     * @param shouldStartTutorial indicates whether to start the tutorial after the world was selected
     */
    fun setShouldStartTutorial(shouldStartTutorial: Boolean) {
        this.shouldStartTutorial = shouldStartTutorial
    }

    /**
     * Sets the listener to know when the Google Play token is updated.
     *
     * @param onTokenUpdatedAction The action to be executed after a successful token fetch.
     */
    fun setTokenUpdateListener(onTokenUpdatedAction: GoogleTokenHelper.GoogleAccountCallback) {
        // Registers the callback and starts a token fetch; without a Google token helper it does
        // nothing.
        googleSignIn?.start(onTokenUpdatedAction, null)
    }

    /**
     * Shows a dialog with the remaining vacation days when a user is in vacation mode.
     *
     * @param world the selected world.
     */
    private fun showVacationDialog(world: BkServerWorld) {
        // The conversion truncates: 50 remaining hours give 2 days, and 50 % 24 gives 2 hours for
        // the message.
        val dayCount = TimeUnit.DAYS.convert(
            world.remainingVacationHours.toLong(),
            TimeUnit.HOURS
        )
        val message = activity.getString(
            StringIds.vacationRemainingTime, dayCount, world.remainingVacationHours % 24
        )
        val vacationDialog = AlertDialogFactory.Builder()
            .setTitleText(activity.getString(StringIds.vacationModeTitle))
            .setMessageText(message)
            .setPositiveButton(StringIds.ok) { _, _ -> onVacationConfirmed(world) }.setNeutralButtonResId(StringIds.vacationDecline)
            .create(activity)
        vacationDialog.show()
    }

    private fun onVacationConfirmed(selectedWorld: BkServerWorld) {
        // A confirmed vacation login never starts the tutorial.
        shouldStartTutorial = false
        loginToWorld(selectedWorld)
    }

    /**
     * Displays an "Update Required" dialog.
     */
    private fun showUpdateRequired(worldName: String) {
        // The positive button opens the store page, while the neutral button and cancel just close
        // the dialog and no login happens.
        val updateDialog = AlertDialogFactory.Builder()
            .setTitleResId(StringIds.updateRequiredTitle)
            .setMessageText(activity.getString(StringIds.updateRequiredMessage, worldName))
            .setNeutralButtonResId(StringIds.ok)
            .setPositiveButton(StringIds.update) { _, _ -> openStorePage() }
            .setCancelable(true)
            .create(activity)
        updateDialog.show()
    }

    /**
     * Opens the app's store page.
     */
    private fun openStorePage() {
        // The store address is fixed and does not depend on the installed package.
        AppSettingsOpener.openUrl(activity, "https://play.google.com/store/apps/details?id=com.dorrefen.lkclient")
    }

    companion object {

        /**
         * @return the date on which the terms of use were accepted. `null` if they are not yet accepted.
         */
        fun termsAcceptanceDate(): BkDeviceDate? {
            // -1 is the default when nothing is stored; only a positive stored value gives a date,
            // so a missing or zero value returns null.
            val prefs = ResourceManager.getInstance().getDefaultPreferences()
            val dateTime = prefs.getLong("TERMS_AND_CONDITION_DATE", -1L)
            if (dateTime > 0) {
                return BkDeviceDate.fromMillis(dateTime)
            }
            return null
        }
    }

}
