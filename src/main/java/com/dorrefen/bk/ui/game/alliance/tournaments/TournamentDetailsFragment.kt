/*
 * Builds the tournament details screen from sections that the presenter adds through the view
 * methods. showLoadingIndicator empties the pending list, the show* methods append sections in
 * call order, and hideLoadingIndicator hands the whole list to contentHelper. So the presenter
 * must call them in that order for a refresh to appear. Data-updated events and onLoadData forward
 * the connected session to the presenter, which then drives this cycle again. Companion helpers
 * handle navigation, the confirmation dialog and the refresh menu item.
 */
package com.dorrefen.bk.ui.game.alliance.tournaments

import android.app.Activity
import android.content.DialogInterface
import android.view.MenuItem
import app.alliance.detail.ExternalAllianceDetailFragment
import app.events.AllTournamentRewardsFragment
import app.sections3.RankingSection
import app.sections3.TournamentDetailsHeaderSection
import app.sections3.TournamentHistorySection
import app.sections3.TournamentRewardSection
import app.sections3.TournamentTimeSection
import app.section.ForbidParticipateSection
import app.section.Section
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import app.ui.base.BaseMvpFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.ranking.RankCategory
import com.dorrefen.bk.model.ranking.RankTabDelegate
import com.dorrefen.bk.model.server.BkTournamentHistory
import com.dorrefen.bk.model.server.BkTournamentInfo
import com.dorrefen.bk.model.server.RankElement
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import com.dorrefen.common.model.BkDeviceDate
import host.ActivityHost
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import tournament.GameScreenListener
import tournament2.TournamentYieldEntry
import app.translation.ResourceProvider
import app.ranking.RankingsFragment
import events.DataUpdatedEvent
import app.callback2.Action

/**
 * Shows tournaments
 *
 */
class TournamentDetailsFragment() :
    BaseMvpFragment<GameScreenListener, TournamentDetailsView>(), TournamentDetailsView {

    fun getFragmentTag() = FRAGMENT_TAG

    override fun getTabIndex() = 3

    override fun getLogTag(): String = "TournamentDetailsFragment"

    override fun getTitleResId() = StringIds.TOURNAMENT_DETAILS

    /**
     * Reuses an already set presenter, so recreating the view does not replace the presenter and
     * its state.
     */
    override fun createPresenter(): GameScreenListener = presenter ?: TournamentDetailsPresenter()

    override fun createView(): TournamentDetailsView = this

    /**
     * Sections collected for the next render; their insertion order is the on-screen order.
     */
    private val items = mutableListOf<Section>()

    override fun subscribesToEvents(): Boolean = true

    /**
     * Runs on the main thread because it reaches the presenter, which appends to items; it does
     * nothing while the session is not connected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        if (FragmentUtils.isSessionConnected(session)) {
            this.session?.let { this.presenter?.onSessionUpdated(it.session) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops sections built for the destroyed view so a later hideLoadingIndicator cannot
        // render them.
        items.clear()
    }

    override fun onLoadData() {
        if (FragmentUtils.isSessionConnected(this.session)) {
            this.session?.let {
                presenter?.onDefaultsUpdated(
                    it.session,
                    GameSession2.getInstance().defaultValues
                )
            }
        }
    }

    /**
     * Every text is null when provider is null. ownScore is converted to Long, formatted with
     * separators and used as the argument of the in-progress text.
     */
    override fun createDetailsPresenter(provider: ResourceProvider?, allianceTournament: BkTournamentInfo): TournamentDetailsPresenter.TournamentLocalizations? {
        val title = provider?.getTranslation(context, allianceTournament.clientInfo?.titleLocKey)?.toString()
        val score = ResourceManager.getInstance().formatNumberWithSeparator(allianceTournament.ownScore.toLong())
        val descriptionOngoing =
            provider?.translateWithArgs(context, allianceTournament.clientInfo?.onProgressLocKey, score)
                ?.toString()
        val description =
            provider?.getTranslation(context, allianceTournament.clientInfo?.descriptionLocKey)
                ?.toString()
        return TournamentDetailsPresenter.TournamentLocalizations(title, descriptionOngoing, description)
    }

    /**
     * Adds no section when the session is disconnected or the player, category or tab delegate is
     * missing.
     */
    override fun showRankings(rankCategory: RankCategory?, rankTabDelegate: RankTabDelegate?) {
        val player = session?.session?.player

        if (!FragmentUtils.isSessionConnected(session)
            || player == null
            || rankCategory == null
            || rankTabDelegate == null
        ) {
            return
        }

        // A menu item index of -1 together with the last flag passes tournament-specific display
        // settings to the ranking section.
        items.add(
            RankingSection(
                player,
                rankCategory,
                rankTabDelegate,
                GameSession2.getInstance().defaultValues,
                { element, index -> openRankElement(this, element as RankElement, index as Int?) },
                null,
                { index -> openRankCategory(this, rankCategory, index as Int?) },
                -1,
                true,
            )
        )
    }

    /**
     * Renders every collected section at once; this is the only place the pending list reaches the
     * screen.
     */
    override fun hideLoadingIndicator() = contentHelper.setSections(*items.toTypedArray())

    /**
     * Starts a new batch so the next render does not repeat the previous sections.
     */
    override fun showLoadingIndicator() = items.clear()

    /**
     * The reward section gets the confirm action only when the player qualified and the last round
     * finished; otherwise it receives null.
     */
    override fun showPlayerRanking(tournamentYieldEntry: TournamentYieldEntry?, playerQualified: Boolean, lastFinished: Boolean) {
        val section = TournamentRewardSection(
            tournamentYieldEntry,
            playerQualified,
            if (playerQualified && lastFinished)
                Action { showConfirmDialog(this@TournamentDetailsFragment) }
            else null
        )
        items.add(section)
    }

    override fun createMenuAction(): MenuConfig {
        return MenuConfig(MenuResources.TOURNAMENT_MENU) { item -> onMenuItemSelected(this, item) }
    }

    override fun showRoundStart(allianceId: Int, allowParticipateDate: BkDeviceDate) {
        // create may return null, in which case no section is added.
        ForbidParticipateSection.create(allianceId, allowParticipateDate)?.let { items.add(it) }
    }

    override fun showEndTime(currentDate: BkDeviceDate?, lastFinished: Boolean) {
        // The time section's callback only shows an info message and does not reload data.
        items.add(TournamentTimeSection(currentDate, lastFinished, { requestRefresh(this) }))
    }

    override fun showHistory(bkTournamentHistory: Array<BkTournamentHistory>?) {
        // Skipped when createSection returns null, for example when it finds nothing to show.
        TournamentHistorySection.createSection(
                this.session?.session?.textProvider,
                bkTournamentHistory
            )?.let { items.add(it) }
    }

    override fun showTournamentInfo(
        allianceTournament: BkTournamentInfo,
        tournamentLocalizations: TournamentDetailsPresenter.TournamentLocalizations,
        lastFinished: Boolean,
        playerQualified: Boolean,
    ) {
        // The header gets an action that opens all tournament rewards only for a qualified player.
        items += TournamentDetailsHeaderSection(
            allianceTournament, tournamentLocalizations, lastFinished,
            if (playerQualified) Action { openDefaultView(this) } else null
        )
    }

    companion object {
        private const val FRAGMENT_TAG = "TournamentDetailsFragment"

        fun create() = TournamentDetailsFragment()

        /**
         * Opens the clicked alliance's detail screen by its id; index is not used.
         */
        private fun openRankElement(fragment: TournamentDetailsFragment, rankElement: RankElement, index: Int?) {
            fragment.navigateTo(ExternalAllianceDetailFragment.newInstance(rankElement.id))
        }

        private fun openRankCategory(fragment: TournamentDetailsFragment, category: RankCategory, index: Int?) =
            fragment.navigateTo(RankingsFragment.newInstance(category))

        private fun showConfirmDialog(fragment: TournamentDetailsFragment) {
            // Shows no dialog while the fragment is not attached to an activity.
            fragment.activity?.let {
                createAlertDialog(fragment, it)?.show()
            }
        }

        private fun createAlertDialog(fragment: TournamentDetailsFragment, it: Activity) =
            AlertDialogFactory.Builder()
                .setTitleResId(StringIds.CONFIRM_TITLE)
                .setPositiveButton(StringIds.OK) { dialog, which -> onConfirm(fragment, dialog, which) }
                .setNeutralButtonResId(StringIds.CANCEL)
                .create(it)

        /**
         * Confirming with OK calls the presenter's onLoadFinished; dialog and which are not used.
         */
        private fun onConfirm(fragment: TournamentDetailsFragment, dialog: DialogInterface, which: Int) {
            fragment.presenter?.onLoadFinished()
        }

        private fun openDefaultView(fragment: TournamentDetailsFragment) =
            fragment.navigateTo(AllTournamentRewardsFragment())

        private fun requestRefresh(fragment: TournamentDetailsFragment) {
            fragment.showInfoMessage(1434)
        }

        /**
         * Returns true only for the refresh item so that other items stay unhandled here.
         */
        private fun onMenuItemSelected(fragment: TournamentDetailsFragment, menuItem: MenuItem): Boolean {
            if (menuItem.itemId == MenuIds.REFRESH) {
                fragment.refresh()
                return true
            }
            return false
        }
    }
}
