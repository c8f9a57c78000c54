/*
 * Shows a gold prompt in one of two forms: an ActionButtonDialog built from the builder's title,
 * message, buttons, positive callback and countdown, or a PurchaseGoldPopUpHelper when neither
 * action button is primary. Callers fill a mutable Factory.Builder through its chained setters and
 * call build, which hands that same builder to the private constructor. The pop up keeps the
 * builder and reads most of its fields only when show runs, while the two primary flags are fixed
 * once at construction. show picks the form, and hide can close only the action dialog, because
 * that is the only one whose reference is stored.
 */
package ui.goldpopup

import callback.CountDownTicker
import app.callback2.ResultCallback
import com.dorrefen.bk.pay.PurchaseGoldPopUpHelper
import com.dorrefen.bk.view.dialog.ActionButtonDialog
import com.dorrefen.common.model.BkDeviceDate
import app.launcher.GameActivity2
import app.support.GameSession

/**
 * GoldPopUp shows either a dialog with the configured action buttons or,
 * when no action button is primary, the gold purchase pop up
 */
class GoldPopUp private constructor(private val builder: Factory.Builder) : PopUpController {

    /**
     * Stays null until showDialog runs; the purchase path never sets it.
     */
    private var dialog: ActionButtonDialog? = null
    /**
     * Set once in init, so changing an action button on the builder after build changes the
     * buttons the dialog shows but not which form show chooses.
     */
    private val firstActionPrimary: Boolean
    private val secondActionPrimary: Boolean

    init {
        firstActionPrimary = builder.getFirstActionButton()?.isPrimary == true
        secondActionPrimary = builder.getSecondActionButton()?.isPrimary == true
    }

    /**
     * Holds the [Builder] for GoldPopUps
     */
    companion object Factory {
        /**
         * Every property has a default, so an empty Builder() can be built; each setter returns
         * the same instance for chaining, and GoldPopUp keeps this object itself, so later setter
         * calls affect later show calls.
         */
        class Builder(
            private var _activity: GameActivity2? = null,
            private var _title: String? = null,
            private var _message: String? = null,
            private var _playerGoldAmount: Int = 0,
            private var _firstActionButton: ActionButton? = null,
            private var _secondActionButton: ActionButton? = null,
            private var _positiveAction: ResultCallback<GoldPopUp.ActionButton>? = null,
            private var _countDownDeadline: BkDeviceDate? = null,
            private var _onCountDownTicking: CountDownTicker? = null
        ) {

            fun getActivity() = _activity

            fun getTitle() = _title

            fun getMessage() = _message

            fun getPlayerGoldAmount() = _playerGoldAmount

            fun getFirstActionButton() = _firstActionButton

            fun getSecondActionButton() = _secondActionButton

            fun getPositiveAction() = _positiveAction

            fun getCountDownDeadline() = _countDownDeadline

            fun getOnCountDownTicking() = _onCountDownTicking

            fun setActivity(activity: GameActivity2): Builder {
                this._activity = activity
                return this
            }

            fun setTitle(title: String): Builder {
                this._title = title
                return this
            }

            fun setMessage(message: String): Builder {
                this._message = message
                return this
            }

            fun setPlayerGoldAmount(playerGoldAmount: Int): Builder {
                this._playerGoldAmount = playerGoldAmount
                return this
            }

            fun setFirstActionButton(firstActionButton: ActionButton): Builder {
                this._firstActionButton = firstActionButton
                return this
            }

            fun setSecondActionButton(secondActionButton: ActionButton?): Builder {
                this._secondActionButton = secondActionButton
                return this
            }

            fun setPositiveAction(positiveAction: ResultCallback<GoldPopUp.ActionButton>): Builder {
                this._positiveAction = positiveAction
                return this
            }

            /**
             * The deadline and the ticker are always set together; only the ticker may be null,
             * and both are passed to the dialog unchanged.
             */
            fun setCountDown(
                countDownDeadline: BkDeviceDate,
                onCountDownTicking: CountDownTicker?
            ): Builder {
                this._countDownDeadline = countDownDeadline
                this._onCountDownTicking = onCountDownTicking
                return this
            }

            /**
             * Passes this builder itself, so pop ups built from one builder share any changes made
             * to it afterwards.
             */
            fun build() = GoldPopUp(this)


            /**
             * Two builders are equal only when all nine fields match, each compared with its own
             * type's equals.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Builder) return false

                if (this._activity != other._activity) return false
                if (this._title != other._title) return false
                if (this._message != other._message) return false
                if (this._playerGoldAmount != other._playerGoldAmount) return false
                if (this._firstActionButton != other._firstActionButton) return false
                if (this._secondActionButton != other._secondActionButton) return false
                if (this._positiveAction != other._positiveAction) return false
                if (this._countDownDeadline != other._countDownDeadline) return false
                if (this._onCountDownTicking != other._onCountDownTicking) return false

                return true
            }

            /**
             * Combines the fields in the same order as equals, multiplying by 31 at each step and
             * counting null as 0; a builder with only playerGoldAmount 5 gives 5 × 31^5 =
             * 143145755, and larger values wrap around on Int overflow.
             */
            override fun hashCode(): Int {
                var result = _activity?.hashCode() ?: 0
                result = 31 * result + (_title?.hashCode() ?: 0)
                result = 31 * result + (_message?.hashCode() ?: 0)
                result = 31 * result + _playerGoldAmount
                result = 31 * result + (_firstActionButton?.hashCode() ?: 0)
                result = 31 * result + (_secondActionButton?.hashCode() ?: 0)
                result = 31 * result + (_positiveAction?.hashCode() ?: 0)
                result = 31 * result + (_countDownDeadline?.hashCode() ?: 0)
                result = 31 * result + (_onCountDownTicking?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "Builder(" +
                        "activity=$_activity, " +
                        "title=$_title, " +
                        "message=$_message, " +
                        "playerGoldAmount=$_playerGoldAmount, " +
                        "firstActionButton=$_firstActionButton, " +
                        "secondActionButton=$_secondActionButton, " +
                        "positiveAction=$_positiveAction, " +
                        "countDownDeadline=$_countDownDeadline, " +
                        "onCountDownTicking=$_onCountDownTicking" +
                        ")"
            }
        }
    }

    /**
     * ActionButton describes the layout and the actions of action button
     */
    class ActionButton(
        val labelRes: Int,

        val colorRes: Int,

        val goldCost: Int,

        val isPrimary: Boolean,
        vararg val actions: String = emptyArray()
    )

    /**
     * Shows a pop up which lets the player buy gold.
     * @param requiredGoldAmount The gold amount handed to the purchase pop up
     */
    private fun showGoldPopUp(requiredGoldAmount: Int) {
        (builder.getActivity()?.activity ?: return).run {

            // uses the style of the first action button
            // unless the second one is primary or the first one has no style
            val styleRes = (if (secondActionPrimary || (builder.getFirstActionButton()?.goldCost ?: 0) == 0) {
                // This branch is taken when the second button is primary or the first button is
                // missing or costs 0; for example, a first cost of 0 and a second cost of 50 give
                // 50, and a missing second button gives 0 through the elvis below.
                builder.getSecondActionButton()?.goldCost
            } else {
                // For example, a first button costing 20 with a non-primary second button gives
                // 20.
                builder.getFirstActionButton()?.goldCost
            } ?: 0)

            // `this` is the Android activity supplied by run; when the session is null, the helper
            // receives a null billing manager.
            val session = GameSession.from(this)

            // getActivity() was already checked non-null above via its activity, so the
            // double bang cannot fail here unless the activity changes in between.
            PurchaseGoldPopUpHelper(
                builder.getActivity()!!,
                session?.billingManager,
                styleRes,
                requiredGoldAmount
            )
                .show()
        }
    }

    /**
     * The activity, its inner activity, the first action button and the positive action must all
     * be set, or the double bangs throw NullPointerException; a missing title or message becomes
     * an empty string.
     */
    private fun showDialog() {
        // Each call creates and shows a new dialog and replaces the stored reference, so after two
        // calls hide reaches only the latest dialog.
        dialog = ActionButtonDialog(
            builder.getActivity()?.activity!!,
            builder.getTitle() ?: "",
            builder.getMessage() ?: "",
            builder.getFirstActionButton()!!,
            builder.getSecondActionButton(),
            positiveAction = builder.getPositiveAction()!!,
            bkDeviceDate = builder.getCountDownDeadline(),
            dateFormatter = builder.getOnCountDownTicking()
        ).apply { show() }
    }

    override fun show() {
        // For example, a non-primary first button with a primary second button opens the dialog,
        // while two non-primary buttons, or none at all, open the purchase pop up.
        if (firstActionPrimary || secondActionPrimary) {
            showDialog()
        } else {
            // The player's gold amount stored on the builder is passed as the required gold
            // amount.
            showGoldPopUp(builder.getPlayerGoldAmount())
        }
    }

    override fun hide() {
        // dialog is only assigned by showDialog, so this only acts after the action dialog was
        // shown; hiding an already hidden dialog is skipped.
        dialog?.takeIf { it.isShowing }?.hide()
    }
}
