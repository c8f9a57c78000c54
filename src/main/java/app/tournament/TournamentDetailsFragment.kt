/*
 * Builds the tournament details screen from sections that the presenter supplies piece by piece
 * through the TournamentView callbacks. Each show callback appends a section to the shared items
 * list; the list reaches the screen only when showProgress passes it to contentHelper, and
 * hideProgress empties it. Loading starts in onLoadData with applyDefaults, and each
 * DataUpdatedEvent asks the presenter to refresh, both only while the session is connected. Clicks
 * inside sections open the player profile, rankings or tournament rewards screens.
 */
package app.tournament

import android.view.MenuItem

import app.callback2.Action
import app.callback2.FormattedText
import app.callback2.ResultCallback
import app.ui.base.BaseMvpFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import events.DataUpdatedEvent
import app.translation.ResourceProvider
import app.ranking.RankingsFragment
import app.section.ForbidParticipateSection
import app.section.Section
import app.sections3.PlayerTournamentRewardSection
import app.sections3.RankingSection
import app.sections3.TournamentDetailsHeaderSection
import app.sections3.TournamentHistorySection
import app.sections3.TournamentTimeSection
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds
import ui.tournament.TournamentRewardsFragment
import tournament2.TournamentYieldEntry

import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.ranking.RankCategory
import com.dorrefen.bk.model.ranking.RankTabDelegate
import com.dorrefen.bk.model.server.BkTournamentHistory
import com.dorrefen.bk.model.server.BkTournamentInfo
import com.dorrefen.bk.model.server.RankElement
import com.dorrefen.bk.ui.game.alliance.tournaments.TournamentDetailsPresenter.TournamentLocalizations
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment
import com.dorrefen.bk.ui.game.castle.map.player.tournaments.PlayerTournamentDetailsPresenter
import com.dorrefen.common.model.BkDeviceDate

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

internal class TournamentDetailsFragment:
    BaseMvpFragment<TournamentDefaultsView, TournamentView>(), TournamentView {

    /**
     * Sections waiting to be shown, in the order the presenter added them; showProgress reads it
     * and hideProgress empties it.
     */
    private val items: MutableList<Section> = mutableListOf()


    /**
     * itemPos is not used; only the element's id picks the profile to open.
     */
    private fun onRankElementClicked(rankElement: RankElement, itemPos: Int) {
        showFragment(PlayerProfileFragment.newInstance(rankElement.id))
    }

    private fun onRankCategoryClicked(rankCategory: RankCategory, viewType: Int) {
        showFragment(RankingsFragment.newInstance(rankCategory))
    }

    private fun openTournamentScreen() {
        showFragment(TournamentRewardsFragment())
    }

    private fun showHelpDialog() {
        showInfoMessage(1864)
    }

    /**
     * Handles only the tournament menu item; any other id returns false.
     */
    private fun onMenuItemClicked(item: MenuItem): Boolean {
        if (item.itemId == MenuIds.action_tournament) {
            openTournamentScreen()
            return true
        }
        return false
    }

    override fun showTimeRemaining(
        titleRes: Int,
        allowParticipateDate: BkDeviceDate?
    ) {
        // Without an allowed-participation date no section is added at all.
        if (allowParticipateDate != null) {
            items.add(ForbidParticipateSection.create(titleRes, allowParticipateDate))
        }
    }

    override fun showTournamentDetails(
        playerTournament: BkTournamentInfo,
        tournamentLocalizations: TournamentLocalizations,
        showRewards: Boolean,
        showShowTournamentButton: Boolean
    ) {
        // The header gets an open-rewards action only when showShowTournamentButton is true;
        // otherwise it receives null.
        items.add(
            TournamentDetailsHeaderSection(
                playerTournament,
                tournamentLocalizations,
                showRewards,
                if (showShowTournamentButton) Action { openTournamentScreen() } else null,
                false
            )
        )
    }

    override fun showModal(playerTournamentYield: TournamentYieldEntry) {
        items.add(
            PlayerTournamentRewardSection(
                playerTournamentYield
            )
        )
    }

    override fun showRankCategory(
        rankCategory: RankCategory,
        serverType: RankTabDelegate,
    ) {
        val player = session?.session?.player
        // The ranking section is added only with a connected session and a known player; otherwise
        // the call adds nothing and the screen has no rankings.
        if (FragmentUtils.isSessionConnected(session) && player != null) {
            items.add(
                RankingSection(
                    player,
                    rankCategory,
                    serverType,
                    GameSession2.getInstance().getDefaultValues(),
                    FormattedText<RankElement, Int> { element, itemPos -> onRankElementClicked(element, itemPos) },
                    null,
                    ResultCallback<Int> { viewType -> onRankCategoryClicked(rankCategory, viewType) },
                    -1,
                    true
                )
            )
        }
    }

    override fun showProgress() {
        // Copies the collected sections into contentHelper in insertion order; sections added
        // after this call are not shown until it runs again.
        contentHelper.setSections(*items.toTypedArray())
    }

    override fun createDetailsPresenter(
        textProvider: ResourceProvider,
        playerTournament: BkTournamentInfo
    ): TournamentLocalizations {
        // Title, subtitle and description all come from the tournament's client info keys; when
        // clientInfo or a lookup result is null that field stays null. The subtitle is the
        // progress text with the player's own score, converted to Long and formatted with
        // separators, as its argument.
        val title = textProvider?.getTranslation(context, playerTournament.clientInfo?.titleLocKey)
            ?.toString()
        val score = ResourceManager.getInstance().formatNumberWithSeparator(playerTournament.ownScore.toLong())
        return TournamentLocalizations(
            title = title,
            subtitle = textProvider?.translateWithArgs(
                context,
                playerTournament.clientInfo?.onProgressLocKey,
                score
            )?.toString(),
            description = textProvider?.getTranslation(
                context,
                playerTournament.clientInfo?.descriptionLocKey
            )?.toString()
        )
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the section list along with the view, so a recreated view starts with no
        // sections.
        hideProgress()
    }

    override fun subscribesToEvents(): Boolean = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        // Refreshes only while the session is connected; the inner session from the wrapper is
        // what refreshTournament receives.
        if (FragmentUtils.isSessionConnected(session)) {
            session?.let {
                presenter?.refreshTournament(it.session)
            }
        }
    }

    override fun onLoadData() {
        if (FragmentUtils.isSessionConnected(session)) {
            session?.let {
                presenter?.applyDefaults(
                    it.session,
                    GameSession2.getInstance().getDefaultValues()
                )
            }
        }
    }

    override fun createPresenter(): TournamentDefaultsView {
        // Reuses an existing presenter and creates a PlayerTournamentDetailsPresenter only when
        // none is set.
        return presenter ?: PlayerTournamentDetailsPresenter()
    }

    override fun createView(): TournamentView {
        return this
    }

    override fun showHistory(
        histories: Array<BkTournamentHistory>?
    ) {
        // When createSection returns null no history section is added.
        TournamentHistorySection.createSection(session?.session?.textProvider, histories)?.let { items.add(it) }
    }

    override fun hideProgress() {
        items.clear()
    }

    override fun showTournamentStart(time: BkDeviceDate?, showFormulaButton: Boolean) {
        // The time section's help button shows the fixed info message used by showHelpDialog.
        items.add(
            TournamentTimeSection(
                time,
                showFormulaButton,
                Action { showHelpDialog() }
            )
        )
    }

    override fun getLogTag() = "TournamentDetailsFragment"

    override fun getTabType() = 3

    override fun getTitleResId() = StringIds.tournament_details

    override fun createMenuAction() =
        MenuConfig(MenuResources.tournament_details) { item -> onMenuItemClicked(item) }

    companion object
}
