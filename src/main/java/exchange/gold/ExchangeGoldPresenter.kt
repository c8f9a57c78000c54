/*
 * Drives the gold exchange screen. start loads the player, habitat and wanted resource, builds a
 * one-entry rate table keyed by 7 and the exchange cap, then hands them to the view through
 * refreshView. Selections coming back from the view are stored and summarised for it. exchange
 * sends entry 7 of the selection through the exchanger, whose success callback recomputes the cap
 * and redraws. Both start and onResult must run before exchange, because exchange reads lateinit
 * fields that those two calls set.
 */
package exchange.gold

import android.util.SparseIntArray
import io.reactivex.disposables.CompositeDisposable
import app.errors.SchedulerProvider
import app.callback2.Action
import app.model.collections.GameModel
import mvp.MvpView
import app.net.parse.RxNetHandlerFactory
import rxutil.DisposableUtils
import com.dorrefen.bk.ext.exceptions.DumbDeveloperException
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Player
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.util.game.UnitArrayUtils

/**
 * Presenter of [ExchangeGoldResourceFragment].
 */
class ExchangeGoldPresenter(private val schedulerProvider: SchedulerProvider) :
    ExchangePresenter {
    private lateinit var _player: Player
    private lateinit var _currentHabitat: OwnedHabitat
    private lateinit var gameModel: GameModel
    private var wantedResource: GameResource? = null
    private lateinit var session: Session

    // Local state:
    private var selectedRates: SparseIntArray? = null
    private var baseRates: SparseIntArray? = null
    private var view: ExchangeGoldView? = null

    private var subscription: CompositeDisposable? = null
    private lateinit var _rxNetHandlerFactory: RxNetHandlerFactory
    private var exchanger: ExchangeRequester =
        ExchangeNetworkExchanger()

    /**
     * Stays -1 until a wanted resource is set; after that it holds the result of
     * calculateMaxAmount, which is passed to the view.
     */
    private var maxAmount = -1
    private fun updateMaxAmount() {
        if (wantedResource != null) {
            maxAmount = calculateMaxAmount(_currentHabitat, wantedResource!!)
        }
    }

    /**
     * @return The wanted resource of the current habitat, if it is one of the player's private habitats.
     */
    private fun buildSelectedHabitat(): HabitatResourceMap {
        val resources = _player.getHabitats()
        val habitat = HabitatResourceMap()
        // Only a habitat in the player's own list gets an entry, otherwise the map stays empty; id
        // -1 is used when no resource is wanted.
        if (resources.containsHabitat(_currentHabitat)) {
            val id = wantedResource?.id ?: -1
            habitat.setResource(
                id,
                _currentHabitat.getResources().getResource(id)
            )
        }
        return habitat
    }

    /**
     * Updates the maximum amount and refreshes the view after a successful exchange.
     */
    private fun onExchangeSuccess(self: ExchangeGoldPresenter) {
        self.updateMaxAmount()
        self.refreshView()
    }

    override fun onResult(rxNetHandlerFactory: RxNetHandlerFactory) {
        this._rxNetHandlerFactory = rxNetHandlerFactory
    }

    /**
     * An exchange is only requested with an attached view and a selection summing above zero;
     * SparseIntArray.get returns 0 when key 7 is absent.
     */
    override fun exchange() {
        if (view != null) {
            if (selectedRates != null && UnitArrayUtils.sumValues(selectedRates) > 0) {
                val amount = selectedRates!!.get(7)
                if (wantedResource != null) {
                    exchanger.requestExchange(
                        _rxNetHandlerFactory, amount,
                        _currentHabitat, wantedResource!!,
                        Action { onExchangeSuccess(this@ExchangeGoldPresenter) })
                } else {
                    view!!.showError("You have not select anything")
                }
            } else {
                view!!.showError("You have not select anything")
            }
        }
    }

    /**
     * The FAB state is recomputed on every change, so clearing the selection disables it again.
     */
    override fun onSelectionChanged(selectedResources: SparseIntArray) {
        selectedRates = selectedResources
        if (view != null) {
            view!!.onAmountChanged(UnitArrayUtils.sumQuotients(selectedResources, baseRates))

            // can only be exchanged if something is selected
            view!!.setFabEnabled(UnitArrayUtils.sumValues(selectedRates) > 0)
        }
    }

    fun refreshView() {
        if (wantedResource != null && view != null) {
            val selectedHabitat = buildSelectedHabitat()
            // Missing base rates are replaced by an empty table rather than passing null to the
            // view.
            view!!.showExchange(_player, selectedHabitat, baseRates ?: SparseIntArray(), wantedResource!!, maxAmount)
        }
    }

    override fun start(session: Session, gameModel: GameModel, resourceType: Int) {
        // Disposes any subscription from an earlier start before making a fresh one, so restarting
        // does not leave the old one live.
        DisposableUtils.dispose(subscription)
        subscription = CompositeDisposable()

        this.session = session
        this.gameModel = gameModel
        _player = if (session.isConnected) session.player else Player()
        _currentHabitat = session.habitatList
        // An unknown resource type fails here with an exception instead of leaving wantedResource
        // null.
        wantedResource = gameModel.resources.findById(resourceType) as GameResource?
            ?: throw DumbDeveloperException("No such resource to trade/exchange")
        // Base rates must exist before updateMaxAmount, because calculateMaxAmount reads their key
        // 7; without them goldRate is -1 and the cap is 0.
        baseRates = createBaseRates()
        updateMaxAmount()
        refreshView()
    }

    fun calculateMaxAmount(
        selectedHabitat: OwnedHabitat,
        wantedResource: GameResource
    ): Int {
        val resId = wantedResource.id
        /**
         * Returns the missing resource in habitat, can be negative if too much.
         */
        val missingResources =
            selectedHabitat.getResources().getResource(resId)?.getCapacity()
                ?.minus((selectedHabitat.getResources().getResource(resId)?.getStoredAmount() ?: -1)) ?: -1
        // Example: capacity 1000 and stored 400 leave 600 missing; with a rate of 50 at key 7 the
        // cap is 600 / 50 = 12. A rate of 0 or -1, or nothing missing, yields 0.
        val goldRate = if (baseRates != null) baseRates!!.get(7) else -1

        return if (missingResources > 0) {
            if (goldRate != 0 && goldRate != -1) missingResources / goldRate else 0
        } else 0
    }

    fun createBaseRates(): SparseIntArray {
        // Picks the rate by the resource's primaryKey: 5 takes the spy item rate, 6 the conquer
        // item rate, and any other value keeps -1.
        val wantedResourceId = wantedResource?.primaryKey ?: -1
        var rate = -1
        val baseRates = SparseIntArray(1)
        when (wantedResourceId) {
            5 -> rate = GameSession2.getInstance().getDefaultValues().exchangeRateSpyItem
            6 -> rate = GameSession2.getInstance().getDefaultValues().exchangeRateConquerItem
        }
        baseRates.put(7, rate)
        return baseRates
    }

    /**
     * Once the view is cleared, later calls to refreshView, exchange and onSelectionChanged do
     * nothing.
     */
    override fun onDestroyView() {
        DisposableUtils.dispose(subscription)
        view = null
    }

    override fun attachObserver(mvpView: MvpView) {
        // The cast throws ClassCastException if the view is not an ExchangeGoldView.
        setView(mvpView as ExchangeGoldView)
    }

    fun setView(exchangeGoldView: ExchangeGoldView?) {
        view = exchangeGoldView
    }
}
