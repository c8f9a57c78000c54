package app.tournament

import android.view.MenuItem

import app.callback2.Action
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

/**
 * Fragment that builds the tournament details screen from sections the presenter adds one by one;
 * nothing is shown until applySections pushes the collected list to the adapter.
 */
class TournamentDetailsFragment:
    BaseMvpFragment<TournamentDefaultsView, TournamentDetailsView>(), TournamentDetailsView {

    /**
     * Sections accumulate here in the order the presenter adds them, and that order is the display
     * order; the list is emptied by clearSections and when the view is destroyed.
     */
    private val items: MutableList<Section> = mutableListOf()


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
        showHelpTopic(1864)
    }

    /**
     * Only the tournament action is handled here; returning false lets any other menu item fall
     * through to default handling.
     */
    private fun onMenuItemClicked(item: MenuItem): Boolean {
        if (item.itemId == MenuIds.action_tournament) {
            contentHelper.onMenuAction()
            return true
        }
        return false
    }

    override fun addAllowParticipateSection(
        titleRes: Int,
        allowParticipateDate: BkDeviceDate
    ) {
        items.add(ForbidParticipateSection.create(titleRes, allowParticipateDate))
    }

    override fun addPlayerTournamentSection(
        playerTournament: BkTournamentInfo,
        tournamentLocalizations: TournamentLocalizations,
        showRewards: Boolean,
        showShowTournamentButton: Boolean
    ) {
        // The header cell gets a click action only when the tournament button should show; with a
        // null action the cell is not clickable.
        items.add(
            TournamentDetailsHeaderSection(
                tournament = playerTournament,
                localizations = tournamentLocalizations,
                showRewards = showRewards,
                onCellCLickAction = if (showShowTournamentButton) Action { openTournamentScreen() } else null,
                false
            )
        )
    }

    override fun addTournamentYieldSection(playerTournamentYield: TournamentYieldEntry) {
        items.add(
            PlayerTournamentRewardSection(
                entry = playerTournamentYield
            )
        )
    }

    override fun addRankingSection(
        rankCategory: RankCategory?,
        serverType: RankTabDelegate?,
    ) {
        // The section is silently skipped unless the session is ready and player, category and
        // server type are all present, so the ranking can be absent from the screen.
        val player = gameContext?.session?.player
        if (FragmentUtils.isSessionConnected(gameContext) && player != null && rankCategory != null && serverType != null) {
            items.add(
                RankingSection(
                    player,
                    rankCategory,
                    serverType,
                    GameSession2.getInstance().getDefaultValues(),
                    { element, itemPos -> onRankElementClicked(element, itemPos) },
                    null,
                    { viewType -> onRankCategoryClicked(rankCategory, viewType) },
                    -1,
                    true
                )
            )
        }
    }

    override fun applySections() {
        // The adapter receives a snapshot array of the current items, so sections added after this
        // call stay invisible until the next applySections.
        contentHelper.setSections(*items.toTypedArray())
    }

    override fun getTournamentLocalizations(
        textProvider: ResourceProvider?,
        playerTournament: BkTournamentInfo
    ): TournamentLocalizations {
        // Every text stays null when the provider or the tournament's client info is null; nothing
        // falls back to a default string.
        val title = textProvider?.getText(context, playerTournament.clientInfo?.titleLocKey)
            ?.toString()
        // The own score is stylized first and then passed as the format argument of the progress
        // text.
        val score = ResourceManager.getInstance().formatNumberWithSeparator(playerTournament.ownScore)
        return TournamentLocalizations(
            title = title,
            scoreTitle = textProvider?.getFormattedText(
                context,
                playerTournament.clientInfo?.onProgressLocKey,
                score
            )?.toString(),
            description = textProvider?.getText(
                context,
                playerTournament.clientInfo?.descriptionLocKey
            )?.toString()
        )
    }


    /**
     * Dropping the sections with the view means a recreated view starts from an empty list rather
     * than duplicating the old sections.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearSections()
    }

    /**
     * Data updates are forwarded only while the session is ready, and always on the main thread
     * because they end in UI changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventDataUpdated: DataUpdatedEvent) {
        if (FragmentUtils.isSessionConnected(gameContext)) {
            gameContext?.let {
                presenter?.refreshTournament(it.session)
            }
        }
    }

    /**
     * Reload is skipped without a ready session, so the screen keeps its old sections until a
     * later refresh or data update.
     */
    override fun refreshPresenter() {
        if (FragmentUtils.isSessionConnected(gameContext)) {
            gameContext?.let {
                presenter?.applyDefaults(
                    it.session,
                    GameSession2.getInstance().getDefaultValues()
                )
            }
        }
    }

    override fun createPresenter(): TournamentDefaultsView {
        // An existing presenter is reused, so one that survives view recreation is not replaced.
        return presenter ?: PlayerTournamentDetailsPresenter()
    }

    override fun createView(): TournamentDetailsView {
        return this
    }

    override fun addTournamentHistorySection(
        histories: Array<BkTournamentHistory>?
    ) {
        items.add(
            TournamentHistorySection.create(gameContext?.session?.textProvider, histories)
        )
    }

    override fun clearSections() {
        items.clear()
    }

    override fun addDeadlineSection(time: BkDeviceDate?, showFormulaButton: Boolean) {
        items.add(
            TournamentTimeSection(
                time = time,
                showFormulaHint = showFormulaButton,
                displayFormula = { showHelpDialog() }
            )
        )
    }

    override fun getLogTag() = "TournamentDetailsFragment"

    override fun getViewType() = 3

    override fun getLayoutResId() = StringIds.tournament_details

    override fun getOptionsMenu() =
        MenuConfig(MenuResources.tournament_details) { item -> onMenuItemClicked(item) }

    companion object
}
