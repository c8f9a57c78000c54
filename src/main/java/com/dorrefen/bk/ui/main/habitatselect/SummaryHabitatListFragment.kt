/*
 * Shows the player's habitats as a sectioned list in a modal screen and returns the habitat the
 * user taps to the calling activity. The presenter is fed in onLoadData and answers through the
 * HabitatSortView callbacks: showHabitats rebuilds the sections, and setRefreshing toggles the
 * call-for-help menu item. That menu item is held in menuItem from onCreateMenu until
 * onDestroyView. The refreshing field keeps the last flag, so a menu built later still gets the
 * right visibility. Picking a habitat ends the screen with RESULT_OK and the habitat id under
 * "SELECTED_HABITAT_ID".
 */
package com.dorrefen.bk.ui.main.habitatselect

import android.app.Activity
import android.content.Intent
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import app.massaction.MassActionListFragment
import app.section.Section
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.FragmentUtils
import com.dorrefen.bk.ext.sound.SoundManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.HabitatSorter
import com.dorrefen.bk.model.habitat.HabitatUnderAttackSet
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.ui.ModalActivity
import com.dorrefen.bk.ui.game.castle.massaction.callforhelp.CallForHelpMassActionFragment
import habitat.sort.HabitatSortDetailPresenter
import habitat.sort.HabitatSortFragment
import com.dorrefen.bk.ui.main.habitatselect.HabitatSortPresenterImpl
import habitat.sort.HabitatSortView
import java.util.LinkedList
import game.modifiers.HeroToHabitat

class SummaryHabitatListFragment : HabitatSortFragment<HabitatSortDetailPresenter, HabitatSortView>(), HabitatSortView {

    /**
     * Set in onCreateMenu and cleared in onDestroyView, so setRefreshing only touches the menu
     * item of the current view.
     */
    private var menuItem: MenuItem? = null
    /**
     * Kept so that onCreateMenu can apply the latest refresh state even when setRefreshing ran
     * before the menu existed.
     */
    private var refreshing: Boolean = false
    /**
     * Cleared after the first insert into the list section, so the insertCell step in showHabitats
     * runs at most once per fragment instance.
     */
    private var shouldScrollToSelection = true

    override fun getLogTag(): String {
        return "SummaryHabitatListFragment"
    }

    override fun getTitleResId(): Int {
        return StringIds.summaryHabitatListTitle
    }

    override fun getMenuResId(): Int {
        return MenuResources.summaryHabitatList
    }


    override fun createPresenter(): HabitatSortDetailPresenter {
        return HabitatSortPresenterImpl(schedulerProvider)
    }

    override fun createView(): HabitatSortView {
        return this
    }

    override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateMenu(menu, inflater)
        // The call-for-help item is visible only while refreshing is true. If findItem returns
        // null, no listener is set and menuItem becomes null.
        val refresh = menu.findItem(MenuIds.callForHelp)
        refresh?.apply {
            isVisible = refreshing
            // Opens the call-for-help mass action screen as a modal and reports the click as
            // consumed by returning true.
            setOnMenuItemClickListener {
                context?.apply {
                    val intent = ModalActivity.IntentBuilder
                            .from(this)
                            .build(CallForHelpMassActionFragment::class.java)
                    this@SummaryHabitatListFragment.startActivity(intent)
                }
                return@setOnMenuItemClickListener true
            }
        }
        menuItem = refresh
    }

    override fun onDestroyView() {
        super.onDestroyView()
        menuItem = null
    }

    override fun showHabitats(
            heroToHabitat: List<*>,
            summaryResources: SparseArray<*>,
            summaryUnits: SparseIntArray,
            resourceBuilders: SparseArray<*>,
            unitBuilders: SparseArray<*>,
            selectedHabitat: OwnedHabitat,
            underAttackSet: HabitatUnderAttackSet,
            sortConfig: HabitatSorter.HabitatSortConfig?,
            aggregatedSelected: Boolean,
            selectedUnitId: Int,
            pos: Int
    ) {
        // The title changes only when the list is empty; aggregatedSelected picks between the
        // aggregated title and the plain habitats title.
        if (heroToHabitat.isEmpty()) {
            titleRes = if (aggregatedSelected) StringIds.aggregatedHabitatsTitle else StringIds.habitatsTitle

            refreshModalTitle()
        }
        unitId = selectedUnitId
        setFilterIcon(titleFor(selectedUnitId))
        updateSortIcon()

        // Sections go in a fixed order: the summary section first, when there is one, then the
        // habitat list.
        val sections = LinkedList<Section>()
        // The summary section is skipped in aggregated mode, and it is also left out when create
        // returns null. Tapping it opens the mass action list.
        if (!aggregatedSelected) {
            HabitatsSummarySection.create(summaryResources, summaryUnits) {
                openMassActionList()
            }?.let {
                sections.add(it)
            }
        }

        val listSection = HabitatsListSection.create(heroToHabitat as List<HeroToHabitat>, resourceBuilders, unitBuilders, selectedHabitat, underAttackSet, sortConfig) { habitat ->
            finishWithHabitat(habitat as OwnedHabitat)
        }
        listSection?.let {
            sections.add(it)
        }


        // Replaces all current sections on each call, so a repeated call never stacks duplicates.
        contentHelper.setSections(*sections.toTypedArray())

        // Requires a non-aggregated view and a created list section; pos is passed to insertCell
        // unchanged.
        if (!aggregatedSelected && shouldScrollToSelection && listSection != null) {
            contentHelper.insertCell(listSection, pos)
            shouldScrollToSelection = false
        }
    }

    private fun openMassActionList() {
        // Does nothing unless there is both a session and a hosting activity.
        session?.let { session ->
            activity?.apply {
                val intent = ModalActivity.IntentBuilder
                        .from(session)
                        .build(MassActionListFragment::class.java)
                startActivity(intent)
            }
        }
    }

    private fun finishWithHabitat(habitat: OwnedHabitat) {
        // The caller reads the chosen habitat's id from this extra. The sound plays only after the
        // result has been set.
        val data = Intent().putExtra("SELECTED_HABITAT_ID", habitat.getId2())
        finishWithResult(Activity.RESULT_OK, data)
        SoundManager.playSelect()
    }

    override fun setRefreshing(isRefreshing: Boolean) {
        refreshing = isRefreshing
        menuItem?.isVisible = refreshing
    }

    override fun onLoadData() {
        val game = session?.session
        val player = game?.player
        val oldHabitatList = game?.habitatList
        // Data is requested only when the session is connected and both the player and the habitat
        // list exist; otherwise the screen keeps its current content.
        if (FragmentUtils.isSessionConnected(session) && player != null && oldHabitatList != null) {
            (presenter as? HabitatSortDetailPresenter)?.apply {
                val rulesCenter = GameSession2.getInstance()
                showHabitatInfo(rulesCenter, player, oldHabitatList, headerText)
            }
        }
    }

    override fun getHeaderText(): String {
        // Falls back to an empty string when there is no session or no token.
        return session?.session?.token ?: ""
    }
}
