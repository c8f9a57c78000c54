/*
 * Shows an alliance's tournament placements as a list of sections, acting as its own view for a
 * presenter it creates or reuses. onLoadData checks the session and arguments, reads the alliance
 * id, and passes the session database, server defaults and that id to the presenter's
 * onWorldLoaded. The view methods append sections to the shared items list, and onDestroyView
 * empties it.
 */
package app.world

import android.os.BaseBundle
import app.section.Section
import app.sections3.MultiLineSubtitleSection
import app.sections3.TotalTournamentPlacementsSection
import app.sections3.TournamentHistorySection
import app.support.StringKeys
import app.ui.base.BaseFragment
import app.ui.base.FragmentUtils
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.server.BkTournamentHistory
import com.dorrefen.bk.ui.game.alliance.tournaments.placements.TournamentPlacementsPresenter

/**
 * Sections gathered by showHistory, showEmpty and setTopPlacements build up in items until
 * clearItems clears them. submitItems shows whatever has been gathered so far.
 */
class TournamentPlacementsFragment : BaseFragment<WorldDataListener, TournamentHistoryListener>(), TournamentHistoryListener {
    private val items = ArrayList<Section>()

    override fun submitItems() {
        contentHelper.setSections(*items.toTypedArray())
    }

    override fun showHistory(allianceTournamentHistory: Array<BkTournamentHistory>) {
        val textProvider = session?.session?.textProvider
        // Nothing is added when createDefaultSection returns null.
        TournamentHistorySection.createDefaultSection(textProvider, allianceTournamentHistory)?.let { items.add(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // items lives on the fragment, not the view, so without this a recreated view would append
        // a second copy of every section.
        clearItems()
    }

    override fun onLoadData() {
        val arguments = arguments

        // Without a connected session or arguments, no load is started.
        if (!isSessionConnected(session) || arguments == null) {
            return
        }

        val allianceId = arguments.getInt("alliance_id", -1)
        // A missing id is reported, yet loading still goes on with -1.
        if (allianceId == -1) {
            DumbDeveloperException.reportWithDetails(LOG_TAG, "AllianceId does not received. allianceId = $allianceId")
        }

        session?.let { session ->
            presenter?.let { presenter ->
                presenter.onWorldLoaded(session.session.database, GameSession2.getInstance().defaultValues, allianceId)
            }
        }
    }

    override fun getLogTag(): String {
        return LOG_TAG
    }

    override fun getTitleResId(): Int {
        return StringKeys.Zr
    }

    override fun showEmpty() {
        items.add(MultiLineSubtitleSection(StringKeys.nq))
    }

    override fun setTopPlacements(topPlacements: Int) {
        items.add(TotalTournamentPlacementsSection(topPlacements))
    }

    override fun createPresenter(): WorldDataListener {
        // An existing presenter is reused rather than replaced.
        return presenter ?: TournamentPlacementsPresenter()
    }

    override fun createView(): TournamentHistoryListener {
        return this
    }

    override fun clearItems() {
        items.clear()
    }

    companion object {

        private const val LOG_TAG = "TournamentPlacementsFragment"
    }
}
