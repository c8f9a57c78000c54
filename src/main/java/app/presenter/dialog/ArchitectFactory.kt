/*
 * Supplies the architect popup content from the habitat, the player and the server defaults, for
 * both dialog styles. The show methods drive the older style by passing resource ids and raw
 * numbers to the view's onCancel. The build methods return DialogArgs, which the presenter passes
 * to onConfirm. canHireFirst and canHireSecond are the checks the presenter makes before
 * requesting an offer, and the presenter reads the interactor and the two callbacks to run the
 * payment requests.
 */
package app.presenter.dialog

import app.callback2.Action
import app.callback2.ResultCallback
import app.support.StringIds
import com.dorrefen.bk.R
import dialog.DialogArgs
import com.dorrefen.bk.model.Player2
import com.dorrefen.bk.model.habitat.OwnedHabitat
import com.dorrefen.bk.model.server.DefaultValues
import com.dorrefen.bk.util.game.HabitatUtils
import com.dorrefen.common.model.BkDeviceDate

/**
 * Builds the titles and messages for the two architect offers; the "first" set uses the upgrade
 * architect's action points, the "second" set the architect's.
 */
open class ArchitectFactory(
    val interactor: ItemBinder,
    private val defaultValues: DefaultValues,
    private val habitat: OwnedHabitat,
    private val player: Player2,
    private val view: ArchitectDialogSelector?,
    val successAction: Action,
    val failureAction: ResultCallback<Any?>
) {

    // compatibility dialog
    fun showFirstOffer(
        price: Int,
        offerExpirationDate: BkDeviceDate,
        okAction: Action
    ) {
        val finalTitleRes = StringIds.architect_title
        val finalMessageRes = R.string.architect_message

        // Does nothing when no view was given. The view formats the message itself and counts down
        // to offerExpirationDate.
        view?.onCancel(
            finalTitleRes,
            finalMessageRes,
            player.gold,
            offerExpirationDate,
            defaultValues.getUpgradeArchitectActionPointValue(habitat.publicType),
            price,
            okAction
        )
    }

    // compatibility dialog
    fun showSecondOffer(
        price: Int,
        offerExpirationDate: BkDeviceDate,
        okAction: Action
    ) {
        val finalTitleRes = StringIds.architect_upgrade_title
        val finalMessageRes = R.string.architect_message

        // Same argument order as showFirstOffer, but with the architect action point value.
        view?.onCancel(finalTitleRes,
            finalMessageRes,
            player.gold,
            offerExpirationDate,
            defaultValues.getArchitectActionPointValue(habitat.publicType),
            price,
            okAction)
    }

    // new dialog
    fun buildFirstMessage(
        price: Int,
        expirationDate: BkDeviceDate
    ): DialogArgs {
        // One currency argument fills both currency slots, after the price and after the player's
        // gold. Unlike the older path, the expiration is passed as a date rather than as a
        // formatted remaining time.
        val currencyArg = DialogArgs.DialogArg(StringIds.gold_currency)
        return DialogArgs(
            R.string.architect_message,
            defaultValues.getUpgradeArchitectActionPointValue(habitat.publicType),
            price,
            currencyArg,
            player.gold,
            currencyArg,
            DialogArgs.DateArg(expirationDate)
        )
    }

    // new dialog
    fun buildSecondMessage(
        price: Int,
        expirationDate: BkDeviceDate
    ): DialogArgs {
        val currencyArg = DialogArgs.DialogArg(StringIds.gold_currency)
        return DialogArgs(
            R.string.architect_message,
            defaultValues.getArchitectActionPointValue(habitat.publicType),
            price,
            currencyArg,
            player.gold,
            currencyArg,
            DialogArgs.DateArg(expirationDate)
        )
    }

    /**
     * Checked before the first offer's info request; when it is false, no request is made.
     */
    fun canHireFirst(): Boolean {
        return HabitatUtils.canArchitectBuild(habitat, player)
    }

    /**
     * The same check for the second offer, using the upgrade test instead of the build test.
     */
    fun canHireSecond(): Boolean {
        return HabitatUtils.canArchitectUpgrade(habitat, player)
    }

    fun buildFirstTitle() = DialogArgs(StringIds.architect_title)

    fun buildSecondTitle() = DialogArgs(StringIds.architect_upgrade_title)
}
