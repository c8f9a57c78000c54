/*
 * Drives the world panel on the start screen: it requests the worlds list, applies the response to
 * preferences, session and UI, and renders the selected world with an optional vacation countdown.
 * loadWorlds shows a loading state and sends the request through the activity's request handler.
 * Success goes to handleWorldsResponse, and failure goes to handleLoginError, which may refresh a
 * Google token and reload. The rejected-world ids in selectedWorldIds are re-read from the account
 * manager on every load and written back by chooseWorld and selectWorld. A main-thread Handler
 * runs the once-a-second subtitle refresh, guarded by the refreshing flag, and stop cancels its
 * pending posts.
 */
package com.dorrefen.bk.ui.start

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import auth.AccountErrorChecker
import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.account.Account
import com.dorrefen.bk.account.EmailAccount
import com.dorrefen.bk.account.google.GoogleAccount
import com.dorrefen.bk.account.google.GoogleErrorChecker
import com.dorrefen.bk.account.google.GoogleTokenHelper
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.server.BkServerWorld
import com.dorrefen.bk.model.server.BkServerWorldsResponse
import com.dorrefen.bk.net.NetworkApi
import com.dorrefen.bk.ui.ModalActivity
import com.dorrefen.bk.util.appicons.AppIconsManager
import com.dorrefen.bk.util.collections.ArrayUtils
import com.dorrefen.bk.util.game.FlagResolver
import com.dorrefen.bk.view.ImageLoader
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import com.dorrefen.common.model.BkDeviceDate
import app.support.DrawableIds
import app.support.GameSession
import app.support.StringIds
import app.layout.StartBinding
import app.errors.ThrowableConsumer
import settings.AppSettingsOpener
import app.log.Logger
import com.dorrefen.bk.ui.main.gameoptions.worldselection.WorldSelectionFragment
import app.data.mapping.NotificationSettings
import game.text.StringUtils
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class WorldsDelegate(
  private val activity: StartActivity,
  private val binding: StartBinding
) {
  /**
   * May be null; every use below goes through safe calls, so without a session most actions
   * quietly do nothing.
   */
  private val session: GameSession? = activity.gameApplication

  private var loginHelper: LoginHelper? = null
  /**
   * Date shown in the subtitle and compared against the clock by the refresh loop; null when the
   * world has no scheduled or active vacation.
   */
  private var vacationDate: BkDeviceDate? = null
  /**
   * True while a refresh loop should keep running; startRefreshTimer sets it, and updateWorldInfo
   * clears it so a running loop stops at its next tick.
   */
  private val refreshing = AtomicBoolean(false)
  /**
   * String resource for the subtitle; 0 means the subtitle is hidden.
   */
  private var subtitleResId = 0

  /**
   * Holds ids parsed from the account's rejected-worlds string; those worlds are dropped from each
   * response, and isWorldSelected tests membership here.
   */
  private var selectedWorldIds: IntArray? = null

  private val loadFailedDrawable by lazy {
    ContextCompat.getDrawable(activity, DrawableIds.load_failed)
  }

  private val loadingDrawable by lazy {
    ContextCompat.getDrawable(activity, DrawableIds.loading)
  }

  private val handler = Handler(Looper.getMainLooper())

  private val appIconsManager by lazy {
    AppIconsManager(activity.applicationContext)
  }

  fun setLoginHelper(loginHelper: LoginHelper?) {
    this.loginHelper = loginHelper
  }

  fun stop() {
    cancelRefresh()
  }

  /**
   * Chooses among three recoveries. A Google authorization error registers a token callback that
   * reloads worlds on success or shows the failure on error. An account error starts a Facebook
   * login. Anything else, including a null account, shows the failure at once.
   */
  private fun handleLoginError(e: Throwable) {
    val retry = Action { showErrorAndRetry(e) }
    val account = session?.accountManager?.getAccount()
    if (account != null && GoogleErrorChecker.isAuthorizationError(account.type, e)) {
      setTokenUpdateAction(object : GoogleTokenHelper.GoogleAccountCallback {
        override fun onSuccess(account: GoogleAccount) {
          loadWorlds(null)
        }

        override fun onError() {
          retry.call()
        }
      })
    } else if (account != null && AccountErrorChecker.isAccountError(account.type, e)) {
      loginHelper?.loginWithFacebook()
    } else {
      retry.call()
    }
  }

  /**
   * Shows the failed state, then forwards the error to the activity's throwable handler only when
   * activity.presenters is non-null; no new request is sent from here.
   */
  private fun showErrorAndRetry(throwable: Throwable) {
    showFailedState()
    activity.presenters?.also {
      ThrowableConsumer.forActivity(activity).handle(throwable)
    }
  }

  // Refreshes the subtitle every second until the vacation date has passed.
  private fun startRefreshTimer() {
    // Guards against a second loop: a repeated call while one is active returns early.
    // updateWorldInfo clears the flag first, so its call always starts a fresh loop.
    if (refreshing.get()) {
      return
    }

    refreshing.set(true)

    // One date object is reused and overwritten with the current time on every tick.
    val now = BkDeviceDate.now()

    // Removes any runnable still pending from an earlier loop before posting the new one.
    cancelRefresh()

    handler.postDelayed(object : Runnable {
      override fun run() {
        if (refreshing.get() && !activity.isFinishing) {
          activity.runOnUiThread { updateSubtitle() }
          now.time = BkDeviceDate.now().time
          // Once the target date is null or no longer after now, the loop ends and updateWorldInfo
          // re-reads the world state. For example, a scheduled vacation whose start has passed may
          // now report active and start a new loop toward its end date. Otherwise the next tick
          // runs 1000 ms later; the first tick runs after 50 ms.
          if (vacationDate == null || vacationDate?.after(now) != true) {
            activity.runOnUiThread { updateWorldInfo() }
            return
          }
          handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1))
        }
      }

    }, 50)
  }

  /**
   * Removes the click listener so the lobby cannot be opened after a failed load.
   */
  private fun showFailedState() {
    with(binding) {
      worldContainer.setOnClickListener(null)
      worldName.setText(StringIds.world_load_failed)
      worldSubtitle.visibility = View.GONE
      worldFlag.visibility = View.VISIBLE
      worldFlag.setImageDrawable(loadFailedDrawable)
      playButton.isEnabled = false
    }
  }

  private fun showLoadingState() {
    with(binding) {
      worldContainer.setOnClickListener(null)
      worldName.setText(StringIds.world_loading)
      worldSubtitle.visibility = View.GONE
      worldFlag.visibility = View.VISIBLE
      worldFlag.setImageDrawable(loadingDrawable)
      worldName.isEnabled = false
      playButton.isEnabled = false
    }
  }

  /**
   * Applies only to accounts of type 1, which are cast to EmailAccount. The expiration is set when
   * the response reports a guest login and cleared to null otherwise, then saved.
   */
  private fun updateGuestLogin(response: BkServerWorldsResponse) {
    val account = session?.accountManager?.getAccount()
    if (account != null && account.type == 1) {
      (account as EmailAccount).setExpirationDate(
        if (response.isGuestLogin) response.guestLoginExpiration else null
      )
      session?.accountManager?.saveAccount(account)
    }
  }

  private fun updateSubtitle() {
    val resId = subtitleResId
    // With a vacation date, the resource is formatted with that date as its argument; otherwise
    // the plain string is used. A resId of 0 hides the subtitle.
    val subtitle = if (resId != 0) {
      vacationDate
        ?.let { activity.getString(resId, it.formatDateTime(activity)) }
        ?: activity.getString(resId)
    } else null

    val isNullOrEmpty = subtitle.isNullOrEmpty()
    with(binding.worldSubtitle) {
      text = if (isNullOrEmpty) "" else subtitle
      visibility = if (isNullOrEmpty) View.GONE else View.VISIBLE
    }
  }

  fun showWorldLobby() {
    activity.resultLauncher.launch(
      ModalActivity.IntentBuilder.from(activity).build(WorldSelectionFragment::class.java)
    )
  }

  fun showNoWorldsInfo() {
    AlertDialogFactory.Builder()
      .setCancelable(false)
      .setMessageText(activity.getString(StringIds.no_worlds_info))
      .setPositiveButtonResId(StringIds.ok)
      .create(activity)
      .show()
  }

  private fun showMessageDialog(message: String, link: String?) {
    with(
      AlertDialogFactory.Builder()
        .setCancelable(true)
        .setTitleResId(StringIds.information)
        .setMessageText(message)
    ) {
      // handleWorldsResponse passes "" when there is no link, so this takes the single-OK-button
      // branch.
      if (link?.isNotEmpty() == true) {
        setNeutralButtonResId(StringIds.cancel)
        setPositiveButton(StringIds.open_settings) { _, _ -> onMessageLinkClick(link) }
      } else {
        setPositiveButtonResId(StringIds.ok)
      }
      create(activity)
    }.show()
  }

  private fun onMessageLinkClick(link: String) {
    AppSettingsOpener.open(activity, link)
  }

  private fun handleWorldsResponse(
    callback: ResultCallback<Any?>?,
    response: BkServerWorldsResponse
  ) {
    // The processed event theme, or null, is saved under BACKGROUND_ID_KEY before
    // activity.updateBackground is called.
    ResourceManager.getInstance().defaultPreferences.edit()
      .putString(
        "BACKGROUND_ID_KEY", response.eventTheme?.let {
          ResourceManager.getInstance().getProcessedString(it)
        }
      )
      .apply()

    activity.updateBackground()

    loginHelper?.isLoginInProgress = response.appleSignInSwitchOn

    Logger.getLogger("WorldsDelegate").log("Login helper $loginHelper")

    GameSession2.getInstance().defaultValues.run {
      applyWorldsResponse(response)
    }

    clearAppIcons()

    // A client command ends processing here as an error. The background, defaults and icon steps
    // above have already run, but worlds, guest login and the callback are skipped.
    response.clientCommand?.also { handleLoginError(it); return }

    // Worlds whose ids are in selectedWorldIds are left out before the session list is updated.
    val worlds = response.getWorldsExcluding(selectedWorldIds)

    session?.worlds?.updateWorlds(worlds, response.allAvailableWorlds)

    updateGuestLogin(response)

    updateWorldInfo()

    // Notification settings are saved only when the bitmap differs from Int.MIN_VALUE.
    if (response.notificationEnabledBitmap != Int.MIN_VALUE) {
      session?.optionReader?.save(
        NotificationSettings(
          response.deviceToken,
          response.notificationEnabledBitmap
        )
      )
    }

    val snapUpController = session?.remoteConfig
    if (session?.isSupportAppInstalled == true && snapUpController != null) {
      snapUpController.sendWorldList(response.allAvailableWorlds, activity)
    }

    // The message text is picked for the app's version code; a null result skips the dialog.
    val message = response.messageDictionary?.let {
      BkServerWorldsResponse.MessageDictionary.getTextForVersion(
        ResourceManager.getInstance().versionCode,
        response.messageDictionary
      )
    }

    // Priority order: a message dialog comes first, and the callback is not invoked in that
    // branch. Next, the terms dialog defers the callback until its action runs. Otherwise the
    // callback fires immediately.
    if (message != null) {
      showMessageDialog(
        message,
        response.messageDictionary?.link ?: ""
      )
    } else if (response.showTosPopup) {
      activity.showTermsDialog(Action { invokeCallback(callback, response) })
    } else {
      invokeCallback(callback, response)
    }
  }

  private fun invokeCallback(callback: ResultCallback<Any?>?, response: BkServerWorldsResponse) {
    callback?.onResult(response)
  }

  private fun handleLoadError(e: Throwable) {
    handleLoginError(e)
  }

  fun setTokenUpdateAction(onTokenUpdatedAction: GoogleTokenHelper.GoogleAccountCallback) {
    loginHelper?.setTokenUpdateListener(onTokenUpdatedAction)
  }

  /**
   * Clears the refresh flag first so the branches below can start a new loop. With no selected
   * world, only the flag changes and the panel keeps its current state.
   */
  fun updateWorldInfo() {
    refreshing.set(false)

    session?.worlds?.selectedWorld?.run {
      with(binding) {
        worldContainer.setOnClickListener { showWorldLobby() }
        worldName.text = name

        // Branch order matters: a scheduled vacation is checked before an active one, and expired
        // before the plain case.
        when {
          isVacationScheduled -> {
            vacationDate = vacationStartDate
            subtitleResId = StringIds.vacation_start_date
            startRefreshTimer()
          }
          isVacationActive -> {
            vacationDate = vacationEarliestEndDate
            subtitleResId = StringIds.vacation_earliest_end_date
            startRefreshTimer()
          }
          isVacationExpired -> {
            vacationDate = null
            subtitleResId = StringIds.vacation_ended
            updateSubtitle()
          }
          else -> {
            vacationDate = null
            subtitleResId = 0
            updateSubtitle()
          }
        }

        with(worldFlag) {
          visibility = View.VISIBLE
          val flag = FlagResolver.resolveLanguageId(country, requiredCapabilities)
          ImageLoader.loadImageSafely(session, this, flag)
        }

        worldName.isEnabled = true
        playButton.isEnabled = true
      }
    }
  }

  private fun confirmBannedWorld(
    world: BkServerWorld,
    @Suppress("UNUSED_PARAMETER") dialog: DialogInterface,
    @Suppress("UNUSED_PARAMETER") button: Int
  ) {
    // Only a warn level below 2 proceeds to log in; higher levels just close the dialog.
    if (world.banned.warnLevel < 2) {
      loginHelper?.setShouldStartTutorial(false)

      // Login with the current world.
      loginHelper?.loginToWorld(world)
    }
  }

  fun isWorldSelected(serverWorld: BkServerWorld): Boolean {
    val worldIds = selectedWorldIds
    // A null or empty id list returns false without searching.
    return if (worldIds != null && !ArrayUtils.isEmpty(worldIds)) {
      ArrayUtils.contains(worldIds, serverWorld.worldId.toInt())
    } else {
      false
    }
  }

  fun loadWorlds(callback: ResultCallback<Any?>?) {
    showLoadingState()

    // Re-read on each load, so changes saved by chooseWorld or selectWorld apply to the next
    // request.
    selectedWorldIds = StringUtils.parseIntArray(session?.accountManager?.getRejectedWorlds())

    val networkAction = session?.accountManager?.run { NetworkApi.worlds(this) }
    val requestHandler = activity.requestHelper.getRequestHandler(false)

    // Without a request handler or an account manager, no request is sent and the panel stays in
    // its loading state.
    if (requestHandler != null && networkAction != null) {
      requestHandler.requestWithClass(
        BkServerWorldsResponse::class.java,
        networkAction,
        { response -> handleWorldsResponse(callback, response as BkServerWorldsResponse) },
        { e -> handleLoadError(e as Throwable) }
      )
    }
  }

  /**
   * Deactivates the selected world. When isHome is true, the world's id is also appended to the
   * rejected list and persisted. Worlds are reloaded either way, even with no selection.
   */
  fun chooseWorld(isHome: Boolean) {
    session?.worlds?.selectedWorld?.also { world ->
      session?.worlds?.deactivateWorld(world.worldId.toInt())
      if (isHome) {
        selectedWorldIds = ArrayUtils.append(selectedWorldIds, world.worldId.toInt())
        session?.accountManager?.setRejectedWorlds(StringUtils.intArrayToString(selectedWorldIds))
      }
    }

    loadWorlds(null)
  }

  fun showWorldWarning() {
    session?.worlds?.selectedWorld?.also { world ->
      AlertDialogFactory.Builder()
        .setCancelable(false)
        .setTitleText(world.getBanMessage(activity))
        .setMessageText(world.getBanNotice(activity))
        .setPositiveButton(StringIds.ok) { dialog, button -> confirmBannedWorld(world, dialog, button) }
        .create(activity)
        .show()
    }
  }

  /**
   * Updates the id list in memory, selects the world, publishes its name, then persists the list.
   */
  fun selectWorld(world: BkServerWorld) {
    val newId = intArrayOf(world.worldId.toInt())
    selectedWorldIds = ArrayUtils.subtract(newId, selectedWorldIds)
    session?.worlds?.selectWorld(world.worldId.toInt())
    session?.serverChangePublisher?.publish(world.name)
    session?.accountManager?.setRejectedWorlds(StringUtils.intArrayToString(selectedWorldIds))
  }

  private fun cancelRefresh() {
    // A null token removes every pending post on this handler, not only refresh ticks.
    handler.removeCallbacksAndMessages(null)
  }

  private fun clearAppIcons() {
    // Runs on every worlds response; the manager is created lazily on first use.
    appIconsManager.ensureIconEnabled()
  }

}
