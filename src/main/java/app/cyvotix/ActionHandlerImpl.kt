package app.cyvotix

import app.callback2.Action
import app.callback2.ResultCallback
import app.ui.base.FragmentUtils
import com.dorrefen.bk.ui.game.castle.BaseDialogPresenter
import dialog.DialogArgs
import mvp.MvpView
import ui.goldpopup.GoldPopUp

/**
 * Shows the confirm pop-ups of a screen's troop, buff, merchant and resource actions: a plain
 * confirmation that runs the action on OK, or, for an action bought with gold, the gold pop-up
 * (which offers the gold shop instead while the player's gold does not cover the cost). It works
 * only while attached to a game fragment that has a view.
 */
class ActionHandlerImpl : BaseDialogPresenter(), TroopActionListener {

    override fun attachObserver(view: MvpView) {
        // Only a game fragment can host the pop-ups; any other view leaves the handler detached.
        if (view is FragmentUtils<*, *>) {
            attachFragment(view)
        }
    }

    /**
     * The message already names the cost, so the pop-up has no title.
     */
    override fun onSingleAction(args: DialogArgs, choice: Int, setRight: Action) {
        showAlert(DialogArgs(""), args, choice, setRight)
    }

    override fun onFirstAction(args: DialogArgs, args2: DialogArgs, choice: Int, choiceDialogResult: Action) {
        showAlert(args, args2, choice, choiceDialogResult)
    }

    override fun onSecondAction(args: DialogArgs, args2: DialogArgs, choice: Int, choiceDialogResult: Action) {
        showAlert(args, args2, choice, choiceDialogResult)
    }

    /**
     * choice is the player's gold; the button carries the cost and whether the gold covers it.
     */
    override fun onTypedAction(args: DialogArgs, args2: DialogArgs, choice: Int, actionButton: GoldPopUp.ActionButton, choiceDialogResult: Action) {
        showSpeedUpPaymentDialogLocalized(args, args2, choice, actionButton, null,
                ResultCallback<GoldPopUp.ActionButton> { choiceDialogResult.call() })
    }

    override fun onTimedAction(args: DialogArgs, choice: Int, timeDialogResult: Action) {
        showAlert(DialogArgs(""), args, choice, timeDialogResult)
    }
}
