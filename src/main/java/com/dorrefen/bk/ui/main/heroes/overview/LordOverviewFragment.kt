/*
 * Shows one player's lords as a stack of list sections that the presenter builds. onLoadData sends
 * the session, game state, defaults and player id to LordOverviewPresenter, and the presenter
 * calls back the add...Section methods, which append to the shared sections list. showLoading
 * hands that list to contentHelper and hideLoading empties it. Row taps open modal screens through
 * two result launchers, whose results finish this screen, trigger a refresh, or ask the presenter
 * to unlock or upgrade a hero. While registered on EventBus, between onResume and onStop, a
 * DataUpdatedEvent reloads everything.
 */
package com.dorrefen.bk.ui.main.heroes.overview

import app.callback2.Action
import com.dorrefen.bk.model.GameSession2
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.support.DrawableIds
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.BaseFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import org.greenrobot.eventbus.EventBus
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.RankTable
import com.dorrefen.bk.model.server.Hero
import com.dorrefen.bk.ui.ModalActivity
import com.dorrefen.bk.ui.game.castle.map.player.ranking.RankingOverviewFragment
import com.dorrefen.bk.ui.main.heroes.details.LordDetailFragment
import com.dorrefen.bk.ui.main.heroes.sections.AvailableLordsListSection
import com.dorrefen.bk.ui.main.heroes.sections.LockedLordsListSection
import com.dorrefen.bk.ui.main.heroes.selection.HeroSelectionFragment
import com.dorrefen.bk.ui.main.heroes.upgradepieces.UpgradePiecesFragment
import dialog.DialogArgs
import events.DataUpdatedEvent
import com.dorrefen.bk.ui.main.heroes.sections.LordsDescriptionSection
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ui.goldpopup.GoldPopUp
import com.jakewharton.rxbinding3.widget.queryTextChanges
import app.section.Section
import app.section.SelectionCallback

class LordOverviewFragment :
    BaseFragment<HeroOverviewView, LordStatusListView>(),
    LordStatusListView,
    SelectionCallback {
    /**
     * Sections collect here from the add...Section callbacks. showLoading passes them to
     * contentHelper in the order they were added, and hideLoading clears them, so each build
     * starts empty.
     */
    private val sections: MutableList<Section> = ArrayList()

    /**
     * -1 stands for "no player id given". It also goes to the presenter and into the detail screen
     * bundle.
     */
    private var playerId = -1

    /**
     * Both launchers are lateinit, assigned in onCreateView and unregistered in onDestroyView, so
     * launching one before the view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var deeplinkContract: ActivityResultLauncher<Intent>
    private lateinit var reassignHeroContract: ActivityResultLauncher<Intent>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Registered each time a view is created, which pairs with the unregister calls in
        // onDestroyView.
        reassignHeroContract = this.registerReassignContract()
        deeplinkContract = this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            this.handleDeeplinkResult(result)
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun registerReassignContract(): ActivityResultLauncher<Intent> {
        return registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            this.handleHeroAssignResult(result)
        }
    }

    override fun onLoadData() {
        // A missing argument and missing arguments both end up as -1, through the default value
        // and the elvis.
        playerId = arguments?.getInt("PlayerId", -1) ?: -1
        // With no connected session the presenter gets nothing, so no sections are built and the
        // list stays as it was.
        if (FragmentUtils.isSessionConnected(session)) {
            presenter?.setData(
                session?.session,
                GameSession2.getInstance().gameState,
                GameSession2.getInstance().defaultValues,
                playerId,
            )
        }
    }

    /**
     * For example, buildArguments(42) gives playerId 42 and mode 0, while opening without
     * arguments gives -1 and mode 3.
     */
    val displayMode: Int
        get() = if (playerId == -1) 3 else 0

    override fun getTitleResId(): Int
        = StringIds.lordOverviewTitle

    val emptyMessageRes: Int
        get() = StringIds.noLords

    override fun getLogTag(): String =
        "LordOverviewFragment"

    override fun addFavoriteLordsSection(
        favoriteLords: LordStatusModelList,
        currentSoring: LordStatusModelList.Sorting,
        isOwnPlayer: Boolean,
    ) {
        sections.add(
            AvailableLordsListSection(
                StringIds.favoriteLords,
                favoriteLords,
                currentSoring,
                isOwnPlayer,
                this,
                this::openLordDetailView,
                this::onTravelButtonClick,
            ),
        )
    }

    override fun onSelected(index: Int) {
        // The selected index is treated as a menu resource and mapped to a Sorting, which the
        // presenter applies.
        presenter?.changeSorting(LordStatusModelList.Sorting.findByMenuResource(index))
    }

    override fun showLoading() {
        // The list is spread into the vararg, so contentHelper receives the sections in the order
        // the presenter added them.
        contentHelper.setSections(*sections.toTypedArray())
    }

    override fun addAvailableLordsSection(
        availableLords: LordStatusModelList,
        currentSoring: LordStatusModelList.Sorting,
        isOwnPlayer: Boolean,
        isFilterActive: Boolean,
    ) {
        sections.add(
            AvailableLordsListSection(
                StringIds.availableLords,
                availableLords,
                currentSoring,
                isOwnPlayer,
                this,
                this::openLordDetailView,
                this::onTravelButtonClick,
                isFilterActive,
            ),
        )
    }

    override fun hideLoading() {
        sections.clear()
    }

    /**
     * Nothing is shown without a connected session. The okAction runs only from the dialog's
     * button callback, never directly.
     */
    override fun showStatusDialog(credits: Int, cost: Int, okAction: Action) {
        if (FragmentUtils.isSessionConnected(session)) {
            val title = DialogArgs(StringIds.confirmTitle)
            val arg = DialogArgs.DialogArg(StringIds.gold)
            val header = DialogArgs(StringIds.confirmMessage, cost, arg, credits, arg)
            val button =
                GoldPopUp.ActionButton(DrawableIds.costIcon, StringIds.confirmButton, cost, credits >= cost)
            castleListener?.showSpeedUpPaymentDialogLocalized(
                title,
                header,
                credits,
                button,
                null,
            ) { button1 ->
                this.runOkAction(
                    okAction,
                    button1,
                )
            }
        }
    }

    override fun addUpgradableLordsSection(
        availableLords: LordStatusModelList,
        currentSoring: LordStatusModelList.Sorting,
        isOwnPlayer: Boolean,
    ) {
        sections.add(
            AvailableLordsListSection(
                StringIds.upgradableLords,
                availableLords,
                currentSoring,
                isOwnPlayer,
                this,
                this::openLordDetailView,
                this::onTravelButtonClick,
            ),
        )
    }

    override fun addLockedLordsSection(
        lockedLords: LordStatusModelList,
        currentSoring: LordStatusModelList.Sorting,
        isOwnPlayer: Boolean,
    ) {
        sections.add(
            LockedLordsListSection(
                lockedLords,
                currentSoring,
                isOwnPlayer,
                this,
                this::openLordDetailView,
            ),
        )
    }

    override fun createPresenter(): HeroOverviewView {
        return LordOverviewPresenter(schedulerProvider)
    }

    override fun createView(): LordStatusListView =
        this

    /**
     * The search entry uses shouldHandleMenuItem, which returns false for every item, so search
     * clicks are not consumed here. Its setup callback wires the query text into the presenter.
     * Reset clicks go through handleMenuItem.
     */
    override fun createActions(): Array<MenuConfig> {
        return arrayOf(
            MenuConfig(MenuResources.searchMenu, this::shouldHandleMenuItem) { toolbarMenu ->
                this.setupSearchMenu(
                    toolbarMenu,
                )
            },
            MenuConfig(MenuResources.resetMenu, this::handleMenuItem),
        )
    }

    private fun shouldHandleMenuItem(item: MenuItem?): Boolean {
        return false
    }

    private fun setupSearchMenu(toolbarMenu: Menu) {
        // The safe cast gives null when the item is absent or its action view is not a SearchView,
        // and in that case no query subscription is made.
        val searchView = toolbarMenu.findItem(MenuIds.search)?.actionView as SearchView?
        if (searchView != null) {
            presenter?.subscribeOnQueryObservable(searchView.queryTextChanges(), this)
        }
    }

    private fun handleMenuItem(item: MenuItem?): Boolean {
        if (item == null) {
            return false
        }

        if (item.itemId == MenuIds.reset) {
            presenter?.resetSorting()
            // Reports the click as handled only when a presenter existed to reset the sorting.
            return presenter != null
        }

        return false
    }

    private fun showRankingOverview(heroesUnlocked: Int) {
        // Check for Feature
        if (!GameSession2.getInstance().defaultValues.featureHeroRanks) {
            return
        }
        val args = RankingOverviewFragment.createScreenBundle(6, heroesUnlocked)
        // Uses plain startActivity, so no result comes back from the ranking screen.
        startActivity(
            ModalActivity.IntentBuilder.from(this)
                .withArguments(args)
                .build(RankingOverviewFragment::class.java),
        )
    }

    /**
     * The clicked button passed in by the dialog is ignored; only the action runs.
     */
    private fun runOkAction(okAction: Action, actionButton: Any?) {
        okAction.call()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the sections after the view is gone so that stale sections do not carry over into
        // the next view's build.
        hideLoading()

        this.reassignHeroContract.unregister()
        this.deeplinkContract.unregister()
    }

    private fun handleDeeplinkResult(result: ActivityResult) {
        // RESULT_OK from the detail screen finishes this fragment and forwards the returned data.
        // Any other code, including a cancel, makes the presenter refresh.
        when (result.resultCode) {
            Activity.RESULT_OK -> finishWithResult(Activity.RESULT_OK, result.data)
            else -> presenter?.refresh()
        }
    }

    private fun handleHeroAssignResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // A habitat id of -2 leads to unlockHero, and any other value leads to upgradeHero.
            // Missing extras give Int.MIN_VALUE and -1, which still go to upgradeHero.
            val habitatId = result.data?.getIntExtra("HabitatId", Int.MIN_VALUE) ?: Int.MIN_VALUE
            val heroId = result.data?.getIntExtra("PlayerHeroId", -1) ?: -1
            if (habitatId == -2) {
                presenter?.unlockHero(heroId)
            } else {
                presenter?.upgradeHero(habitatId, heroId)
            }
        }
    }

    /**
     * Delivered on the main thread. onLoadData also rereads playerId from the arguments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        onLoadData()
    }

    override fun onResume() {
        super.onResume()

        val eventBus = EventBus.getDefault()
        // EventBus throws if the same subscriber registers twice, and the isRegistered check
        // guards against that when onResume runs again.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    override fun onStop() {
        val eventBus = EventBus.getDefault()
        // Unregistering in onStop means updates that arrive while the screen is stopped are not
        // received. The next onResume registers again.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
        super.onStop()
    }

    private fun onRequestUpgradeClicked() {
        showErrorMessage(248)
    }

    override fun addDescriptionSection(
        heroEnabled: Boolean,
        availableHeroCount: Int,
        rank: RankTable.Rank?,
        heroesUnlocked: Int,
    ) {
        // The three lambdas wire the description section's buttons to the error message, the
        // upgrade pieces screen and the ranking overview.
        sections.add(
            LordsDescriptionSection(
                heroEnabled,
                availableHeroCount,
                rank,
                heroesUnlocked,
                { this.onRequestUpgradeClicked() },
                { this.launchUpgradePieces() },
                { this.showRankingOverview(heroesUnlocked) },
            ),
        )
    }

    private fun openLordDetailView(baseHero: Hero) {
        // Launched through deeplinkContract, so the detail screen's result is handled by
        // handleDeeplinkResult.
        deeplinkContract.launch(
            ModalActivity.IntentBuilder.from(requireContext())
                .withArguments(LordDetailFragment.createBundleForHero(baseHero, playerId))
                .build(LordDetailFragment::class.java),
        )
    }

    /**
     * Opened with startActivity and no arguments, so nothing comes back to this fragment.
     */
    private fun launchUpgradePieces() {
        startActivity(
            ModalActivity.IntentBuilder.from(requireContext())
                .build(UpgradePiecesFragment::class.java),
        )
    }

    private fun onTravelButtonClick(baseHero: Hero, heroStatus: LordStatus) {
        // AscendingSort and HabitatStatus open the reassign screen, while LordTransitStatus and
        // ReturningStatus ask the presenter to sacrifice the hero. Any other status is only
        // reported.
        if (heroStatus is AscendingSort || heroStatus is HabitatStatus) {
            openReassignHero(baseHero)
        } else if (heroStatus is LordTransitStatus || heroStatus is ReturningStatus) {
            presenter?.sacrificeHero(baseHero)
        } else {
            DumbDeveloperException.report("Not supported LordStatus type: $heroStatus")
        }
    }

    private fun openReassignHero(baseHero: Hero) {
        val intent = ModalActivity.IntentBuilder.from(requireContext())
            .withArguments(HeroSelectionFragment.newInstance(baseHero.primaryKeyGroup))
            .build(HeroSelectionFragment::class.java)
        // The result arrives in handleHeroAssignResult.
        this.reassignHeroContract.launch(intent)
    }

    companion object ArgsFactory {
        @JvmStatic
        fun buildArguments(playerId: Int): Bundle {
            // The bundle is sized for its single entry. The key must match the one onLoadData
            // reads, or the fragment opens with -1.
            val bundle = Bundle(1)
            bundle.putInt("PlayerId", playerId)
            return bundle
        }
    }
}
