/*
 * Drives the upgrade-pieces screen. attachObserver stores the view, onResult stores the network
 * handler factory, and initialize builds a calculator and fills the view's sections. Selection
 * changes arrive through onResourcesChanged. tryUpgradePieces opens a premium dialog whose
 * callback sends the request through PiecesUpgradeRequester. That factory also receives a lambda
 * that rebuilds the sections and one that passes a throwable to the view. onDestroyView drops the
 * view, helper and calculator, after which the view updates and the dialog do nothing.
 */
package com.dorrefen.bk.ui.main.heroes.upgradepieces

import app.callback2.ActionCallback
import android.util.SparseIntArray
import app.model.collections.GameModel
import app.net.parse.RxNetHandlerFactory
import mvp.MvpView
import com.dorrefen.bk.model.Database
import com.dorrefen.bk.model.Session
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.ui.main.heroes.upgradepieces.premium.PremiumUpgradeLauncher
import com.dorrefen.bk.ui.main.heroes.upgradepieces.premium.QualityPiecesUpgradeCallback
import com.dorrefen.bk.ui.main.heroes.upgradepieces.premium.QualityPiecesUpgradeFactory
import com.dorrefen.bk.util.collections.ArrayUtils
import com.dorrefen.bk.util.game.UnitArrayUtils

class UpgradePiecesPresenter : UpgradePresenter {
    private var view: UpgradeView? = null
    private val requester: PiecesUpgradeRequest = PiecesUpgradeRequester()
    private var netHandlerFactory: RxNetHandlerFactory? = null

    /**
     * piece id to amount
     */
    private var selectedPieces: SparseIntArray? = null
    private var upgradeCost: Int = 0
    /**
     * This is set only by initialize, so calling tryUpgradePieces before initialize throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var defaultValues: DefaultValues
    private var premiumHelper: PremiumUpgradeLauncher? = null
    private var calculator: UpgradePiecesCalculator? = null

    override fun onResult(netHandlerFactory: RxNetHandlerFactory) {
        this.netHandlerFactory = netHandlerFactory
    }

    override fun initialize(database: Database?, allianceList: GameModel?, session: Session?, defaultValues: DefaultValues) {
        this.defaultValues = defaultValues
        this.upgradeCost = defaultValues.qualityPiecesUpgradeCost

        val player = session?.player
        // Without both a session and a player there is no helper, so tryUpgradePieces opens
        // nothing.
        premiumHelper = if (session != null && player != null) PremiumUpgradeLauncher(player) else null

        calculator = UpgradePiecesCalculator(session, allianceList, database?.heroPieces, defaultValues.battleSystemValues.modifierOperator)
        updateViews()
    }

    override fun onResourcesChanged(resources: SparseIntArray) {
        // The change is ignored before initialize and after onDestroyView, when there is no
        // calculator, and the selection is not stored in that case either.
        val currentCalculator = calculator ?: return

        selectedPieces = resources

        view?.onSelectedPiecesChanged(UnitArrayUtils.divideAmounts(selectedPieces, currentCalculator.wantedPieces))
        // The progress indicator is shown only while the selection holds at least one entry.
        view?.setProgressVisible(!ArrayUtils.isEmpty(selectedPieces))
    }

    private fun updateViews() {
        val currentCalculator = calculator ?: return

        // Every section is rebuilt from the calculator's maps. This same method is the first
        // lambda given to the upgrade factory.
        view?.clearSections()
        view?.addPieceRatesSection(currentCalculator.upgradePiecesMap, currentCalculator.wantedPieces)
        view?.addWantedPieces(UnitArrayUtils.divideAmounts(null, currentCalculator.wantedPieces))
        view?.applySections()
        view?.setProgressVisible(false)
    }

    override fun onDestroyView() {
        view = null
        premiumHelper = null
        calculator = null
    }

    override fun tryUpgradePieces() {
        val callback = object : QualityPiecesUpgradeCallback {
            override fun upgradePieces(selectedPieces: SparseIntArray, upgradeCost: Int, successAction: () -> Unit, failureAction: (Throwable) -> Unit) {
                requestPiecesUpgrade(selectedPieces, upgradeCost, successAction, failureAction)
            }
        }

        val castle = view?.getCastleListener()

        // The factory receives the selection and cost as they are at the moment of this call.
        val factory = QualityPiecesUpgradeFactory(callback, castle, defaultValues, selectedPieces, upgradeCost,
                { updateViews() },
                { throwable -> view?.onFailure(throwable) })

        premiumHelper?.openUpgradeDialog(factory)
    }

    override fun attachObserver(view: MvpView) {
        // Throws ClassCastException if the view is not an UpgradeView.
        this.view = view as UpgradeView
    }

    private fun requestPiecesUpgrade(selectedPieces: SparseIntArray, upgradeCost: Int, successAction: () -> Unit, failureAction: (Throwable) -> Unit) {
        // Until onResult has supplied a factory, the requester sends nothing and neither action
        // runs.
        requester.requestUpgradePieces2(netHandlerFactory, selectedPieces, upgradeCost, successAction, failureAction)
    }
}
