/*
 * Shows a rank table measured against a points value, with the table and title chosen by the
 * screen type passed in the arguments. Loading hands the table and points to
 * RankingOverviewPresenter. The presenter calls back clearContent, showMessage, showRanking and
 * showContent in that order. Sections pile up in a local list until showContent pushes them to
 * contentHelper. The menu scrolls, flips the sort order, or opens rank settings; an OK result from
 * settings reloads the data.
 */
package com.dorrefen.bk.ui.game.castle.map.player.ranking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.ui.base.BaseFragment
import app.ui.base.FragmentUtils
import app.ui.base.MenuConfig
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.Player
import com.dorrefen.bk.model.RankTable
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.ui.ModalActivity
import app.section.Section
import app.sections3.RankPointsSection
import app.sections3.RankingsSection
import forum.view.RankingSettingsFragment
import app.support.GameSession
import app.support.MenuIds
import app.support.MenuResources
import app.support.StringIds

/**
 * A fragment that presents a list of ranks with their required points.
 */
class RankingOverviewFragment : BaseFragment<RankingListView, RankingView>(), RankingView {
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so it is only usable while the
     * view exists.
     */
    private lateinit var rankSettingLauncher: ActivityResultLauncher<Intent>
    override fun getLogTag(): String {
        return "RankingOverviewFragment"
    }

    override fun createPresenter(): RankingListView {
        return RankingOverviewPresenter()
    }

    override fun createView(): RankingView {
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registered again on each new view, because onDestroyView unregisters the one before it.
        rankSettingLauncher = registerRankSettingLauncher()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops sections built for the old view so they are not shown again when the view is
        // recreated.
        clearContent()
        rankSettingLauncher.unregister()
    }

    override fun getModalTitleResId(): Int {
        // Any screen type outside the six constants falls back to the general ranking title.
        return when (screenType) {
            SCREEN_TYPE_RANKING -> StringIds.ranking
            SCREEN_TYPE_REQUIRED_POINTS -> StringIds.required_points
            SCREEN_TYPE_ATTACK -> StringIds.attack_ranking
            SCREEN_TYPE_DEFENSE -> StringIds.defense_ranking
            SCREEN_TYPE_TRADE -> StringIds.trade_ranking
            SCREEN_TYPE_RESEARCH -> StringIds.research_ranking
            else -> StringIds.ranking
        }
    }

    override fun createMenuAction(): MenuConfig {
        val defaults = GameSession2.getInstance().defaultValues
        // On the own ranking with female rank names enabled, a different menu is used
        val playerId = arguments?.getInt(ARGUMENT_PLAYER_ID, -1) ?: -1
        val showGenderSpecificSortSettings: Boolean
        if (FragmentUtils.isSessionConnected(session)) {
            val session = session
            val gameEnvironment: Session? = session?.session
            val player: Player? = gameEnvironment?.getPlayer()
            // The settings menu needs every one of these: a connected session with a player, the
            // viewed id equal to that player's id, female rank names on, and the general ranking
            // screen.
            showGenderSpecificSortSettings = session != null && gameEnvironment != null && player != null && playerId == player.id && defaults.featurePlayerRanksFemale && screenType == SCREEN_TYPE_RANKING
        } else {
            showGenderSpecificSortSettings = false
        }
        val menuRes = if (showGenderSpecificSortSettings) MenuResources.ranking_with_settings else MenuResources.ranking
        // The lambda passes on onMenuItemClicked's result, which tells the menu whether the item
        // was handled.
        return MenuConfig(menuRes) { item: MenuItem ->
            onMenuItemClicked(
                    item
            )
        }
    }

    override fun onLoadData() {
        // screenType is only updated here, so it keeps its default of SCREEN_TYPE_RANKING until
        // data is first loaded.
        screenType = arguments?.getInt(ARGUMENT_SCREEN_TYPE, SCREEN_TYPE_RANKING) ?: SCREEN_TYPE_RANKING
        val points = arguments?.getInt(ARGUMENT_POINTS, -1) ?: -1
        val playerId = arguments?.getInt(ARGUMENT_PLAYER_ID, -1) ?: -1
        // When the points argument is missing (-1), or the session is not connected, the presenter
        // is never called and no sections are built.
        if (FragmentUtils.isSessionConnected(session) && points != -1) {
            val gameEnvironment: Session? = session?.session
            if (gameEnvironment != null) {
                var ranks: RankTable
                // Required points, attack and defense all use the player rank table; trade uses
                // the gemstone table and research the hero table. The general ranking, and any
                // unknown type, uses the gendered table only when the viewed player id is the
                // session player's own id.
                ranks = when (screenType) {
                    SCREEN_TYPE_REQUIRED_POINTS -> gameEnvironment.database.playerRankTable
                    SCREEN_TYPE_ATTACK -> gameEnvironment.database.playerRankTable
                    SCREEN_TYPE_DEFENSE -> gameEnvironment.database.playerRankTable
                    SCREEN_TYPE_TRADE -> gameEnvironment.database.gemstoneRankTable
                    SCREEN_TYPE_RESEARCH -> gameEnvironment.database.heroRankTable
                    else -> if (playerId == gameEnvironment.getPlayer().id) {
                        gameEnvironment.database.genderedPlayerRankTable
                    } else {
                        gameEnvironment.database.playerRankTable
                    }
                }
                presenter?.showPlayerRanking(ranks, points)
            }
        }
    }

    override fun showRanking(sortType: RankingSortBehaviorType, ranks: MutableList<Any?>?, actualPoints: Int) {
        // A null list becomes empty, and filterIsInstance keeps only RankTable.Rank entries. A
        // sort change from the section goes back to the presenter, which rebuilds all sections.
        sections.add(RankingsSection(
                sortBehaviorType = sortType,
                ranks = ranks.orEmpty().filterIsInstance<RankTable.Rank>(),
                missingThreshold = actualPoints,
                title = getModalTitleResId(),
                rankingType = screenType
        ) { newSort: RankingSortBehaviorType -> presenter?.setSortBehavior(newSort) }
        )
    }

    private fun registerRankSettingLauncher(): ActivityResultLauncher<Intent> {
        // The result callback runs onRankSettingResult, which reloads the ranking after the
        // settings screen returns OK.
        return registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
        ) { activityResult: ActivityResult -> onRankSettingResult(activityResult) }
    }

    override fun clearContent() {
        sections.clear()
    }

    override fun showMessage(points: Int) {
        // The presenter calls this before showRanking, so the points section sits above the rank
        // list.
        sections.add(RankPointsSection(screenType, points))
    }

    /**
     * Filled by showMessage and showRanking, and emptied by clearContent. It holds only what the
     * next showContent call will show.
     */
    private val sections = ArrayList<Section>()

    /**
     * Passes all collected sections to the content helper to show them.
     * Implementation of RankingView.
     */
    override fun showContent() {
        // Each call hands over the current list as an array; the presenter clears the list first,
        // so every rebuild replaces what was shown.
        contentHelper.setSections(*sections.toTypedArray())
    }

    private fun onRankSettingResult(activityResult: ActivityResult) {
        // Any other result code, such as a cancel, leaves the current ranking as it is.
        if (activityResult.resultCode == Activity.RESULT_OK) {
            val session: GameSession? = session
            if (FragmentUtils.isSessionConnected(session) && session != null) {
                val gameEnvironment: Session = session.session
                // The player's alliance rank is refreshed from the database before the reload
                // below.
                gameEnvironment.getPlayer().refreshAllianceRank(gameEnvironment.database)
            }
            // Reload the ranks with the changed settings
            onLoadData()
        }
    }

    private fun openRankSettings() {
        // Opens RankingSettingsFragment in a modal activity; its result arrives in
        // onRankSettingResult.
        rankSettingLauncher.launch(
                ModalActivity.IntentBuilder.from(getModalActivity()).build(
                        RankingSettingsFragment::class.java))
    }

    // The screenType gives more hints about which type of Ranking was selected
    private var screenType = SCREEN_TYPE_RANKING

    private fun onMenuItemClicked(item: MenuItem): Boolean {
        val itemId = item.itemId
        // Handled items return true; any other id returns false so the menu can pass it on.
        if (itemId == MenuIds.scroll_to_top) {
            contentHelper.scrollToTop()
            return true
        } else if (itemId == MenuIds.toggle_order) {
            presenter?.toggleSortOrder()
            return true
        } else if (itemId == MenuIds.rank_settings) {
            openRankSettings()
            return true
        }
        return false
    }

    companion object {
        /**
         * These values are what ARGUMENT_SCREEN_TYPE carries; getModalTitleResId and onLoadData
         * switch on them.
         */
        const val SCREEN_TYPE_REQUIRED_POINTS = 2
        const val SCREEN_TYPE_ATTACK = 3
        const val SCREEN_TYPE_DEFENSE = 4
        const val SCREEN_TYPE_TRADE = 5
        const val SCREEN_TYPE_RESEARCH = 6
        const val SCREEN_TYPE_RANKING = 1
        const val ARGUMENT_POINTS = "Points"
        const val ARGUMENT_PLAYER_ID = "PlayerId"
        const val ARGUMENT_SCREEN_TYPE = "ScreenType"

        /**
         * Returns a Bundle for the required points screen with the Points argument set.
         *
         * @param points The points the player selected
         * @return A Bundle object that can be used to launch
         * the fragment "RankingOverviewFragment"
         */
        @JvmStatic
        fun createPointsBundle(points: Int): Bundle {
            // The capacity of 2 matches the two entries put below.
            val bundle = Bundle(2)
            bundle.putInt(ARGUMENT_SCREEN_TYPE, SCREEN_TYPE_REQUIRED_POINTS)
            bundle.putInt(ARGUMENT_POINTS, points)
            return bundle
        }

        @JvmStatic
        fun createPlayerPointsBundle(playerPoints: Int, playerId: Int): Bundle {
            // Only this builder sets ARGUMENT_PLAYER_ID. That is what lets onLoadData pick the
            // gendered table and createMenuAction show the settings item for the player's own
            // ranking.
            val bundle = Bundle(3)
            bundle.putInt(ARGUMENT_SCREEN_TYPE, SCREEN_TYPE_RANKING)
            bundle.putInt(ARGUMENT_POINTS, playerPoints)
            bundle.putInt(ARGUMENT_PLAYER_ID, playerId)
            return bundle
        }

        /**
         * Returns a Bundle with the ScreenType argument set.
         *
         * @param screenType One of:
         *
         *  * [RankingOverviewFragment.SCREEN_TYPE_RANKING]
         *  * [RankingOverviewFragment.SCREEN_TYPE_REQUIRED_POINTS]
         *  * [RankingOverviewFragment.SCREEN_TYPE_ATTACK]
         *  * [RankingOverviewFragment.SCREEN_TYPE_DEFENSE]
         *  * [RankingOverviewFragment.SCREEN_TYPE_TRADE]
         *  * [RankingOverviewFragment.SCREEN_TYPE_RESEARCH]
         *
         * @param points The points the player selected
         * @return A Bundle object that can be used to launch
         * the fragment "RankingOverviewFragment"
         */
        @JvmStatic
        fun createScreenBundle(screenType: Int, points: Int): Bundle {
            val bundle = Bundle(2)
            bundle.putInt(ARGUMENT_SCREEN_TYPE, screenType)
            bundle.putInt(ARGUMENT_POINTS, points)
            return bundle
        }

        /**
         * Returns a Bundle with the ScreenType argument and the points the ranks are measured against
         * (the game screen opens the gemstone and hero rankings this way, with the gemstone and hero counts).
         */
        @JvmStatic
        fun createArguments(screenType: Int, points: Int): Bundle = createScreenBundle(screenType, points)
    }
}
