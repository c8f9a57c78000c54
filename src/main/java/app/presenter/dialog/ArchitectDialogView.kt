/*
 * Shows the gold-payment popup for an architect offer in one of two forms. onConfirm takes
 * prepared title and message arguments plus a ready action button, while onCancel takes string
 * resource ids and formats the message itself on every countdown tick. onSelect must run first,
 * because it stores the fragment whose game activity hosts the popup; until then both show methods
 * do nothing. The popup's positive action runs the caller's action only while the deadline is not
 * past, and onDestroyView hides the current popup and drops the fragment and context so later
 * calls are ignored.
 */
package app.presenter.dialog

import android.content.Context
import app.callback2.Action
import app.support.StringIds
import dialog.DialogArgs
import app.ui.base.FragmentUtils
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.common.model.BkDeviceDate
import ui.goldpopup.GoldPopUp
import ui.goldpopup.GoldPopUp.ActionButton
import ui.goldpopup.PopUpController

class ArchitectDialogView : ArchitectDialogSelector {

    private val bkExtensions = ResourceManager.getInstance()

    private var context: Context? = null
    private var fragment: FragmentUtils<*, *>? = null
    private var dialog: PopUpController? = null
    /**
     * Gold currency word loaded in onSelect, defaulting to empty. It is inserted twice into the
     * formatted message, once after the price and once after the player's gold.
     */
    private var fallbackText: String = ""

    override fun onSelect(bkFragment: FragmentUtils<*, *>) {
        context = bkFragment.context
        fragment = bkFragment
        fallbackText = ResourceManager.getInstance().getStringFromContextOrDefault(context, StringIds.gold_currency, "")
    }

    override fun onConfirm(
        title: DialogArgs,
        message: DialogArgs,
        deadline: BkDeviceDate,
        playerGold: Int,
        hirePaymentState: GoldPopUp.ActionButton,
        okAction: Action
    ) {
        fragment?.gameActivity?.run {
            val popup = GoldPopUp.Factory.Builder()
                .setActivity(this)
                .setTitle(title.getText(context))
                .setPlayerGoldAmount(playerGold)
                .setFirstActionButton(hirePaymentState)
                .setPositiveAction { runUnlessExpiredOnHire(deadline, okAction, it) }
                .setCountDown(deadline) { buildMessageText(message, it) }
                .build()
            // Kept so onDestroyView can hide it later. The builder may return null, in which case
            // nothing is shown.
            dialog = popup
            popup?.show()
        }
    }

    override fun onCancel(
        titleRes: Int,
        messageRes: Int,
        playerGold: Int,
        deadline: BkDeviceDate,
        goldCost: Int,
        price: Int,
        okAction: Action
    ) {
        fragment?.gameActivity?.run {
            val popup = GoldPopUp.Factory.Builder().setActivity(this)
                .setTitle(bkExtensions.getStringFromContextOrDefault(context, titleRes, ""))
                .setPlayerGoldAmount(playerGold).setFirstActionButton(ActionButton(-1, StringIds.order, price, true))
                .setPositiveAction { runUnlessExpired(deadline, okAction) }
                .setCountDown(deadline) { buildDateText(messageRes, goldCost, price, playerGold, it) }
                .build()
            dialog = popup
            popup?.show()
        }
    }

    override fun onDestroyView() {
        context = null
        fragment = null
        dialog?.hide()
        dialog = null
    }

    private fun buildDateText(messageRes: Int, goldCost: Int, price: Int, playerGold: Int, remainTime: BkDeviceDate): String {
        // Format arguments go in this order: goldCost, price, currency, playerGold, currency,
        // remaining time. This is the same order the factory uses for its message arguments.
        return bkExtensions.getFormattedStringFromContext(
            context,
            messageRes,
            goldCost,
            price,
            fallbackText,
            playerGold,
            fallbackText,
            remainTime.formatRemaining()
        )
    }

    private fun buildMessageText(
        message: DialogArgs,
        @Suppress("UNUSED_PARAMETER") remainTime: BkDeviceDate
    ) = message.getText(context)

    /**
     * Runs when the positive button is tapped. If the deadline has already passed, the tap does
     * nothing.
     */
    private fun runUnlessExpired(endTime: BkDeviceDate, okAction: Action) {
        if (!endTime.isInPast) {
            okAction.call()
        }
    }

    private fun runUnlessExpiredOnHire(
        endTime: BkDeviceDate,
        okAction: Action,
        @Suppress("UNUSED_PARAMETER") hirePaymentState: GoldPopUp.ActionButton?
    ) {
        if (!endTime.isInPast) {
            okAction.call()
        }
    }
}
