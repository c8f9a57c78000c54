/*
 * Shows the gold exchange screen as a list of sections plus a FAB, and serves as the presenter's
 * view. onLoadData reads the resource type from the arguments and starts the presenter, which
 * calls showExchange to rebuild a gold section and an expected-resources section. Selections made
 * in the gold section go to the presenter, which answers through onAmountChanged and
 * setFabEnabled. The FAB triggers the exchange, and a sticky ResourceChangedEvent reloads the
 * data.
 */
package exchange.gold

import android.os.Bundle
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.events.ResourceChangedEvent
import app.log.Logger
import app.section.Section
import app.support.DrawableIds
import app.support.StringIds
import app.ui.base.BaseMvpFragment
import app.ui.base.FabContent
import app.ui.base.FragmentUtils
import com.dorrefen.bk.model.GameSession2
import com.dorrefen.bk.model.Player
import com.dorrefen.bk.model.habitat.HabitatResourceMap
import com.dorrefen.bk.model.server.GameResource
import com.dorrefen.bk.ui.game.castle.building.exchangeres.ExchangeGoldResourceSection
import com.dorrefen.bk.ui.game.castle.interaction.sections.ExpectedResourcesAmountSection
import org.greenrobot.eventbus.ThreadMode
import java.util.LinkedList

class ExchangeGoldResourceFragment : BaseMvpFragment<ExchangePresenter, ExchangeGoldView>(),
    ExchangeGoldView {
    private var goldSection: ExchangeGoldResourceSection? = null
    private var expectedSection: ExpectedResourcesAmountSection? = null
    /**
     * Rebuilt from scratch on every showExchange and handed to contentHelper in insertion order.
     */
    private val sections = LinkedList<Section?>()
    /**
     * Set in onLoadData; onAmountChanged uses it as the key of the expected income.
     */
    private var resourceType = -1
    companion object {
        private const val ARG_RESOURCE_TYPE = "ARG_RESOURCE_TYPE"

        fun newInstance(type: Int): ExchangeGoldResourceFragment {
            val fragment = ExchangeGoldResourceFragment()
            val arguments = Bundle(1)
            // onLoadData reads this back as the resource type it passes to the presenter.
            arguments.putInt(ARG_RESOURCE_TYPE, type)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun createPresenter(): ExchangePresenter {
        return ExchangeGoldPresenter(schedulerProvider)
    }

    override fun createView(): ExchangeGoldView {
        return this
    }

    override fun getLogTag(): String {
        return "ExchangeGoldResourceFragment"
    }

    fun getFabType(): Int {
        return 1
    }

    override fun setFabEnabled(enable: Boolean) {
        // Index 2 matches the id given to FabContent in onSetupRecyclerView.
        contentHelper.setVisibleAt(2, enable)
    }

    /**
     * Adds the section with the expected resources after the exchange.
     *
     * @param resources The resources, which would be on the habitat after the exchange.
     */
    private fun addExpectedSection(resources: HabitatResourceMap) {
        expectedSection = ExpectedResourcesAmountSection(resources, StringIds.expectedResourcesText)
        sections.add(expectedSection)
    }

    private fun addGoldSection(
        player: Player,
        exchangeRates: SparseIntArray,
        resourceToBeCollected: GameResource,
        maxGold: Int
    ) {
        // Starts with an empty selection; each change the section reports goes straight to the
        // presenter.
        goldSection = ExchangeGoldResourceSection(player, exchangeRates, resourceToBeCollected, SparseIntArray()) { res -> this.forwardSelection(res) }
        goldSection?.setMaxValue(maxGold)
        sections.add(goldSection)
    }

    private fun forwardSelection(res: SparseIntArray) {
        presenter?.onSelectionChanged(res)
    }

    private fun submitSections() {
        contentHelper.setSections(*sections.toTypedArray())
    }

    /**
     * The user has requested an exchange.
     */
    private fun onExchangeRequested() {
        presenter?.exchange()
    }

    override fun showExchange(
        player: Player, resourceList: HabitatResourceMap,
        rateDictionary: SparseIntArray, wantedResource: GameResource,
        maxGoldToExchange: Int
    ) {
        // Clearing first stops sections from an earlier showExchange from piling up.
        sections.clear()

        addGoldSection(player, rateDictionary, wantedResource, maxGoldToExchange)
        addExpectedSection(resourceList)

        submitSections()

        // it can't be exchanged yet.
        setFabEnabled(false)
    }

    override fun onSetupRecyclerView(fabContainer: ViewGroup, inflater: LayoutInflater) {
        try {
            // A failure while adding the FAB is only logged, which leaves the screen without an
            // exchange button.
            contentHelper.addFab(FabContent(2, { this.onExchangeRequested() }, DrawableIds.exchangeIcon, inflater, fabContainer))
        } catch (e: Exception) {
            Logger.tag("ExchangeGoldResourceFragment").e(e)
        }
    }

    override fun showError(errorMessage: String) {
        showSnackbarText(errorMessage)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the section references lets them go with the view; onAmountChanged then skips
        // the expected section.
        sections.clear()
        goldSection = null
        expectedSection = null
    }

    override fun subscribesToEvents(): Boolean = true

    /**
     * Sticky, so a change posted before this fragment registered still reaches it; removing the
     * event afterwards keeps it from being redelivered at the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ResourceChangedEvent) {
        onLoadData()
        EventBus.getDefault().removeStickyEvent(event)
    }

    override fun onAmountChanged(amount: Int) {
        // Example: an amount of 12 with resourceType 5 sets the gold section's wanted amount to 12
        // and the expected income to {5: 12}, then redraws only that section.
        goldSection?.setWantedAmount(amount)

        if (expectedSection != null) {
            val expectedIncome = SparseIntArray()
            expectedIncome.put(resourceType, amount)
            expectedSection?.setIncomeAmounts(expectedIncome)
            contentHelper.updateSection(expectedSection)
        }
    }

    override fun onLoadData() {
        if (FragmentUtils.isSessionConnected(this@ExchangeGoldResourceFragment.session)) {
            // Missing arguments give -1; the type is read again on every load.
            resourceType = arguments?.getInt(ARG_RESOURCE_TYPE) ?: -1

            this@ExchangeGoldResourceFragment.session?.let { session ->
                presenter?.start(session.session, GameSession2.getInstance().gameState, resourceType)
            }
        }
    }

}
