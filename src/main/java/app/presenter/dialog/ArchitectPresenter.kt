/*
 * Runs the architect hire flow for a habitat: check eligibility, ask the interactor for offer
 * details, show a gold popup, then request payment when the player accepts. Each public request
 * method makes a first bindItem call with -1, and its response carries the price; if that response
 * has no request information, the flow ends at once with successAction. Otherwise the popup is
 * shown, and its confirm action makes a second bindItem call with that price, which ends in
 * successAction. Both calls are handed the factory's failureAction, and the feature flag in the
 * defaults chooses between the new popup and the compatibility popup.
 */
package app.presenter.dialog

import app.callback2.Action
import app.support.DrawableIds
import app.support.StringIds
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.BkServerResponse
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.common.model.BkDeviceDate
import ui.goldpopup.GoldPopUp

class ArchitectPresenter(
    private val defaults: DefaultValues?,
    private val habitat: OwnedHabitat?,
    private val player: Player2,
    private val view: ArchitectDialogSelector
) {

    // compatibility dialog and new dialog
    private fun offerFirst(
        architectFactory: ArchitectFactory,
        price: Int,
        upgradeOfferExpirationDate: BkDeviceDate,
        validateUpdateAction: Action
    ) {
        // A null defaults object counts as false and falls back to the compatibility dialog
        // through the factory. The last button argument is true only when gold covers the price:
        // gold 120 with price 150 gives false.
        if (defaults?.featurePremiumPopupsNew == true) {
            view.onConfirm(
                architectFactory.buildFirstTitle(),
                architectFactory.buildFirstMessage(price, upgradeOfferExpirationDate),
                upgradeOfferExpirationDate,
                player.gold,
                GoldPopUp.ActionButton(DrawableIds.btn_dialog_action_yellow,
                    StringIds.order,
                    price,
                    player.gold >= price),
                validateUpdateAction
            )
        } else {
            architectFactory.showFirstOffer(price, upgradeOfferExpirationDate, validateUpdateAction)
        }
    }

    // compatibility dialog and new dialog
    private fun offerSecond(
        architectFactory: ArchitectFactory,
        price: Int,
        hireOfferExpirationDate: BkDeviceDate,
        validateHireAction: Action
    ) {
        if (defaults?.featurePremiumPopupsNew == true) {
            view.onConfirm(
                architectFactory.buildSecondTitle(),
                architectFactory.buildSecondMessage(price, hireOfferExpirationDate),
                hireOfferExpirationDate,
                player.gold,
                GoldPopUp.ActionButton(DrawableIds.btn_dialog_action_magenta,
                    StringIds.order,
                    price,
                    player.gold >= price),
                validateHireAction
            )
        } else {
            architectFactory.showSecondOffer(price, hireOfferExpirationDate, validateHireAction)
        }
    }

    private fun onFirstInfoLoaded(
        architectFactory: ArchitectFactory,
        response: BkServerResponse?
    ) {
        // without request information there is no payment (gold) to take
        if (response?.requestInformation != null) {
            // The offer needs the habitat's hireArchitectDate as its deadline. If that date is
            // null, nothing is shown and neither callback runs. A missing payment amount becomes a
            // price of 0.
            habitat?.hireArchitectDate?.let { upgradeOfferExpirationDate ->
                val price = response?.requestInformation?.paymentAmount ?: 0
                // Info from the first request opens the second offer; accepting it pays through
                // requestFirstPayment.
                offerSecond(architectFactory, price, upgradeOfferExpirationDate) {
                    requestFirstPayment(architectFactory, price)
                }
            }
        } else {
            architectFactory.successAction.call()
        }
    }

    private fun requestFirstPayment(
        architectFactory: ArchitectFactory,
        price: Int
    ) {
        architectFactory.interactor.bindItem(
            price,
            { onFirstPaymentDone(architectFactory, it) },
            architectFactory.failureAction
        )
    }

    private fun onFirstPaymentDone(architectFactory: ArchitectFactory, @Suppress("UNUSED_PARAMETER") paymentResult: BkServerResponse?) {
        // The payment response is not read, so any completed payment counts as success.
        architectFactory.successAction.call()
    }

    private fun onSecondInfoLoaded(
        architectFactory: ArchitectFactory,
        response: BkServerResponse?
    ) {
        // without request information there is no payment (gold) to take
        if (response?.requestInformation != null) {
            // Mirrors onFirstInfoLoaded, with hireUpgradeArchitectDate as the deadline and
            // offerFirst as the popup.
            habitat?.hireUpgradeArchitectDate?.let { hireOfferExpirationDate ->
                val price = response?.requestInformation?.paymentAmount ?: 0
                offerFirst(architectFactory, price, hireOfferExpirationDate) {
                    requestSecondPayment(architectFactory, price)
                }
            }
        } else {
            architectFactory.successAction.call()
        }
    }

    private fun requestSecondPayment(
        architectFactory: ArchitectFactory,
        price: Int
    ) {
        architectFactory.interactor.bindItem(
            price, { onSecondPaymentDone(architectFactory, it) }, architectFactory.failureAction
        )
    }

    private fun onSecondPaymentDone(architectFactory: ArchitectFactory, @Suppress("UNUSED_PARAMETER") paymentResult: BkServerResponse?) {
        architectFactory.successAction.call()
    }

    fun requestFirstOffer(architectFactory: ArchitectFactory) {
        // When the factory check fails or no habitat was given, nothing happens, and failureAction
        // is not called either.
        if (architectFactory.canHireFirst() && habitat != null) {
            architectFactory.interactor.bindItem(
                -1,
                { onFirstInfoLoaded(architectFactory, it) },
                architectFactory.failureAction
            )
        }
    }

    fun requestSecondOffer(architectFactory: ArchitectFactory) {
        if (architectFactory.canHireSecond() && habitat != null) {
            architectFactory.interactor.bindItem(
                -1,
                { onSecondInfoLoaded(architectFactory, it) },
                architectFactory.failureAction
            )
        }
    }
}
