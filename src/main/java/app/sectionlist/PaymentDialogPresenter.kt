package app.sectionlist

import app.callback2.Action
import android.content.Context
import app.ui.base.FragmentUtils
import com.dorrefen.bk.ui.game.castle.BaseDialogPresenter
import ui.goldpopup.GoldPopUp
import ui.goldpopup.PopUpController
import dialog.DialogArgs

/**
 * Shows purchase confirmations for an attached fragment. attachFragment must run first, because
 * showPaymentDialog needs the fragment's gameActivity and resolves its texts with the stored
 * context. onDestroyView drops both references, hides any dialog still shown, and then lets the
 * base presenter clean up.
 */
class PaymentDialogPresenter : BaseDialogPresenter(), SectionTaskCallbacks {
    private var context: Context? = null
    private var bkFragment: FragmentUtils<*, *>? = null
    private var dialog: PopUpController? = null

    /**
     * The pressed button is ignored; confirming always just calls okAction.
     */
    private fun invokeOkAction(okAction: Action, actionButton: GoldPopUp.ActionButton) {
        okAction.call()
    }

    override fun showPaymentDialog(title: DialogArgs, message: DialogArgs, playerGold:Int, actionButton: GoldPopUp.ActionButton, okAction: Action) {
        // When no fragment is attached or it has no gameActivity, nothing is shown and okAction is
        // never reached.
        bkFragment?.gameActivity?.let {
            dialog = GoldPopUp.Factory.Builder()
                    .setActivity(it)
                    .setTitle(title.getText(context))
                    .setMessage(message.getText(context))
                    .setPlayerGoldAmount(playerGold)
                    .setFirstActionButton(actionButton)
                    .setPositiveAction { actionButton -> invokeOkAction(okAction,actionButton)
                    }
                    .build()


            dialog?.show()
        }
    }

    override fun attachFragment(bkFragment: FragmentUtils<*, *>) {
        super.attachFragment(bkFragment)
        this.context = bkFragment.context
        this.bkFragment = bkFragment
    }

    override fun onDestroyView() {
        context = null
        bkFragment = null
        dialog?.hide()
        dialog = null
        super.onDestroyView()
    }


    /**
     * Forwards to showAlert from the base presenter, passing the price along unchanged.
     */
    override fun showOkDialog(title: DialogArgs, message: DialogArgs, price: Int, okAction: Action) {
        showAlert(title, message, price, okAction)
    }
}
