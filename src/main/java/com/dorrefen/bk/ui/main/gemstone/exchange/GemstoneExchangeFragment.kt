package com.dorrefen.bk.ui.main.gemstone.exchange

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup
import app.log.Logger
import app.model.collections.GameResourceList
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import app.ui.base.BaseFragment
import app.ui.base.FabContent
import app.ui.base.FragmentUtils
import com.dorrefen.bk.model.GameSession
import com.dorrefen.bk.model.GameSession2

/**
 * Modal screen of the gemstone hall's exchange (opened from the gemstone hall and the player
 * building screens): it shows the hall's rates with a choice of the stones to pay, the amounts the
 * exchange gives and a button that sends the exchange.
 */
class GemstoneExchangeFragment : BaseFragment<ExchangeContract, ExchangeView>(), ExchangeView {

    private var ratesSection: GemstoneRatesSection? = null
    private var expectedSection: GemstoneExpectedSection? = null
    private var selection = SparseIntArray()

    override fun getLogTag(): String = "GemstoneExchangeFragment"

    override fun getTitleResId(): Int = StringIds.gemstone_exchange_title

    override fun createPresenter(): ExchangeContract = GemstoneExchangePresenter(schedulerProvider)

    override fun createView(): ExchangeView = this

    override fun onLoadData() {
        val session = session?.session as? GameSession
        if (FragmentUtils.isSessionConnected(this.session) && session != null) {
            presenter?.initialize(session, GameSession2.getInstance().gameState)
        }
    }

    override fun onSetupModalRecyclerView(container: ViewGroup, inflater: LayoutInflater) {
        try {
            // Slot 2 is the exchange button; setEnabled shows it once something is selected.
            contentHelper.addFab(FabContent(2, { presenter?.confirmExchange() }, DrawableIds.exchangeIcon, inflater, container))
            contentHelper.setVisibleAt(2, false)
        } catch (e: Exception) {
            Logger.tag(logTag).error(e)
        }
    }

    override fun showRates(rates: List<*>?, currentSelection: SparseIntArray?) {
        selection = currentSelection ?: SparseIntArray()
        ratesSection = GemstoneRatesSection(rates?.filterIsInstance<ExchangeItem>() ?: emptyList(), selection) {
            presenter?.updateSelectedResources(it)
        }
    }

    override fun showExchange(incoming: SparseIntArray?) {
        expectedSection?.updateSelection(incoming ?: SparseIntArray())
    }

    override fun showResources(resources: GameResourceList?, used: SparseIntArray?) {
        val section = GemstoneExpectedSection(resources ?: GameResourceList(0), used ?: SparseIntArray())
        expectedSection = section
        contentHelper.setSections(ratesSection, section as Section)
        // The expected section shows what the chosen stones give.
        presenter?.updateSelectedResources(selection)
    }

    override fun showError(throwable: Throwable?) {
        throwable?.let { onFailure(it) }
    }

    override fun setEnabled(loading: Boolean) {
        contentHelper.setVisibleAt(2, loading)
    }
}
