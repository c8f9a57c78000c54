/*
 * Drives world selection after login and the flow for a first start. Both public entry points ask
 * the WorldsDelegate to load worlds, then pass the response and a chosen world to
 * handleWorldResponse. When the session has no sorted worlds and the "FIRST_START" preference is
 * still true, the code does one of two things. If the server offers direct play, it creates a
 * player on that world. Otherwise it clears the flag and shows a dialog that leads either to a
 * world-name prompt or to a no-worlds dialog that opens the account screen. The direct-play
 * request clears the flag and calls LoginHelper.resetWorlds only when it succeeds.
 */
package com.dorrefen.bk.ui.start

import android.content.Context
import account.AccountFragment
import app.net.parse.RxNetHandlerFactory
import app.support.GameSession
import app.support.StringIds
import com.dorrefen.bk.account.AccountManager
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.server.BkServerLoginResponse
import com.dorrefen.bk.model.server.BkServerWorld
import com.dorrefen.bk.model.server.BkServerWorldsResponse
import com.dorrefen.bk.net.NetworkApi
import com.dorrefen.bk.ui.ModalActivity
import com.dorrefen.bk.ui.main.BkBaseActivity
import com.dorrefen.bk.view.dialog.AlertDialogFactory

/**
 * Controller that encapsulates all world selection and player creation logic.
 * This controller handles:
 * - World selection
 * - Direct play vs manual world selection flows
 * - Player creation for direct play
 * - First-start dialog management
 */
class WorldSelectionController(
	private val activity: BkBaseActivity,
	private val worldsDelegate: WorldsDelegate?,
	private val loginHelper: LoginHelper
) {
	/**
	 * The session may be null, and every later use goes through a safe call, so without a session
	 * the flows below do nothing.
	 */
	private val session: GameSession? = activity.getGameApplication()
	private val account: AccountManager? = session?.accountManager
	private val rxNetworkHandlerFactory: RxNetHandlerFactory = activity.requestHelper

	/**
	 * Does nothing when no delegate was given; the response is acted on only if the session
	 * already has a selected world.
	 */
	fun loadWorlds() {
		worldsDelegate?.loadWorlds { response ->
			onWorldsReceived(response as BkServerWorldsResponse?)
		}
	}

	/**
	 * The requested world is looked up only after the delegate's load completes, so the lookup
	 * sees the worlds from that load.
	 */
	fun selectWorld(worldId: Int, playerId: Int) {
		worldsDelegate?.loadWorlds { response ->
			onWorldSelected(worldId, playerId, response as BkServerWorldsResponse?)
		}
	}

	private fun onWorldsReceived(response: BkServerWorldsResponse?) {
		val chosenWorld = session?.worlds?.selectedWorld
		if (chosenWorld != null) {
			// -1 is passed as the player id because this path has no player chosen by the user.
			handleWorldResponse(response!!, chosenWorld, -1)
		}
	}

	private fun onWorldSelected(
		worldId: Int, playerId: Int, response: BkServerWorldsResponse?
	) {
		// If worldId is unknown, the current selection is used instead; if neither exists, nothing
		// happens.
		val selectedWorld = session?.worlds?.getWorldById(worldId) ?: session?.worlds?.selectedWorld

		if (selectedWorld != null) {
			// The selection is stored before updateWorldInfo so the delegate shows the newly
			// selected world.
			session?.worlds?.selectWorld(selectedWorld.worldId.toInt())
			worldsDelegate?.updateWorldInfo()
			handleWorldResponse(response!!, selectedWorld, playerId)
		}
	}

	private fun handleWorldResponse(
		response: BkServerWorldsResponse,
		world: BkServerWorld,
		playerId: Int
	) {
		val defaultPrefs = ResourceManager.getInstance().defaultPreferences
		// "First login" means the session holds no sorted worlds; the preference defaults to true
		// when it was never written, so both must hold for a first start.
		val isFirstLogin = session?.worlds?.sortedWorlds?.isEmpty() == true
		val isFirstStart = isFirstLogin && defaultPrefs.getBoolean("FIRST_START", true)

		// Example: no worlds, flag unset, and featureDirectPlay true with a world list present, so
		// a player is created; with featureDirectPlay false, the dialog branch runs; once any
		// sorted world exists, neither branch runs.
		if (isFirstStart && isDirectPlayAvailable(response)) {
			createPlayerForDirectPlay(world.worldId.toInt(), playerId)
		} else if (isFirstStart) {
			// The flag is cleared before the dialog is shown, so this dialog appears at most once
			// even if it is never answered.
			defaultPrefs.edit().putBoolean(
				"FIRST_START", false
			).apply()

			AlertDialogFactory.Builder()
				.setCancelable(false)
				.setTitleResId(StringIds.world_selection_title)
				.setMessageText(activity.getString(StringIds.first_start_message))
				.setNeutralButton(StringIds.button_negative) { dialog, which ->
					loginHelper.promptWorldName(null, null)
				}
				.setPositiveButton(StringIds.button_positive) { dialog, which ->
					showNoWorldsDialog()
				}
				.create(activity).show()
		}
	}

	private fun isDirectPlayAvailable(response: BkServerWorldsResponse): Boolean {
		// Requires the server feature flag, a non-null world list, and a session that still has no
		// sorted worlds.
		return response.featureDirectPlay && response.allAvailableWorlds != null && session?.worlds?.sortedWorlds?.isEmpty() == true
	}

	/**
	 * Sends nothing when there is no request handler or the account gives no request params; no
	 * error callback is passed.
	 */
	fun createPlayerForDirectPlay(worldId: Int, playerId: Int) {
		val data = account?.createRequestParams()
		rxNetworkHandlerFactory.getRequestHandler()?.let { requestHandler ->
			if (data != null) {
				val action =
					NetworkApi.createAccount(data, LoginHelper.termsAcceptanceDate(), worldId, playerId)
				requestHandler.requestWithClass(
					BkServerLoginResponse::class.java,
					action,
					{ response -> onDirectPlayLoginSuccess(response as BkServerLoginResponse?) },
					null
				)
			}
		}
	}

	private fun onDirectPlayLoginSuccess(response: BkServerLoginResponse?) {
		val defaultPrefs = ResourceManager.getInstance().defaultPreferences
		// The flag is cleared only here, on success, so a failed request leaves the first-start
		// path open for the next load.
		defaultPrefs.edit().putBoolean("FIRST_START", false).apply()

		loginHelper.resetWorlds()
	}

	private fun showNoWorldsDialog() {
		// Worlds are checked again when the button is pressed; if any exist by then, no dialog is
		// shown.
		val noWorlds = session?.worlds?.sortedWorlds?.isEmpty() == true
		if (noWorlds) {
			AlertDialogFactory.Builder().setCancelable(false).setTitleResId(StringIds.world_selection_title)
				.setMessageText(activity.getString(StringIds.no_worlds_message)).setNeutralButton(StringIds.button_negative) { dialog, which -> }
				.setPositiveButton(StringIds.button_positive) { dialog, which ->
					val context: Context = activity
					// Opens AccountFragment in a ModalActivity and passes whether a login is still
					// in progress.
					context.startActivity(
						ModalActivity.IntentBuilder.from(context)
							.withArguments(AccountFragment.createArguments(loginHelper.isLoginInProgress))
							.build(AccountFragment::class.java)
					)
				}.create(activity).show()
		}
	}
}
