package com.dorrefen.bk.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.log.Logger
import app.net.parse.RxNetHandlerFactory
import app.support.LayoutIds
import app.support.MenuIds
import app.support.StringIds
import views.findView

/**
 * Offers the daily reward. The claim button sends the claim to the server; once it succeeds the
 * dialog says that the reward was collected and only the close button stays. A failed claim is
 * logged and closes the dialog.
 */
class BkDailyRewardsDialog(
    activity: Activity,
    private val requestHolder: RxNetHandlerFactory,
) : BkDialog(activity) {

    private val rewardHandler = DailyRewardHandler()

    init {
        setContentView(LayoutInflater.from(activity).inflate(LayoutIds.alert_dialog, null))
        setTitle(StringIds.dailyRewardTitle)
        // The layout's title and buttons start hidden (AlertDialogFactory shows the ones it is given): this dialog shows all three.
        findView<TextView>(MenuIds.dialog_title).apply { setText(StringIds.dailyRewardTitle); visibility = View.VISIBLE }
        val messageView = findView<TextView>(MenuIds.dialog_message)
        val claimButton = findView<Button>(MenuIds.positive_button)
        val closeButton = findView<Button>(MenuIds.negative_button)
        messageView.setText(StringIds.dailyRewardsInfo)
        closeButton.setText(StringIds.close)
        closeButton.visibility = View.VISIBLE
        claimButton.visibility = View.VISIBLE
        closeButton.setOnClickListener { dismiss() }
        claimButton.setText(StringIds.ok)
        claimButton.setOnClickListener {
            // Disabled while the claim is on its way, so one tap sends one claim.
            claimButton.isEnabled = false
            rewardHandler.requestClaimDailyReward(
                requestHolder,
                {
                    messageView.setText(StringIds.dailyRewardCollected)
                    claimButton.visibility = View.GONE
                },
                { error ->
                    Logger.tag("BkDailyRewardsDialog").logError(error, error.message)
                    dismiss()
                },
            )
        }
    }
}
