/*
 * Lets the player deposit resources from a habitat into the alliance. onLoadData attaches the
 * session and game state to the presenter, which calls showDeposits to build four sections; three
 * of them are kept in fields for later updates. Amounts chosen in the deposit section go to
 * presenter.selectResources, and showUsedResources then updates the bank and coin sections and
 * shows the deposit FAB only while something is selected. The FAB and the menu item both call
 * presenter.depositResources. A habitat picker opened through an activity-result launcher can
 * switch the session's habitat and refresh the presenter.
 */
package com.dorrefen.bk.ui.game.alliance.buildings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.sections3.AllianceCoinsSection
import app.sections3.AvailableResourcesToDepositSection
import app.sections3.BankStorageSection
import app.support.DrawableIds
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.BaseMvpFragment
import app.ui.base.FabContent
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import app.callback2.ResultCallback
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.ui.ModalActivity
import com.dorrefen.bk.ui.game.alliance.sections.PlayerDepositResourcesSection
import com.dorrefen.bk.ui.main.habitatselect.SummaryHabitatListFragment

class AllianceDepositsFragment : BaseMvpFragment<AllianceDepositsPresenterContract, AllianceDepositsView>(),
    AllianceDepositsView {

    companion object {
        fun newInstance() = AllianceDepositsFragment()
    }

    private lateinit var habitatListContract: ActivityResultLauncher<Intent>
    /**
     * This section and the two below are kept so showUsedResources can update them in place; all
     * are nulled in onDestroyView.
     */
    private var depositSection: AvailableResourcesToDepositSection? = null
    private var gameResourcesSection: BankStorageSection? = null
    private var medalsSection: AllianceCoinsSection? = null

    override fun getTabType(): Int = 3

    override fun getTitleResId(): Int = StringIds.allianceTitle

    override fun getContentType(): Int =
        2

    override fun getLogTag(): String =
        "AllianceDepositsFragment"

    override fun createMenuAction(): MenuConfig? =
        MenuConfig(MenuResources.allianceDeposits) { item -> onMenuItemSelected(item) }

    override fun createView(): AllianceDepositsView =
        this

    override fun createPresenter(): AllianceDepositsPresenterContract {
        return AllianceDepositsPresenter(schedulerProvider)
    }

    override fun showDeposits(
        habitat: OwnedHabitat,
        habitatResourceList: HabitatResourceMap,
        allianceResourceList: HabitatResourceMap,
        totalMembers: Int,
        allianceMedalDataList: List<*>
    ) {
        // The callback casts the selection to SparseIntArray and forwards it to the presenter,
        // which reports back through showUsedResources.
        depositSection = AvailableResourcesToDepositSection(
            habitatResourceList,
            allianceResourceList,
            totalMembers,
            ResultCallback { presenter?.selectResources(it as SparseIntArray) }
        )
        gameResourcesSection = BankStorageSection(
            GameSession2.getInstance().gameState.resources,
            allianceResourceList
        )
        medalsSection = AllianceCoinsSection(allianceMedalDataList as List<regions.MedalSnapshot>) { showInfoMessage(1432) }
        // The argument order sets the row order: habitat row, bank storage, deposit amounts,
        // coins; tapping the habitat row opens the habitat picker.
        contentHelper.setSections(
            PlayerDepositResourcesSection(habitat, habitatResourceList) { launchHabitatSelector() },
            gameResourcesSection,
            depositSection,
            medalsSection
        )
    }

    override fun onSetupRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
        contentHelper.addFab(
            FabContent(
                2,
                {
                    // The FAB hides itself after starting a deposit and reappears only when
                    // showUsedResources reports a non-empty selection.
                    presenter?.depositResources()
                    contentHelper.setVisibleAt(2, false)
                },
                DrawableIds.depositFab,
                inflater,
                fabContainer
            )
        )
    }

    fun launchHabitatSelector() {
        session?.let { session ->
            habitatListContract.launch(
                ModalActivity.IntentBuilder.from(this).build(SummaryHabitatListFragment::class.java)
            )
        }
    }

    override fun showUsedResources(usedResources: SparseIntArray) {
        // The run blocks do nothing before showDeposits runs or after the view is destroyed.
        gameResourcesSection?.run {
            setSelectedResources(usedResources)
            contentHelper.updateSection(this)
        }
        medalsSection?.run {
            setSelectedResources(usedResources)
            contentHelper.updateSection(this)
        }
        // For example, an empty SparseIntArray hides the FAB, and one entry shows it.
        contentHelper.setVisibleAt(2, usedResources.size() > 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The launcher is registered before the fragment is STARTED, as the Activity Result API
        // requires, and is unregistered in onDestroyView.
        habitatListContract = registerHabitatListContract()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun registerHabitatListContract(): ActivityResultLauncher<Intent> {
        return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            handleHabitatResult(result)
        }
    }

    private fun handleHabitatResult(result: ActivityResult) {
        val data = result.data
        val session = this.session
        // A result is used only with RESULT_OK, an intent and a live session.
        if (result.resultCode == Activity.RESULT_OK && data != null && session != null) {
            // If the extra is missing, -1 stands in for it and is rejected below.
            val selectedId = data.getIntExtra("SELECTED_HABITAT_ID", -1)
            val currentId = session.session.habitatList.id2
            // For example, picking habitat 9 while 7 is current selects 9 and refreshes the
            // presenter; picking 7 again changes nothing.
            if (selectedId != -1 && currentId != selectedId) {
                session.session.selectHabitat(selectedId)
                val model = session.session
                presenter?.updateView(model)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        gameResourcesSection = null
        medalsSection = null
        depositSection = null
        habitatListContract.unregister()
    }

    override fun onMenuItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == MenuIds.depositResources) {
            // Unlike the FAB, the menu item leaves the FAB's visibility unchanged.
            presenter?.depositResources()
            true
        } else false
    }

    override fun getTitleString(): String {
            if (FragmentUtils.isSessionConnected(session)) {
                session?.session?.player?.let {
                    if (it.isInAlliance) {
                        return it.alliance.name
                    }
                }
            }
            return ResourceManager.getInstance().getStringFromContext(context, StringIds.allianceFallbackTitle)
        }

    override fun onLoadData() {
        if (FragmentUtils.isSessionConnected(session)) {
            session?.let { gameSessionLoaded ->
                presenter?.attachSession(
                    gameSessionLoaded.session,
                    GameSession2.getInstance().gameState
                )
            }
            // The sections are refreshed only while connected, right after the presenter gets the
            // session.
            refreshSections()
        }
    }
}
