/*
 * Lists the player's habitats that lie in the under-attack region and marks those not clashing
 * with the alliance as checkable. It tracks the selection and sends the selected ids through
 * WelveRaNetworkApi. After the send callback, a follow-up request runs, and then publishSelection
 * clears the selection. On the very first launch, stored as a preference flag, every listed and
 * trackable habitat starts selected. Each updateView rebuilds all of the fragment's sections from
 * the current state.
 */
package com.dorrefen.bk.ui.game.castle.massaction.callforhelp

import com.dorrefen.bk.model.GameSession
import com.dorrefen.bk.model.habitat.OwnedHabitat
import massaction2.BaseMassActionPresenter
import app.net.parse.RxNetHandlerFactory
import app.errors.SchedulerProvider
import app.welvera.WelveRaApi
import app.welvera.WelveRaNetworkApi
import app.welvera.WelveRaRules

internal class CallForHelpMassActionPresenter(schedulerProvider: SchedulerProvider) :
	BaseMassActionPresenter(schedulerProvider),
	CallForHelpScreen {

	private val helpRequestSender: WelveRaApi = WelveRaNetworkApi()

	/**
	 * Set in loadSortingSettings and read by restoreSelection, which runs right after it.
	 */
	private var massFirstLaunch = false

	/** The habitats listed on the screen (under attack, after search and sorting). */
	private val availableHabitats: MutableList<OwnedHabitat>
		get() = copyAvailableHabitats()

	/** The listed habitats that can be checked (not clashing with the alliance's rules). */
	private val checkableHabitats: MutableList<OwnedHabitat>
		get() = enabledHabitats.let { ids -> copyAvailableHabitats().filter { ids.contains(it.id2) }.toMutableList() }

	/**
	 * publishSelection is overridden below to clear the selected ids first, so a completed send
	 * leaves nothing selected.
	 */
	private fun resetAfterSend() {
		publishSelection()
	}

	override fun shouldTrackHabitat(habitat: OwnedHabitat): Boolean {
		// Without an alliance every habitat is trackable. With one, only habitats WelveRaRules
		// does not report as clashing are trackable.
		return game?.player?.alliance2?.let {
			!WelveRaRules.isHabitatClashing(it, habitat)
		} ?: true
	}

	override fun matchesFilter(habitat: OwnedHabitat): Boolean {
		return habitat.isInRegion(
			game?.player?.habitats2?.underAttack
		)
	}

	override fun sendCallForHelp() {
		// With no listener, set by the fragment's onLoadData, nothing is sent.
		listener?.let { session ->
			val selected = selectedHabitats
			// The selection is copied into an IntArray at send time. An empty selection still
			// yields an empty array that is passed on.
			val habitatIds = selected.map { it.id2 }.toIntArray()
			helpRequestSender.updateRoundStates(
				session,
				habitatIds
			) { showSendResult(session) }
		}
	}

	private fun showSendResult(networkSession: RxNetHandlerFactory) {
		// Runs after the API callback. Its completion resets the selection.
		GameSession.sendRequestWithoutData(game, networkSession) {
			resetAfterSend()
		}
	}

	override fun getDefaultSorting(): Int =
		SORTING_PUBLIC_TYPES

	override fun loadSortingSettings() {
		super.loadSortingSettings()
		// A missing key reads as true (first launch). Missing preferences read as false, so
		// nothing is preselected.
		massFirstLaunch = preferences?.getBoolean("mass-first-launch", true) ?: false
		if (massFirstLaunch) {
			// Written back at once so every later load reads false.
			preferences?.edit()?.putBoolean("mass-first-launch", false)?.apply()
		}
		// Must follow the flag update, because the override uses massFirstLaunch.
		restoreSelection()
	}

	override fun publishSelection() {
		// Clearing before the base publish means the base publishes an empty selection.
		selectedHabitatIds.clear()
		super.publishSelection()
	}

	/**
	 * Order matters: hideProgress clears the fragment's sections, the summary and habitat list are
	 * added, then showProgress hands them over.
	 */
	override fun updateView() {
		super.updateView()
		(view as CallForHelpView?)?.hideProgress()
		(view as CallForHelpView?)?.addSummarySection(
			availableHabitats,
			checkableHabitats,
			selectedHabitatIds,
			flaggedIds,
			game?.player?.habitats2?.size() ?: 0
		)
		(view as CallForHelpView?)?.showCallTargets(
			availableHabitats,
			game?.player?.alliance2,
			selectedHabitatIds,
			resourceRows,
			unitRows
		)
		(view as CallForHelpView?)?.showProgress()
		updateTabState()
	}

	override fun restoreSelection() {
		super.restoreSelection()
		// On the first launch every eligible habitat starts out selected
		if (massFirstLaunch) {
			habitats?.let {
				for (habitat in it) {
					// Uses the same tests as listing and checkability, so only visible, enabled
					// habitats are preselected.
					if (matchesFilter(habitat) && shouldTrackHabitat(habitat)) {
						selectedHabitatIds.add(habitat.id2)
					}
				}
			}
		}
	}

	companion object {
		/**
		 * Matches the sort value the fragment sets and checks for its sort menu item.
		 */
		private const val SORTING_PUBLIC_TYPES = 5
	}
}
