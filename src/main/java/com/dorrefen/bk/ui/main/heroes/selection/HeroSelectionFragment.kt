/*
 * Shows the screen for moving a hero to one of the player's habitats or removing it, and returns
 * the choice to the calling activity as a result Intent. The presenter drives the screen: each
 * refresh calls clearSections, then zero or more add or show calls that fill the local section
 * list, then submitSections, which hands the whole list to the content helper. User actions on
 * sections, the confirm button and dialogs call back into the presenter. The presenter decides
 * which dialog to show, and its OK button ends the fragment with the chosen habitat id.
 */
package com.dorrefen.bk.ui.main.heroes.selection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.base.FabContent
import app.ui.base.FragmentUtils
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.HabitatSorter.HabitatSortConfig
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import app.log.Logger
import game.modifiers.HeroToHabitat
import app.section.Section
import heroes.sections.HabitatsSelectionSection
import heroes.sections.SendToHallOfFameSection
import habitat.sort.HabitatSortFragment
import app.support.DrawableIds
import app.support.StringIds

/**
 * View logic for assigning or removing a Hero from a [OwnedHabitat].
 */
class HeroSelectionFragment : HabitatSortFragment<HeroSelectionView, HeroSelectionScreen>(), HeroSelectionScreen {
    override fun createPresenter(): HeroSelectionView {
        return HeroSelectionPresenter(schedulerProvider)
    }

    override fun createView(): HeroSelectionScreen {
        return this
    }

    /**
     * Holds the sections of one refresh until submitSections hands them over.
     */
    private val sections = ArrayList<Section>()

    override fun getTitleResId(): Int = StringIds.hero_selection_title

    override fun getLogTag(): String {
        return "HeroSelectionFragment"
    }

    /**
     * The hero id comes from the arguments built by newInstance and defaults to -1 when there are
     * no arguments. Loading is skipped unless the session is connected and holds a game session.
     */
    protected override fun onLoadData() {
        val gameSession = session?.session
        val arguments = arguments
        var heroId = -1
        if (arguments != null) {
            heroId = arguments.getInt(HeroSelectionFragment.Companion.KEY_HERO_ID, -1)
        }

        if (FragmentUtils.isSessionConnected(session) && gameSession != null) {
            presenter?.loadHeroSelection(
                GameSession2.getInstance(),
                gameSession,
                headerText,
                heroId
            )
        }
    }

    /**
     * The session token is used as a prefix, so each session gets its own key. The presenter
     * receives this key as its unique preference key.
     */
    override fun getHeaderText(): String {
        val prefix = session?.session?.getToken() ?: ""
        return prefix + "HeroSelectionPref"
    }

    override fun clearSections() {
        sections.clear()
    }

    /**
     * Passes a snapshot of the list, so adding to it later does not change what is already shown.
     */
    override fun submitSections() {
        contentHelper.setSections(*sections.toTypedArray<Section>())
    }

    /**
     * Index 2 matches the id the confirm button is registered with in onSetupModalRecyclerView, so
     * this shows or hides that button.
     */
    override fun setProgressVisible(visible: Boolean) {
        contentHelper.setVisibleAt(2, visible)
    }

    override fun addHallOfFameSection(selected: Boolean) {
        sections.add(SendToHallOfFameSection(selected) { this.presenter?.toggleHallOfFame() })
    }

    /**
     * Stores the unit id before the filter icon is refreshed, because the icon title is derived
     * from it. The click handler casts each tapped item to OwnedHabitat before passing it to the
     * presenter.
     */
    override fun showHabitats(
        heroToHabitat: List<HeroToHabitat>,
        resourceBuilders: SparseArray<*>,
        unitBuilders: SparseArray<*>,
        currentHabitat: OwnedHabitat,
        comparedHabitat: OwnedHabitat?,
        heroHabitatSelection: HeroSelectionState,
        sortConfig: HabitatSortConfig?,
        unitId: Int,
        readOnly: Boolean
    ) {
        this.unitId = unitId

        setFilterIcon(titleFor(unitId))
        updateSortIcon()

        sections.add(
            HabitatsSelectionSection(
                heroToHabitat,
                resourceBuilders,
                unitBuilders,
                currentHabitat,
                comparedHabitat,
                heroHabitatSelection,
                sortConfig,
                readOnly
            ) { habitat -> this.presenter?.selectHabitat(habitat as OwnedHabitat) })
    }

    /**
     * Swaps the title resource and redraws the toolbar so the new title shows at once.
     */
    override fun setSelectionButtonText(selected: Boolean) {
        titleRes = if (selected) StringIds.selection_text_on else StringIds.selection_text_off
        updateToolbar()
    }

    override fun showReassignHeroDialog(
        habitat: OwnedHabitat,
        hero: Hero,
        playerHeroId: Int?
    ) {
        val activity = this.activity
        // Nothing is shown while the fragment is not attached to an activity.
        if (activity != null) {
            AlertDialogFactory.Builder()
                .setCancelable(true)
                .setTitleResId(StringIds.reassign_hero_dialog_title)
                .setMessageText(
                    ResourceManager.getInstance().getFormattedStringFromContext(
                        context,
                        StringIds.reassign_hero_dialog_message,
                        hero.getName(requireContext()),
                        habitat.displayName
                    )
                )
                .setPositiveButton(
                    StringIds.general_dialog_button_ok
                ) { _, _ -> finishWithSelection(habitat.id2, playerHeroId) }
                .setNeutralButtonResId(StringIds.general_dialog_button_cancel)
                .create(activity)
                .show()
        }
    }

    override fun showRemoveHeroDialog(
        hero: Hero,
        playerHeroId: Int?
    ) {
        val activity = this.activity
        if (activity != null) {
            AlertDialogFactory.Builder()
                .setCancelable(true)
                .setTitleResId(StringIds.remove_hero_dialog_title)
                .setMessageText(
                    ResourceManager.getInstance()
                        .getFormattedStringFromContext(
                            context, StringIds.remove_hero_dialog_message, hero.getName(requireContext())
                        )
                )
                .setPositiveButton(
                    StringIds.general_dialog_button_ok
                ) { _, _ -> finishWithSelection(-2, playerHeroId) } // -2 as habitat id requests the hero's removal
                .setNeutralButtonResId(StringIds.general_dialog_button_cancel)
                .create(activity)
                .show()
        }
    }

    /**
     * Returns the habitat id and player hero id as extras under the keys "HabitatId" and
     * "PlayerHeroId", with RESULT_OK. playerHeroId may be null.
     */
    fun finishWithSelection(habitatId: Int, playerHeroId: Int?) {
        val intent = Intent()
        intent.putExtra("HabitatId", habitatId)
        intent.putExtra("PlayerHeroId", playerHeroId)

        finishWithResult(Activity.RESULT_OK, intent)
    }

    protected override fun onSetupModalRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
        // If adding the button fails, the exception is only logged, and the screen stays usable
        // without the confirm button.
        try {
            contentHelper.addFab(FabContent(
                    2,
                    { this.presenter?.confirmHeroAction() },
                    DrawableIds.fab_confirm,
                    inflater,
                    fabContainer
                )
            )
        } catch (e: Exception) {
            Logger.tag("HeroSelectionFragment").e(e)
        }

    }


    /**
     * Empties the section list so no sections from this view carry over to the next one.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        clearSections()
    }

    companion object {
        private val KEY_HERO_ID = "HeroId"

        /**
         * Returns only the argument Bundle holding the hero id, not a fragment. The caller
         * attaches it, and onLoadData reads it back under the same key.
         */
        fun newInstance(heroId: Int): Bundle {
            val args = Bundle(1)
            args.putInt(KEY_HERO_ID, heroId)

            return args
        }
    }
}
