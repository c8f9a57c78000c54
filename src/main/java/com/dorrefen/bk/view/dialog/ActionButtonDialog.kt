package com.dorrefen.bk.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import app.callback2.Function
import callback.CountDownTicker
import app.callback2.ResultCallback
import com.dorrefen.common.model.BkDeviceDate
import app.layout.LinearButtonPanelBinding
import ui.goldpopup.GoldPopUp.ActionButton

/**
 * <code>ActionButtonDialog</code> shows a title, a message and up to two [ActionButton]s.
 * Clicking an action button passes it to the positive action and dismisses the dialog.
 */
class ActionButtonDialog(
    activity: Activity,
    title: String,
    message: String,
    private val firstActionButton: ActionButton,
    private val secondActionButton: ActionButton?,
    cancelable: Boolean = true,
    private val positiveAction: ResultCallback<ActionButton>,
    bkDeviceDate: BkDeviceDate?,
    dateFormatter: CountDownTicker?
) : BkDialog(activity) {

    /**
     * Binding for layout.
     */
    private val binding: LinearButtonPanelBinding =
        LinearButtonPanelBinding.inflate(LayoutInflater.from(activity))

    init {
        setContentView(binding.root)
        setCancelable(cancelable)
        with(binding) {
            titleText.text = title
            subtitleText.text = message

            // The formatted date replaces the message only when the message is empty.
            if (message.isEmpty() && bkDeviceDate != null) {
                // Show the date in place of the empty message
                setDateFields(bkDeviceDate, subtitleText, dateFormatter?.let { ticker -> Function { ticker.onTick(it as BkDeviceDate) } })
            }
            // This button only closes the dialog; positiveAction is not called.
            actionButton.setOnClickListener { dismiss() }
        }

        bindFirstButton()
        bindSecondButton()
    }

    /**
     * The top action button binding method.
     * Color is used as label while goldCost is used as a badge.
     */
    private fun bindFirstButton() {
        binding.firstRow.let {
            // The row is shown only when goldCost is positive, and that same number becomes the
            // badge text.
            it.root.visibility = if (firstActionButton.goldCost > 0) View.VISIBLE else View.GONE
            // -1 means no icon. The icon otherwise keeps the visibility set by the layout.
            if (firstActionButton.labelRes != -1) {
                it.icon.setImageResource(firstActionButton.labelRes)
                it.icon.visibility = View.VISIBLE
            }
            // colorRes must be a string resource id because it is resolved as the label text.
            it.label.text = context.getString(firstActionButton.colorRes)
            it.valueText.text = firstActionButton.goldCost.toString()

            it.background.setOnClickListener {
                // The callback runs before dismiss, while the dialog is still showing.
                positiveAction.accept(firstActionButton)
                dismiss()
            }
        }
    }

    /**
     * The bottom action button binding method.
     * Color is used as label while goldCost is used as a badge.
     */
    private fun bindSecondButton() {
        // Without a second button, the second row and the first row's divider keep their layout
        // visibility.
        secondActionButton?.let { actionButton ->
            binding.let { bindings ->
                bindings.firstRow.divider.visibility =
                    if (actionButton.goldCost > 0) View.VISIBLE else View.GONE
                bindings.secondRow.root.visibility =
                    if (actionButton.goldCost > 0) View.VISIBLE else View.GONE

                if (actionButton.labelRes != -1) {
                    bindings.secondRow.icon.setImageResource(actionButton.labelRes)
                    bindings.secondRow.icon.visibility = View.VISIBLE
                }
                bindings.secondRow.label.text = context.getString(actionButton.colorRes)
                bindings.secondRow.valueText.text = actionButton.goldCost.toString()

                // A non-primary second button is disabled, so Android does not deliver its click
                // to the listener below.
                bindings.secondRow.background.isEnabled = actionButton.isPrimary
                bindings.secondRow.root.isEnabled = actionButton.isPrimary
                bindings.secondRow.divider.visibility = View.GONE
                bindings.secondRow.background.setOnClickListener {
                    positiveAction.accept(actionButton)
                    dismiss()
                }
            }
        }
    }
}
