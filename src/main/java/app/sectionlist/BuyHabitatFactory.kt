/*
 * Bundles what a habitat purchase needs: the interactor that performs it and the success and
 * failure callbacks. It also builds the dialog title and message from the habitat's public type
 * resources, with the message carrying the price and the player's current gold.
 */
package app.sectionlist

import app.callback2.Action
import app.callback2.ResultCallback
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.habitat.PublicHabitat
import dialog.DialogArgs

open class BuyHabitatFactory(
        val interactor: SectionChangeCallback,
        private val habitat: PublicHabitat,
        private val player: Player2,
        private val view: SectionTaskCallbacks?,
        val successAction: ResultCallback<Any?>,
        val failureAction: ResultCallback<Any?>
) {
    fun buyHabitat(price: Int, okAction: Action) {
        // With a null view no dialog appears, so okAction never runs and no purchase starts.
        view?.showOkDialog(createTitle(), createMessage(price), price, okAction)
    }

    fun createTitle() = DialogArgs(habitat.publicType.res.foundTitleRes())

    fun createMessage(price: Int) = DialogArgs(
                habitat.publicType.res.foundDescriptionRes(),
                price,
                player.gold
            )
}
