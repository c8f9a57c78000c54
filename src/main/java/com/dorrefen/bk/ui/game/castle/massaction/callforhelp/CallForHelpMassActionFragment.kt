/*
 * The fragment acts as its own view for the call-for-help screen and collects the sections the
 * presenter pushes. On each refresh, hideProgress empties the list and addSummarySection and
 * showCallTargets add to it. showProgress then hands the list to contentHelper, so these calls
 * must come in that order. Menu sorting, the floating button and the check callbacks all forward
 * to the presenter. onLoadData wires the presenter only while the session is connected.
 */
package com.dorrefen.bk.ui.game.castle.massaction.callforhelp

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.alliance.OwnAlliance
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.habitat.PublicHabitat
import massaction2.MassActionFragment
import app.section.Section
import app.support.DrawableIds
import app.support.MenuIds
import app.support.StringIds
import app.ui.base.FabContent
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig

internal class CallForHelpMassActionFragment : MassActionFragment<CallForHelpScreen, CallForHelpView>(), CallForHelpView {

	companion object

	/**
	 * Filled between hideProgress and showProgress and passed to contentHelper in the order the
	 * sections were added.
	 */
	private val sections = mutableListOf<Section>()

	override fun createView(): CallForHelpView = this

	override fun createPresenter(): CallForHelpScreen {
		return CallForHelpMassActionPresenter(schedulerProvider)
	}

	override fun getLogTag(): String =
		"CallForHelpMassActionFragment"

	override fun showProgress() {
		// toTypedArray copies the list, so clearing it later does not change what contentHelper
		// already received.
		contentHelper.setSections(*sections.toTypedArray())
	}

	override fun hideProgress() {
		// Without this clear, the next refresh would append a second copy of every section.
		sections.clear()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Empties the collected sections when the view goes away.
		hideProgress()
	}

	override fun getModalTitleResId(): Int = StringIds.callForHelp

	override fun createMenuAction(): MenuConfig? {
		// If the base returns no menu config, no listeners are attached and there is no menu.
		return super.createMenuAction()?.withListeners(
			{ item -> onMenuItemSelected(item) },
			{ menu -> onPrepareMenu(menu) }
		)
	}

	override fun onMenuItemSelected(item: MenuItem): Boolean {
		val itemId = item?.itemId ?: -1

		if (itemId == MenuIds.sortByPublicType) {
			// Sorting is only re-requested when the item is not already checked. Reselecting it
			// still returns true, so the tap counts as handled.
			if (presenter != null && item != null && !item.isChecked) {
				item.isChecked = true
				// 5 is the same value as the presenter's SORTING_PUBLIC_TYPES, which is also its
				// default sorting.
				presenter?.setSortingLogic(5)
			}
			return true
		}

		return false
	}

	override fun onPrepareMenu(menu: Menu) {
		menu?.findItem(MenuIds.sortByPublicType)?.isVisible = true
		// Keeps the checkmark in step with the presenter: mode 5 (the default) shows the item
		// checked.
		if (sortingMode == 5) {
			menu?.findItem(MenuIds.sortByPublicType)?.isChecked = true
		}
	}

	override fun onSetupModalRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
		// Tapping the floating button sends the current selection through the presenter.
		contentHelper.addFab(
			FabContent(
				2,
				{ sendCallForHelp() },
				getFabIcon(),
				inflater,
				fabContainer
			)
		)
	}

	protected fun getFabIcon(): Int = DrawableIds.callForHelpFab

	private fun sendCallForHelp() {
		presenter?.sendCallForHelp()
	}

	private fun onPublicTypeChecked(type: PublicHabitat.Type.PublicType, isChecked: Boolean) {
		presenter?.selectPublicType(type, isChecked)
	}

	private fun onHabitatChecked(habitat: OwnedHabitat, isChecked: Boolean) {
		presenter?.onHabitatSelected(habitat, isChecked)
	}

	override fun showCallTargets(
		habitats: MutableList<OwnedHabitat>,
		alliance: OwnAlliance?,
		selectedHabitatIds: MutableSet<Int>,
		resourceBuilders: SparseArray<*>,
		unitRows: SparseArray<*>?
	) {
		// Each check change in this section goes to onHabitatChecked, which updates the
		// presenter's selection.
		sections.add(
			CallForHelpHabitatsSection(
				habitats,
				alliance,
				selectedHabitatIds,
				resourceBuilders,
				unitRows,
				::onHabitatChecked
			)
		)
	}

	override fun addSummarySection(
		habitats: MutableList<OwnedHabitat>,
		checkableHabitats: MutableList<OwnedHabitat>,
		selections: MutableSet<Int>,
		availableHabitatTypes: MutableSet<PublicHabitat.Type.PublicType>,
		habitatCount: Int
	) {
		// The summary gets onPublicTypeChecked for selecting by habitat type, and its "what is
		// this" action shows a fixed message.
		sections.add(
			CallForHelpSummarySection(
				habitats,
				checkableHabitats,
				selections,
				availableHabitatTypes,
				habitatCount,
				::onPublicTypeChecked,
				onWhatIsThisAction = { showErrorMessage(1590) })
		)
	}

	override fun onLoadData() {
		val session = this@CallForHelpMassActionFragment.session
		val game = session?.session
		// If the session is disconnected or has no game, the presenter gets no listener, and its
		// sendCallForHelp then does nothing.
		if (FragmentUtils.isSessionConnected(session) && game != null) {
			presenter?.setListener(getRequestHolder())
			// Passes a name built from the game's url plus a fixed suffix, so each game url gets
			// its own value.
			presenter?.initialize(
				game,
				GameSession2.getInstance(),
				game.url + "SortingCallForHelp",
				GameSession2.getInstance().hasGlobalSilver()
			)
		}
	}
}
