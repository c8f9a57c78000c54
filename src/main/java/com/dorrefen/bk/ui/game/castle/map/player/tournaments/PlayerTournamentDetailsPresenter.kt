/*
 * Runs a player tournament screen. applyDefaults either requests tournament data through the
 * requester or redraws from cached fields. The companion's response handler fills the presenter's
 * info, yields, rank category, histories and rank tab delegate, then calls refreshView to push
 * them to the attached view. A request runs only after onResult has supplied a net handler
 * factory. The view is nullable and onDestroyView clears it, so all view calls are skipped while
 * nothing is attached.
 */
package com.dorrefen.bk.ui.game.castle.map.player.tournaments

import app.errors.CompareUtils
import app.net.parse.RxNetHandlerFactory
import app.support.StringIds
import app.tournament.PlayerTournamentLoader
import app.tournament.TournamentDefaultsView
import app.tournament.TournamentRequester
import app.tournament.TournamentView
import app.translation.ResourceProvider
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.RankTable
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.ranking.RankCategory
import com.dorrefen.bk.model.ranking.RankTabDelegate
import com.dorrefen.bk.model.server.BkActiveTournament
import com.dorrefen.bk.model.server.BkServerPlayerTournament
import com.dorrefen.bk.model.server.BkTournamentHistory
import com.dorrefen.bk.model.server.BkTournamentInfo
import com.dorrefen.bk.model.server.BkTournamentYield
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.model.server.RankElementArrayResponse
import tournament2.TournamentYieldEntry
import com.dorrefen.bk.ui.game.alliance.tournaments.TournamentDetailsPresenter
import mvp.MvpView
import com.dorrefen.common.model.BkDeviceDate
import java.util.concurrent.TimeUnit

class PlayerTournamentDetailsPresenter : TournamentDefaultsView {

    private var playerTournament2Details: TournamentRequester = PlayerTournamentLoader()

    private var view: TournamentView? = null

    private var netHandlerFactory: RxNetHandlerFactory? = null
    /**
     * refreshView reads this, so applyDefaults must run before any redraw or the lateinit access
     * throws.
     */
    private lateinit var defaultValues: DefaultValues
    private var activeTournament: BkActiveTournament? = null
    private var tournamentInfo: BkTournamentInfo? = null
    private var yields: Collection<TournamentYieldEntry>? = null
    private var histories: Array<BkTournamentHistory>? = null
    private var rankCategory: RankCategory? = null
    private var rankTabDelegate: RankTabDelegate? = null
    private var player: Player2? = null
    private var rankingStore: RankTable? = null
    private var worldContext: ResourceProvider? = null
    private var detailsListener: TournamentDetailsPresenter.TournamentLocalizations? = null

    override fun applyDefaults(session: Session, defValues: DefaultValues) {
        this.player = session.player
        this.worldContext = session.textProvider
        // Only the first active player tournament is used, and an empty list gives null.
        activeTournament = session.database.activePlayerTournaments.firstOrNull() as BkActiveTournament?
        rankingStore = session.database.playerRankTable
        this.defaultValues = defValues

        // The response handler always assigns a non-null yields list, even an empty one. So the
        // network is used only before the first response, and later calls redraw from the cached
        // fields.
        if(tournamentInfo == null && yields == null) {
            requestTournaments(session)
        } else {
            refreshView()
        }
    }

    /**
     * Unlike applyDefaults, this reloads even when data is already cached.
     */
    override fun refreshTournament(session: Session) {
        activeTournament = session.database.activePlayerTournaments.firstOrNull() as BkActiveTournament?
        requestTournaments(session)
    }

    override fun attachObserver(mvpView: MvpView) {
        setView(mvpView as TournamentView)
    }

    fun setView(tournamentView: TournamentView) {
        this.view = tournamentView
    }

    override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
        this.netHandlerFactory = netHandlerFactory
    }

    override fun onDestroyView() {
        this.view = null
    }

    private fun refreshView() {
        view?.hideProgress()
        // The deadline is the creation date plus playerTournamentParticipationSeconds. For
        // example, 86400 seconds adds 86,400,000 ms. It is null when there is no player or
        // creation date.
        val playerParticipationTimeout = player?.creationDate?.let {
            BkDeviceDate.fromMillis(it.time + TimeUnit.SECONDS.toMillis(defaultValues.playerTournamentParticipationSeconds.toLong()))
        }
        playerParticipationTimeout?.let {
            if (it.isInFuture) {
                view?.showTimeRemaining(StringIds.participationTimeRemaining, it)
            }
        }
        val tournament2 = tournamentInfo
        val isRunning = tournament2?.endDate?.hasRemaining() == true
        // canParticipate needs time left before the end and none before the start. With the start
        // passed and the end two hours away, it is true and the countdown targets endDate.
        // Otherwise the countdown targets the active tournament's next event start.
        val canParticipate = isRunning && tournament2?.startDate?.hasRemaining() == false
        val nextEvent = if (canParticipate) tournament2?.endDate else activeTournament?.nextEventStartDate
        view?.showTournamentStart(nextEvent, canParticipate)
        // This overwrites the info's deviceDate and sets it to null when there is no active
        // tournament.
        tournament2?.deviceDate = activeTournament?.nextEventStartDate
        val listener = detailsListener
        // detailsListener exists only if a view was attached when the response was handled.
        if (listener != null && tournament2 != null) {
            val showStatus = !yields.isNullOrEmpty()
            view?.showTournamentDetails(tournament2, listener, canParticipate, showStatus)
        }

        if (!canParticipate) {

            val modalRank = tournament2?.ownRank

            val yields = yields

            // Rank 0, which the handler uses when the rank is missing, gives no modal. With
            // entries in list order toCount 3, 10, 50 and rank 7, the entry with toCount 10 is
            // chosen.
            val yieldEntry = if (modalRank != null && modalRank != 0 && yields != null) {
                yields.firstOrNull() { it.toCount >= modalRank }
            } else null
            yieldEntry?.let {
                view?.showModal(it)
            }
        }

        if (rankTabDelegate?.rankList?.isEmpty() == false) {
            // rankTabDelegate is assigned only in the handler, after rankCategory, so both are set
            // whenever the delegate has ranks.
            view?.showRankCategory(rankCategory!!, rankTabDelegate!!)
        }

        if (defaultValues.featureLast3playerTournamentPlacements) {
            view?.showHistory(histories)
        }

        view?.showProgress()
    }

    private fun requestTournaments(gameContext: Session) {
        // Without a factory no request is made and the view is not refreshed.
        netHandlerFactory?.let { netHandlerFactory ->
            playerTournament2Details.loadTournaments(netHandlerFactory) { tournaments ->
                handleTournamentResponse(this, gameContext, tournaments as BkServerPlayerTournament)
            }
        }
    }

    /**
     * Each server yield is wrapped with the ResourceManager instance, and the list is sorted by
     * the entries' natural order. A null array gives an empty list.
     */
    private fun createYields(tournament2Yields: Array<BkTournamentYield>?) : Collection<TournamentYieldEntry> {
        val returnCollection: Collection<TournamentYieldEntry> = mutableListOf()

        val yieldsFromActiveTournament = tournament2Yields

        val gManager = ResourceManager.getInstance()

        yieldsFromActiveTournament?.let { yieldsList ->
            yieldsList.forEach { tournamentYieldEntry ->
                (returnCollection as MutableList).add(TournamentYieldEntry(tournamentYieldEntry, gManager!!))
            }
        }
        (returnCollection as MutableList).sort()
        return returnCollection
    }

    companion object {

        /**
         * This handler lives in the companion and writes the presenter's private fields directly.
         * All fields are set before the final refreshView, which reads them.
         */
        private fun handleTournamentResponse(presenter: PlayerTournamentDetailsPresenter, gameContext: Session, tournament: BkServerPlayerTournament) {
            val listener = tournament.data

            val tournamentInfo = listener?.playerTournament?.firstOrNull()

            presenter.tournamentInfo = tournamentInfo

            presenter.tournamentInfo?.let { tournament2 ->
                presenter.detailsListener = presenter.view?.createDetailsPresenter(presenter.worldContext!!, tournament2)
            }

            val rank = RankCategory.Rank()
            // A missing tournament info gives rank 0, which refreshView treats as unranked.
            val ownRank = presenter.tournamentInfo?.ownRank ?: 0
            rank.rank = ownRank
            rank.descriptionLocKey = presenter.tournamentInfo?.clientInfo?.onProgressLocKey
            rank.subjectId = ownRank

            val rawData = RankCategory()
            rawData.name = "player_tournament"
            rawData.subjectType = "player_tournament"
            rawData.rankTypes = arrayOf("tournament_rank")
            rawData.rank = rank
            // This is called only after every field of the category is assigned.
            rawData.onFinishedExtracting()

            presenter.rankCategory = rawData

            presenter.yields = presenter.createYields(tournament.data?.playerTournamentYield)
            // The yields are stored in the session database on every response, even when empty.
            gameContext.database.storePlayerTournamentYields(presenter.yields)
            val rankElementArrayResponse = RankElementArrayResponse()

            tournament.data?.playerTournamentRank?.let { rankTournaments ->
                rankTournaments.forEach {
                    // Each rank element is given the "player_tournament" type before the delegate
                    // loads it.
                    it.type = "player_tournament"
                }

                rankElementArrayResponse.ranks = rankTournaments
            }

            // Most recently ended tournaments first
            val histories = tournament.data?.playerTournamentHistory?.let {
                val historyList = it.toList()
                with(historyList) {
                    // The arguments are passed as o2, o1, which reverses the date comparison and
                    // so gives descending order.
                    sortedWith(Comparator { o1, o2 ->
                        CompareUtils.compareDates(o2.endDate, o1.endDate)
                    })
                }
            }?.toTypedArray()

            presenter.histories = histories

            presenter.rankCategory?.let { category ->
                if (category.rankTypes?.isNotEmpty() == true) {
                    val subjectType = category.getSubjectType().resolveSubjectId(gameContext)

                    val delegate = RankTabDelegate(gameContext.textProvider, "tournament_rank", -1, subjectType, category.getSubjectType())
                    presenter.rankTabDelegate = delegate
                    // If the response had no rank array, the delegate receives a response with
                    // ranks left unset.
                    delegate.loadRanks(rankElementArrayResponse, presenter.rankingStore)
                    presenter.rankTabDelegate?.setFormatKey(presenter.tournamentInfo?.clientInfo?.onProgressLocKey)
                }
            }
            presenter.refreshView()
        }
    }
}
