/*
 * A base presenter that shows gold-related popups for a fragment and keeps track of the last popup
 * it opened. attachFragment must run first: it stores the fragment and its context, and every show
 * method does nothing while the fragment or its game activity is missing. The DialogArgs overloads
 * turn their arguments into text with the stored context, then hand off to the String overloads.
 * Each shown popup replaces currentDialog, so dismissDialog and onDestroyView reach only the most
 * recent one.
 */
package com.dorrefen.bk.ui.game.castle

import app.callback2.Action
import app.callback2.ResultCallback
import android.content.Context
import app.ui.base.FragmentUtils
import ui.callbacks.UpgradeDialogView
import goldpopup.AlertPopUp
import ui.goldpopup.GoldPopUp
import ui.goldpopup.PopUpController
import app.support.StringIds
import dialog.DialogArgs

abstract class BaseDialogPresenter : UpgradeDialogView {

    /**
     * Set by attachFragment and cleared by onDestroyView; each show method reads the game activity
     * through it.
     */
    private var bkFragment: FragmentUtils<*, *>? = null

    /**
     * Holds the last popup built by any show method; earlier popups are no longer referenced once
     * it is overwritten.
     */
    private var currentDialog: PopUpController? = null

    private var context: Context? = null

    override fun attachFragment(bkFragment: FragmentUtils<*, *>) {
        this.bkFragment = bkFragment
        // The context is read once, at attach time; DialogArgs are resolved later against this
        // stored value, not the fragment's current one.
        this.context = bkFragment.context
    }

    override fun dismissDialog() {
        currentDialog?.hide()
    }

    override fun showAlert(
        title: DialogArgs,
        message: DialogArgs,
        goldAmount: Int,
        positiveAction: Action,
    ) {
        showDialog(
            title = title.getText(context),
            message = message.getText(context),
            goldAmount = goldAmount,
            positiveAction = positiveAction,
        )
    }

    override fun showSpeedUpPaymentDialogLocalized(
        title: DialogArgs,
        message: DialogArgs,
        goldAmount: Int,
        speedUpPaymentState: GoldPopUp.ActionButton,
        secondActionButton: GoldPopUp.ActionButton?,
        okAction: ResultCallback<GoldPopUp.ActionButton>,
    ) {
        showSpeedUpPaymentDialog(
            title = title.getText(context),
            message = message.getText(context),
            goldAmount = goldAmount,
            speedUpPaymentState = speedUpPaymentState,
            secondActionButton = secondActionButton,
            okAction = okAction,
        )
    }

    /**
     * References are dropped before hiding, and the popup is hidden through the local field before
     * it is cleared, so a late show call after this finds no fragment and does nothing.
     */
    override fun onDestroyView() {
        context = null
        bkFragment = null
        currentDialog?.hide()
        currentDialog = null
    }

    override fun showSpeedUpPaymentDialog(
        title: String,
        message: String,
        goldAmount: Int,
        speedUpPaymentState: GoldPopUp.ActionButton,
        secondActionButton: GoldPopUp.ActionButton?,
        okAction: ResultCallback<GoldPopUp.ActionButton>,
    ) {
        // With no attached fragment or no game activity, nothing is built and currentDialog keeps
        // its previous value.
        bkFragment?.gameActivity?.let { activity ->
            val goldPopUp = GoldPopUp.Factory.Builder()
                .setActivity(activity)
                .setTitle(title)
                .setMessage(message)
                .setPlayerGoldAmount(goldAmount)
                .setFirstActionButton(speedUpPaymentState)
                .setSecondActionButton(secondActionButton)
                .setPositiveAction(okAction)
                .build()

            // build() may return null, as the safe call below shows; the result is stored anyway,
            // so a null build also clears the tracked popup.
            currentDialog = goldPopUp
            goldPopUp?.show()
        }
    }

    override fun showDialog(title: String, message: String, goldAmount: Int, positiveAction: Action) {
        bkFragment?.gameActivity?.let { activity ->
            val alertPopUp = AlertPopUp.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveAction(positiveAction)
                .setPlayerGoldAmount(goldAmount)
                .build()

            currentDialog = alertPopUp
            alertPopUp?.show()
        }
    }

    /**
     * Same as showDialog but with an optional second action passed to the builder.
     */
    fun showConfirmDialog(
        title: String,
        message: String,
        goldAmount: Int,
        positiveAction: Action,
        secondAction: Action?,
    ) {
        bkFragment?.gameActivity?.let { activity ->
            val alertPopUp = AlertPopUp.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveAction(positiveAction)
                .setSecondAction(secondAction)
                .setPlayerGoldAmount(goldAmount)
                .build()

            currentDialog = alertPopUp
            alertPopUp?.show()
        }
    }

    fun showTreasuryDepositsDialog(goldAmount: Int, openTreasuryDepositsAction: Action) {
        // goldAmount is used twice: as the format argument of the message string and as the player
        // gold shown by the popup.
        bkFragment?.gameActivity?.let { activity ->
            val alertPopUp = AlertPopUp.Builder(activity)
                .setTitleRes(StringIds.treasuryDepositsTitle)
                .setMessage(
                    activity.activity
                        .getString(StringIds.treasuryDepositsMessage, goldAmount),
                )
                .setPositiveAction(openTreasuryDepositsAction)
                .setPlayerGoldAmount(goldAmount)
                .build()

            currentDialog = alertPopUp
            alertPopUp?.show()
        }
    }
}
