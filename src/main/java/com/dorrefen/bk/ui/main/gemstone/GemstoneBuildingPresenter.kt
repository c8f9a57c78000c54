package com.dorrefen.bk.ui.main.gemstone

import app.errors.SchedulerProvider
import com.dorrefen.bk.ui.main.playerbuilding.abstraction.AbstractPlayerBuildingDetailedPresenter

/**
 * Presenter of the gemstone hall: after each load it lists the exchange row (the player's next
 * gemstone drop date and the number of offered exchanges) and hands the sections to the screen.
 */
class GemstoneBuildingPresenter(schedulerProvider: SchedulerProvider) :
    AbstractPlayerBuildingDetailedPresenter<GemstonePresenter>(schedulerProvider), GemstoneView {

    override fun clearViewState() {
        val view = view ?: return
        view.onStop2()
        player?.nextGemstoneDropDate?.let { date ->
            view.addTransactionsSection(date, gemstoneExchangeUtils?.exchangeItems?.size ?: 0)
        }
        view.showSections()
    }

    /** The player's data asked again (it holds the gemstone stores), then the hall's rows loaded from it. */
    override fun refresh() {
        GemstoneInteractorImpl().loadGemstones(netHandlerFactory, { showProgress() }, { view?.onFailure(it as Throwable) })
    }
}
