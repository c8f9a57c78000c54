/*
 * Loads the alliance tournament details and shows them in an attached view, including localized
 * texts, reward tiers, a rank tab and the last three placements. The host passes in the network
 * factory through onResult, then onDefaultsUpdated and onSessionUpdated refresh the session data
 * and may start a fetch, and onLoadFinished runs the follow-up action. The fetch callback fills
 * the presenter's fields in applyTournament, and updateView draws from them. defaultValues is
 * lateinit, so onDefaultsUpdated must have run before any path reaches updateView.
 */
package com.dorrefen.bk.ui.game.alliance.tournaments

import mvp.MvpView
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.RankTable
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.ranking.RankCategory
import com.dorrefen.bk.model.ranking.RankTabDelegate
import com.dorrefen.bk.model.server.BkActiveTournament
import com.dorrefen.bk.model.server.BkServerAllianceTournament
import com.dorrefen.bk.model.server.BkTournamentHistory
import com.dorrefen.bk.model.server.BkTournamentInfo
import com.dorrefen.bk.model.server.BkTournamentYield
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.model.server.RankElementArrayResponse
import com.dorrefen.common.model.BkDeviceDate
import app.errors.CompareUtils
import app.support.StringIds
import tournament.TournamentActionCallback
import tournament.AllianceTournamentRequests
import tournament.GameScreenListener
import tournament2.TournamentYieldEntry
import app.translation.ResourceProvider
import app.net.parse.RxNetHandlerFactory
import events.TournamentChangedEvent
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class TournamentDetailsPresenter : GameScreenListener {
  data class TournamentLocalizations(
      val title: String?,
      val subtitle: String?,
      val description: String?)

  private var view: TournamentDetailsView? = null
  private var netHandlerFactory: RxNetHandlerFactory? = null
  private var activeTournament: BkActiveTournament? = null
  private var tournamentInfo: BkTournamentInfo? = null
  private var yields: Collection<TournamentYieldEntry>? = null
  /**
   * Assigned only in onDefaultsUpdated; updateView reads it unconditionally.
   */
  private lateinit var defaultValues: DefaultValues
  private var histories: Array<BkTournamentHistory>? = null
  private var sessionFlag: Boolean = false
  private var playerFlag: Boolean = false
  private var rankCategory: RankCategory? = null
  private var rankTabDelegate: RankTabDelegate? = null
  private var player: Player2? = null
  private var serverState: RankTable? = null
  private var resources: ResourceProvider? = null
  private var localizations: TournamentLocalizations? = null
  /**
   * Provides the request callbacks: onPrimaryAction fetches the tournament, onResultAction runs
   * once loading finishes.
   */
  private var lifecycleState: TournamentActionCallback = AllianceTournamentRequests()

  /**
   * Redraws every section between the loading indicator calls, skipping any section whose data is
   * missing or not yet loaded.
   */
  private fun updateView() {
    view?.showLoadingIndicator()

    val tournamentInfo = this.tournamentInfo
    val player = this.player

    // Participation is only possible once the waiting period after joining the alliance has passed
    val joinedAt = player?.getAllianceJoinDate()?.let { BkDeviceDate.fromMillis(it.time + TimeUnit.SECONDS.toMillis(defaultValues.allianceTournamentParticipationSeconds.toLong())) }
    // For example, a join at 10:00 with 3600 participation seconds gives 11:00; while that moment
    // is still in the future the round start is shown.
    if (joinedAt != null && joinedAt.after(BkDeviceDate.now())) {
      view?.showRoundStart(StringIds.pw, joinedAt)
    }

    // A missing endDate counts as not finished.
    val finished = tournamentInfo?.endDate?.isInPast() ?: false
    // nextJoin holds when the tournament has ended but deviceDate is still ahead; a null
    // deviceDate counts as past, so nextJoin is then false.
    val nextJoin = finished && !(tournamentInfo?.deviceDate?.isInPast() ?: true)
    val time: BkDeviceDate? = if (nextJoin) tournamentInfo?.endDate else activeTournament?.endDate
    view?.showEndTime(time, nextJoin)

    // Overwrites deviceDate after it was read above, so the next redraw compares against the
    // active tournament's end date; with no active tournament it becomes null.
    tournamentInfo?.deviceDate = activeTournament?.endDate

    localizations?.let {
      if (tournamentInfo != null) {
        val anyYields = this.yields?.isNotEmpty() == true
        view?.showTournamentInfo(tournamentInfo, it, nextJoin, anyYields)
      }
    }

    // Ranking is shown only for alliance members, and not while waiting for the next join.
    if (this.sessionFlag && !nextJoin) {
        // A null or zero rank yields no reward; with toCount values 3, 10, 50 in list order, rank
        // 7 selects the tier with 10.
        val myValue = tournamentInfo?.ownRank
        // First reward tier that covers the current rank
        val reward = if (myValue != null && myValue != 0) this.yields?.firstOrNull { it.toCount >= myValue } else null
        view?.showPlayerRanking(reward, tournamentInfo?.rewardAvailable == true, playerFlag)
    }

    // Rankings are shown only when the delegate holds at least one entry.
    rankTabDelegate?.let {
      if (!it.getRankList().isEmpty()) {
        view?.showRankings(rankCategory, this.rankTabDelegate)
      }
    }
    if (defaultValues.featureLast3tournamentPlacements) {
      this.view?.showHistory(this.histories)
    }

    view?.hideLoadingIndicator()
  }

  /**
   * Clears the reward flag, redraws, and notifies other subscribers that the tournament changed.
   */
  private fun refreshTournament(presenter: TournamentDetailsPresenter) {
    presenter.tournamentInfo?.rewardAvailable = false
    presenter.updateView()
    EventBus.getDefault().post(TournamentChangedEvent())
  }

  /**
   * Does nothing until onResult has supplied a factory; a result that is not a
   * BkServerAllianceTournament makes the cast throw.
   */
  private fun getTournamentInfo(session: Session) {
    netHandlerFactory?.let {
      lifecycleState.onPrimaryAction(it) { tournamentInfo ->
        this.applyTournament(session, tournamentInfo as BkServerAllianceTournament)
      }
    }
  }

  /**
   * Only the first tournament in the response is used; an empty list leaves tournamentInfo null.
   */
  private fun applyTournament(session: Session, response: BkServerAllianceTournament) {
    this.tournamentInfo = response.data?.allianceTournament?.firstOrNull()
    // When no tournament came back, the previous localizations stay in place.
    tournamentInfo?.let { this.localizations = this.view?.createDetailsPresenter(this.resources, it) }
    val rank = RankCategory.Rank().apply {
      rank = tournamentInfo?.ownRank ?: 0
      descriptionLocKey = tournamentInfo?.clientInfo?.onProgressLocKey
      // Inside apply this resolves to the Rank's own rank property, so subjectId equals the own
      // rank, or 0 without info.
      subjectId = rank
    }
    rankCategory = RankCategory().apply {
      name = "tournament"
      subjectType = "tournament"
      rankTypes = arrayOf("tournament_rank")
      this.rank = rank
      onFinishedExtracting()
    }
    yields = buildYieldList(response.data?.allianceTournamentYield)
    // The rebuilt tiers are persisted, even when the list is empty.
    session.database.storeAllianceTournamentYields(yields)
    val allianceTournamentRank = RankElementArrayResponse().apply {
      response.data?.allianceTournamentRank?.let {
        for (rankElement in it) {
          // Each element is tagged with the tournament type before the array is handed to the
          // response.
          rankElement.type = "tournament"
        }
        allianceRanks = it
      }
    }
    // Last three placements, highest score first
    histories = response.data?.allianceTournamentHistory?.toList()?.filter { it.historyType == "last3" }?.sortedWith(Comparator<BkTournamentHistory> { o1, o2 ->
      CompareUtils.compareLongs(o2.score, o1.score)
    })?.toTypedArray()
    rankCategory?.let {
      if (!it.rankTypes.isNullOrEmpty()) {
        val str = it.getSubjectType().resolveSubjectId(session)
        rankTabDelegate = RankTabDelegate(session.getTextProvider(), "tournament_rank", -1, str, it.getSubjectType()).apply {
          // Uses the rank table captured in onDefaultsUpdated, which is null if that has not yet
          // run.
          loadRanks(allianceTournamentRank, serverState)
          setFormatKey(tournamentInfo?.clientInfo?.onProgressLocKey)
        }
      }
    }
    this.updateView()
  }

  /**
   * A null array gives an empty list; entries are ordered by their own natural ordering, which is
   * the order the reward lookup in updateView relies on.
   */
  private fun buildYieldList(yields: Array<BkTournamentYield>?): Collection<TournamentYieldEntry> {
    val yieldList = mutableListOf<TournamentYieldEntry>()
    if (yields != null) {
      val resources = ResourceManager.getInstance()
      yields.forEach {
        yieldList.add(TournamentYieldEntry(it, resources))
      }
    }
    yieldList.sort()
    return yieldList
  }

  override fun onLoadFinished() {
    netHandlerFactory?.let {
      lifecycleState.onResultAction(it) {
        refreshTournament(this)
      }
    }
  }

  override fun onSessionUpdated(session: Session) {
    if (session.database.activeTournaments.isNotEmpty()) {
      // Only the first active tournament is used; an empty list keeps the previous one.
      activeTournament = session.database.activeTournaments[0] as BkActiveTournament?
    }
    this.sessionFlag = session.hasAlliance()
    this.playerFlag = session.getPlayer().isAllianceLeader()
    getTournamentInfo(session)
  }

  override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
    this.netHandlerFactory = netHandlerFactory
  }

  override fun onDefaultsUpdated(session: Session, defValues: DefaultValues) {
    player = session.getPlayer()
    resources = session.getTextProvider()
    if (session.database.activeTournaments.isNotEmpty()) {
      activeTournament = session.database.activeTournaments[0] as BkActiveTournament?
    }
    serverState = session.database.getAllianceRankTable()
    sessionFlag = session.hasAlliance()
    playerFlag = session.getPlayer().isAllianceLeader()
    this.defaultValues = defValues
    // Fetches only when nothing has been loaded yet; otherwise redraws from the cached data.
    if (tournamentInfo == null && yields == null) {
      getTournamentInfo(session)
    } else {
      updateView()
    }
  }

  fun setView(view: TournamentDetailsView) {
    this.view = view
  }

  override fun attachObserver(view: MvpView) {
    setView(view as TournamentDetailsView)
  }

  /**
   * Later callbacks still run but skip all view calls, since each one goes through the nullable
   * view.
   */
  override fun onDestroyView() {
    view = null
  }
}
