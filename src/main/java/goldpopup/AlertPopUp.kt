package goldpopup

import android.content.DialogInterface
import app.callback2.Action
import app.launcher.GameActivity2
import app.support.StringIds
import com.dorrefen.bk.view.dialog.AlertDialogFactory
import ui.goldpopup.PopUpController

/**
 * A plain confirm pop-up: a title, a message, a positive button that runs its action and an
 * optional second button that runs its own. Either button closes the pop-up.
 */
class AlertPopUp private constructor(private val dialog: AlertDialogFactory) : PopUpController {

    override fun show() {
        dialog.show()
    }

    override fun hide() {
        dialog.takeIf { it.isShowing }?.dismiss()
    }

    class Builder(private val activity: GameActivity2) {
        private var title: String? = null
        private var titleRes = 0
        private var message: String? = null
        private var positiveAction: Action? = null
        private var secondAction: Action? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setTitleRes(titleRes: Int): Builder {
            this.titleRes = titleRes
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setPositiveAction(positiveAction: Action): Builder {
            this.positiveAction = positiveAction
            return this
        }

        fun setSecondAction(secondAction: Action?): Builder {
            this.secondAction = secondAction
            return this
        }

        /**
         * The plain pop-up shows no gold balance, so the amount is not kept.
         */
        fun setPlayerGoldAmount(playerGoldAmount: Int): Builder {
            return this
        }

        /**
         * Null when the game activity has no activity to show the pop-up in.
         */
        fun build(): AlertPopUp? {
            val context = activity.activity ?: return null
            val builder = AlertDialogFactory.Builder()
            title?.let { builder.setTitleText(it) } ?: builder.setTitleResId(titleRes)
            builder.setMessageText(message)
                .setCancelable(true)
                .setPositiveButton(StringIds.okButton,
                    DialogInterface.OnClickListener { _, _ -> positiveAction?.call() })
            secondAction?.let { action ->
                builder.setNeutralButton(StringIds.cancelButton,
                    DialogInterface.OnClickListener { _, _ -> action.call() })
            }
            return builder.create(context)?.let { AlertPopUp(it) }
        }
    }
}
