/*
 * Hosts the piece-upgrade screen as the view half of an UpgradePresenter. The presenter adds
 * sections through addPieceRatesSection and addWantedPieces, and applySections then hands the
 * collected list to contentHelper. Slider changes from the exchange section go to the presenter,
 * and selection updates come back through onSelectedPiecesChanged to the expected-resources
 * section. The FAB triggers the upgrade attempt and doubles as the progress toggle. A
 * DataUpdatedEvent reloads data while the fragment is registered on the EventBus.
 */
package com.dorrefen.bk.ui.main.heroes.upgradepieces

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup
import app.section.Section
import app.support.DrawableIds
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.BaseFragment
import app.ui.base.FabContent
import app.ui.base.MenuConfig
import com.dorrefen.bk.model.GameSession2
import game.modifiers.PieceRequirement
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
import events.DataUpdatedEvent
import app.log.Logger

class UpgradePiecesFragment :
        BaseFragment<UpgradePresenter, UpgradeView>(), UpgradeView {

    private var wantedPiecesSection:ExpectedResourcesSection? = null
    private var sections: MutableList<Section> = ArrayList()

    /**
     * This has no effect until addWantedPieces has created the section, or after onDestroyView has
     * cleared it.
     */
    override fun onSelectedPiecesChanged(selectedPieces: SparseIntArray) {
        wantedPiecesSection?.setSelectedPieces(selectedPieces)
    }

    override fun onSetupModalRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
        // If building the FAB fails, the error is logged and the screen keeps working without the
        // button.
        try {
            // FAB id 2 is also the one toggled in setProgressVisible
            val fabContent = FabContent(2, {
                presenter?.tryUpgradePieces()
            }, DrawableIds.fabUpgrade, inflater, fabContainer)
            contentHelper.addFab(fabContent)
        } catch (ex: Exception) {
            Logger.tag(TAG).e(ex)
        }
    }

    override fun applySections() {
        // Sections added since the last clear are shown only once this is called.
        contentHelper.setSections(*sections.toTypedArray())
    }

    override fun addPieceRatesSection(upgradePieces: Map<String, PieceRequirement>, heroUpgradeRateDictionary: SparseIntArray) {
        // Every slider change is routed to the presenter with the section's shared selection map.
        val section: Section = ExchangePiecesSection(upgradePieces, heroUpgradeRateDictionary, valuesChangesCallback = {
            presenter?.onResourcesChanged(it)
        })
        sections.add(section)
    }

    override fun addWantedPieces(wantedPieces: SparseIntArray) {
        wantedPiecesSection = ExpectedResourcesSection(wantedPieces)
        sections.add(wantedPiecesSection!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This drops the section list and the reference to the expected-resources section, so
        // nothing built for the old view is kept.
        clearSections()
        wantedPiecesSection = null
    }

    override fun clearSections() {
        sections.clear()
    }

    override fun getLogTag(): String = TAG

    override fun setProgressVisible(visible: Boolean) {
        contentHelper.setVisibleAt(2, visible)
    }

    override fun getTitleResId(): Int = StringIds.upgradePiecesTitle

    override fun createPresenter(): UpgradePresenter = UpgradePiecesPresenter()

    override fun createView(): UpgradeView = this

    fun getColumnCount(): Int = 3

    override fun createMenuAction(): MenuConfig? {
        return MenuConfig(MenuResources.upgradePieces) { item ->
            if (item.itemId == MenuIds.help) {
                showInfoMessage(1591)
                true
            } else {
                false
            }
        }
    }

    override fun onLoadData() {
        presenter?.initialize(session?.session?.database,
                GameSession2.getInstance().gameState,
                session?.session,
                GameSession2.getInstance().defaultValues)
    }

    /**
     * Runs on the main thread and reloads with the current session and game state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        onLoadData()
    }

    /**
     * Registration in onResume is paired with unregistration in onStop, so events are handled only
     * between them. The isRegistered checks stop a second register or an unregister of a
     * subscriber that isn't registered.
     */
    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onStop()
    }

    companion object {
        private const val TAG = "UpgradePiecesFragment"
    }
}
