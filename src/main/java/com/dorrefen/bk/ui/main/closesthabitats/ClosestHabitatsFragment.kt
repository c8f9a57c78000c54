/*
 * Shows the public habitats nearest to one habitat and lets the user filter them by type. The
 * habitat id comes from the fragment arguments. The presenter answers a load request through the
 * list-view callbacks, and each result section is queued in pendingItems. showLoading hands the
 * queue to contentHelper, while hideLoading empties it. A type reported through hideTypeHabitats
 * is stored and the options menu is rebuilt, so prepareFilterMenu checks the matching filter item.
 */
package com.dorrefen.bk.ui.main.closesthabitats

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import app.attack2.SendAttackFragment
import app.ui.base.MenuConfig
import app.ui.base.BaseMvpFragment
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.habitat.PublicHabitat.Type.PublicType
import com.dorrefen.bk.ui.game.castle.CastleMapArgsBuilder
import app.habitats.ClosestHabitatsSection
import app.habitats.EmptyHabitatsSection
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.section.Section

class ClosestHabitatsFragment : BaseMvpFragment<ClosestHabitatsView, ClosestHabitatsListView>(), ClosestHabitatsListView {

    /**
     * Filter type last reported by the presenter; it is read only when the options menu is
     * prepared.
     */
    private var selectedType = PublicType.CASTLE

    /**
     * Sections gathered from presenter callbacks; they reach the screen only in showLoading and
     * are dropped by hideLoading, including when the view is destroyed.
     */
    private val pendingItems = ArrayList<Section>()

    override fun onLoadData() {
        // Without a habitatId argument the presenter receives -1; the refresh menu item repeats
        // this same call.
        presenter?.showHabitat(
                GameSession2.getInstance().gameState,
                this@ClosestHabitatsFragment.session?.session,
                arguments?.getInt("habitatId") ?: -1
        )
    }

    override fun getTitleResId() = StringIds.closestHabitatsTitle

    override fun getTabType() = 3

    override fun getLogTag(): String = "ClosestHabitatsFragment"

    override fun createActions(): Array<MenuConfig> {
        return arrayOf(
            MenuConfig(MenuResources.habitatFilter, this::onFilterItemSelected, this::prepareFilterMenu),
            MenuConfig(MenuResources.refresh,this::onMenuItemClicked)
        )
    }

    private fun onFilterItemSelected(item: MenuItem): Boolean {
        presenter?.run {
            // An already checked item falls to the else branch and returns false, so reselecting
            // the current filter sends no new request; the return inside run leaves the function,
            // so the final return false runs only when presenter is null.
            return when {
                item.itemId == MenuIds.filterCastle && !item.isChecked -> {
                    item.isChecked = true
                    showHabitatType(PublicType.CASTLE)
                    true
                }
                item.itemId == MenuIds.filterFortress && !item.isChecked -> {
                    item.isChecked = true
                    showHabitatType(PublicType.FORTRESS)
                    true
                }
                item.itemId == MenuIds.filterCity && !item.isChecked -> {
                    item.isChecked = true
                    showHabitatType(PublicType.CITY)
                    true
                }
                item.itemId == MenuIds.filterMetropolis && !item.isChecked -> {
                    item.isChecked = true
                    showHabitatType(PublicType.METROPOLIS)
                    true
                }
                else -> false
            }
        }
        return false
    }

    private fun prepareFilterMenu(menu: Menu) {
        val serverData = GameSession2.getInstance().defaultValues
        // The metropolis filter is visible only when the server defaults enable free metropolis
        // purchase.
        menu.findItem(MenuIds.filterMetropolis).isVisible = serverData.featureFreeMetropolisPurchase
        // Checks the item for selectedType; any other type leaves every filter item as it was.
        when (selectedType) {
            PublicType.CASTLE -> menu.findItem(MenuIds.filterCastle).isChecked = true
            PublicType.FORTRESS -> menu.findItem(MenuIds.filterFortress).isChecked = true
            PublicType.CITY -> menu.findItem(MenuIds.filterCity).isChecked = true
            PublicType.METROPOLIS -> menu.findItem(MenuIds.filterMetropolis).isChecked = true
            else -> {
            }
        }
    }

    private fun onMenuItemClicked(item: MenuItem): Boolean {
        if (item.itemId == MenuIds.refresh) {
            onLoadData()
            return true
        }
        return false
    }

    override fun createPresenter(): ClosestHabitatsView {
        return ClosestHabitatsPresenter()
    }

    override fun showPageCount(pageCount: Int, selectedPageIndex: Int) {
        navigateTo(SendAttackFragment.newInstance(pageCount, selectedPageIndex, null))
    }


    private fun notifyHabitatSelected(habitat: PublicHabitat) {
        presenter?.showPublicHabitat(habitat)
    }

    override fun showTypeHabitats(selectedHabitatType: PublicType) {
        pendingItems.add(EmptyHabitatsSection(selectedHabitatType))
    }

    /**
     * Invalidating the menu makes the activity prepare it again, which runs prepareFilterMenu with
     * the new type.
     */
    override fun hideTypeHabitats(type: PublicType) {
        selectedType = type
        activity?.invalidateOptionsMenu()
    }

    /**
     * The section receives openHabitat for opening a row and notifyHabitatSelected for selecting
     * one.
     */
    override fun showHabitats(habitats: List<PublicHabitat>, selectedHabitat: PublicHabitat, canHighlight: Boolean) {
        pendingItems.add(ClosestHabitatsSection(
                habitats,
                selectedHabitat,
                canHighlight,
                this::openHabitat,
                this::notifyHabitatSelected))
    }

    private fun openHabitat(publicHabitat: PublicHabitat) {
        val args = CastleMapArgsBuilder(0)
        // The habitat's map coordinates go into the castle map arguments before navigating.
        args.setMapPosition(publicHabitat.mapX, publicHabitat.mapY)

        navigateTo(args.build())
    }

    override fun showLoading() {
        // Passes every queued section in one call, in the order the presenter callbacks added
        // them.
        contentHelper.setSections(*pendingItems.toTypedArray())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the queue here means a recreated view starts without sections from the old one.
        hideLoading()
    }

    override fun hideLoading() {
        pendingItems.clear()
    }

    override fun showError(throwable: Throwable) = onError(throwable)

    override fun createView(): ClosestHabitatsListView = this

    companion object {
        @JvmStatic
        fun newInstance(habitatId: Int): ClosestHabitatsFragment = ClosestHabitatsFragment().apply {
            // Bundle sized for the single habitatId entry that onLoadData reads.
            arguments = Bundle(1).apply { putInt("habitatId", habitatId) }
        }
    }
}
