/*
 * Chooses how to confirm buying a public habitat and what happens on confirmation. The price is
 * looked up from defaultValues by the habitat's public type. Confirmation runs through the
 * factory's interactor using the factory's own callbacks.
 */
package app.sectionlist

import app.callback2.Action
import app.support.StringIds
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.habitat.PublicHabitat
import com.dorrefen.bk.model.server.DefaultValues
import ui.goldpopup.GoldPopUp

/**
 * Handles buying a habitat
 *
 */
class BuyHabitatPresenter(
        private val defaultValues: DefaultValues,
        private val habitat: PublicHabitat,
        private val player: Player2,
        private val view: SectionTaskCallbacks
) {
    fun onBuyHabitat(buyHabitatFactory: BuyHabitatFactory) {
        val price = defaultValues.getFreeHabitatPurchasePrice(habitat.publicType)
        // Nothing is purchased until the chosen dialog invokes this action.
        val okAction = Action { purchaseHabitat(buyHabitatFactory, price) }
        // With the newer popups, the gold action button's last argument tells whether the player
        // can afford the price. For example, 50 gold against a price of 40 gives true, and against
        // 60 gives false. Otherwise the factory shows its plain OK dialog.
        if (defaultValues.featurePremiumPopupsNew) {
            view.showPaymentDialog(buyHabitatFactory.createTitle(), buyHabitatFactory.createMessage(price), player.gold,
                    GoldPopUp.ActionButton(habitat.publicType.res.foundIconRes(),
                            StringIds.goldCurrency,
                            price,
                            player.gold >= price),
                    okAction)

        } else {
            buyHabitatFactory.buyHabitat(price, okAction)
        }
    }

    private fun purchaseHabitat(buyHabitatFactory: BuyHabitatFactory, price:Int) {
        buyHabitatFactory.interactor.purchase(
                price,
                buyHabitatFactory.successAction,
                buyHabitatFactory.failureAction
        )
    }
}
