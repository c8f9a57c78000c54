/*
 * Collects the player's alliance medal data and pushes it to a RegionRangeView as a fixed sequence
 * of callbacks. showRegionsMenu stores the game resources and picks the connected session's
 * player, or a blank Player2. It then decorates the medal list with icons and names, reads the
 * cycle dates, and calls updateView. attachObserver must run first for anything to be shown, and
 * onDestroyView detaches the view so that later updates do nothing.
 */
package com.dorrefen.bk.ui.game.alliance.regions

import mvp.MvpView
import android.content.Context
import app.model.collections.GameModel
import app.model.collections.GameResourceList
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.common.model.BkDeviceDate
import java.util.Locale
import kotlin.math.max
import regions.MedalSnapshot
import app.support.GameSession

class AllianceMedalsPresenter : RegionsMenuView
{
    //region Properties
    private var view: RegionRangeView? = null

    // Lookup table used by applyIconsAndNames. It is taken from the game model before any
    // decoration happens.
    private var resources: GameResourceList? = null

    private var items: List<MedalSnapshot>? = null

    private var currentDate: BkDeviceDate? = null

    private var nextCycleEndTime: BkDeviceDate? = null

    // Set only in showRegionsMenu. Calling updateView before that throws, because the property is
    // still uninitialized.
    private lateinit var _player: Player2
    //endregion

    //region Public methods
    fun applyIconsAndNames(context: Context?, items: List<MedalSnapshot>?): List<MedalSnapshot>?
    {
        val manager = ResourceManager.getInstance()
        // Each medal's points value is used as a resource id. Medals with no matching resource
        // keep their fields, and the same list object is returned. For example, identifier "Gold"
        // yields the drawable name "gold_icon".
        items?.forEach { medal ->
            (resources?.findById(medal.points) as GameResource?)?.let {
                medal.selection = manager.getDrawableId((it.identifier ?: "").lowercase(Locale.ROOT) + "_icon" )
                medal.imageUrl = (if (context != null) it.getName(context) else it.getName()) ?: ""
            }
        }
        return items
    }

    fun updateView()
    {
        // Highest medal count among the alliance members. max() throws if the member list is
        // empty.
        val maxTierId = _player.getAlliance().getPlayers().map { it.getAllianceMedals() }.max()
        val currentPoints = _player.getAllianceMedals()
        // Medal count before this week's gain, floored at zero. With 120 total and 30 weekly it
        // gives 90; with 20 total and 30 weekly it gives 0.
        val lastScoreBeforeCurrentTier = max(0, currentPoints - _player.getAllianceMedalWeekly())
        // showEmpty must come first and hideProgress last, because the view clears its sections on
        // the former and renders them on the latter.
        view?.showEmpty()
        view?.showList(items ?: ArrayList())
        view?.setStart(_player.getAllianceMedals(), maxTierId)
        view?.setEnd(_player.getAllianceMedalWeekly(), lastScoreBeforeCurrentTier)
        // When no next cycle end is known, the current time is shown in its place.
        view?.showDateRange(_player, nextCycleEndTime ?: BkDeviceDate.now(), currentDate)
        view?.hideProgress()
    }

    override fun showRegionsMenu(context: Context?, gameModel: GameModel)
    {
        resources = gameModel.resources
        val gameSession = GameSession.from(context)
        // Without a connected session a fresh Player2 is used, so the view still receives a full
        // set of callbacks.
        _player = if (gameSession != null && gameSession.session.isConnected())
        {
            gameSession.session.getPlayer()
        } else
        {
            Player2()
        }

        items = applyIconsAndNames(context, _player.getAllianceMedalData() as List<MedalSnapshot>)
        currentDate = gameSession?.session?.getLastRegionCycleRuntime()
        nextCycleEndTime = gameSession?.session?.getNextCycleCalculationWindowEndTime()
        updateView()
    }

    override fun attachObserver(observer: MvpView)
    {
        view = observer as RegionRangeView?
    }

    override fun onDestroyView()
    {
        // After this, every view?. call in updateView is skipped.
        view = null
    }

}
