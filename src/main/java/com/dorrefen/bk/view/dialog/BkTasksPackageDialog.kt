/*
 * Shows a dialog that lists rewards grouped by task in a scrollable panel, with a close button, a
 * timer, a headline, a caption, a price button and a "limited time offer" footer. All views come
 * from a ScrollableRewardsPanelBinding inflated once at construction, and the accessors and
 * BkBaseDialog overrides read through it. Init wires the tap handlers and a scroll listener that
 * drives the up/down arrows, then calls setupDialog. loadRewards turns the event's task rewards
 * into rows, and getProductKey reads the product identifier from the same client info.
 */
package com.dorrefen.bk.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorrefen.bk.ext.ResourceManager
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo
import com.dorrefen.bk.view.BkCustomTextView
import com.dorrefen.bk.view.BkScrollableRewardsView
import com.dorrefen.bk.view.BkTimerTextView
import app.layout.ScrollableRewardsPanelBinding
import app.events3.ServerEvent
import app.resources4.EventTarget
import app.support.BkDialogType
import app.support.DrawableIds
import app.support.GameSession
import app.support.StringIds

class BkTasksPackageDialog(activity: Activity, bkContext: GameSession, private val premium: Boolean) : BkBaseDialog(activity, bkContext, BkDialogType.standard) {
    private var _inflater: LayoutInflater? = LayoutInflater.from(activity)
    /**
     * Captured once at construction, so later nulling _inflater does not affect this value; the
     * throw only fires if from() yields null.
     */
    private val inflater: LayoutInflater = _inflater ?: throw IllegalStateException("Detached from window")
    private var _binding: ScrollableRewardsPanelBinding? = ScrollableRewardsPanelBinding.inflate(inflater)
    /**
     * Also a one-time copy: nulling _binding on detach leaves these getters returning the same
     * views.
     */
    private val binding: ScrollableRewardsPanelBinding = _binding ?: throw IllegalStateException("Detached from window")

    private val arrowDown: ImageView
        get() {
            return binding.bottomIcon
        }

    private val arrowUp: ImageView
        get() {
            return binding.topIcon
        }

    private val closeButton: ImageView
        get() {
            return binding.middleIcon
        }

    private val limitedTimeOffer: BkCustomTextView get() {
        return binding.footer
    }

    private val rewards: BkScrollableRewardsView get() {
        return binding.rewards
    }

    init {
        closeButton.setOnClickListener { onCloseButtonClick(it) }
        // Taps on the root outside the content panel dismiss the dialog, while the panel itself
        // gets a handler that does nothing.
        getRootView().setOnClickListener { onBackgroundClick(it) }
        backgroundView.setOnClickListener { onLayoutTap(it) }
        // Both arrows are shown first and then hidden at each end, so an arrow is visible only
        // while scrolling that way is still possible; content that fits without scrolling hides
        // both.
        rewards.setScrollChangedListener { _, _, _, _ ->
            arrowDown.visibility = View.VISIBLE
            arrowUp.visibility = View.VISIBLE
            if (!rewards.canScrollVertically(1)) {
                arrowDown.visibility = View.INVISIBLE
            }
            if (!rewards.canScrollVertically(-1)) {
                arrowUp.visibility = View.INVISIBLE
            }
        }
        setupDialog()
    }

    private fun onCloseButtonClick(v: View) {
        dismiss()
    }

    private fun onBackgroundClick(v: View) {
        dismiss()
    }

    override fun getLayoutId(): Int {
        return DrawableIds.tasksPackageDialog
    }

    override fun getBackgroundView(): View {
        return binding.content
    }

    override fun getDescriptionView(): BkCustomTextView {
        return binding.caption
    }

    override fun getTimerView(): BkTimerTextView {
        return binding.timer
    }

    override fun getTitleView(): BkCustomTextView {
        return binding.headline
    }

    override fun getRootView(): RelativeLayout {
        return binding.root
    }

    override fun getPriceButton(): TextView {
        return binding.actionButton
    }

    /**
     * Makes the dialog's views visible; arrowUp is left out, so it keeps its layout state until
     * the first scroll event.
     */
    override fun bindViews() {
        closeButton.visibility = View.VISIBLE
        getTimerView().visibility = View.VISIBLE
        limitedTimeOffer.visibility = View.VISIBLE
        priceButton.visibility = View.VISIBLE
        titleView.visibility = View.VISIBLE
        rewards.visibility = View.VISIBLE
        arrowDown.visibility = View.VISIBLE
        getDescriptionView().visibility = View.VISIBLE
        limitedTimeOffer.text = ResourceManager.getInstance().getStringFromContext(context, StringIds.limitedTimeOffer)
    }

    /**
     * Builds one row per task reward, even when that task has no rewards (its row then has no
     * entries); if the client info or its task list is null, an empty list is set.
     */
    override fun loadRewards(event: ServerEvent, resourcesStorage: EventTarget) {
        val clientInfo = event?.clientInfo
        val rewards: MutableList<BkScrollableRewardsView.RewardRow> = ArrayList()
        if (clientInfo != null && clientInfo.taskRewards != null) {
            for (taskReward in clientInfo.taskRewards) {
                val entries: MutableList<BkScrollableRewardsView.RewardEntry> = ArrayList()
                if (taskReward.rewards != null) {
                    val converted = ServerEvent.filterRewardKeys(taskReward.rewards)
                    val rewardsCollection = ServerEvent.buildRewards(converted, false)
                    // Each built collection is applied to resourcesStorage before it is mapped
                    // into display entries.
                    rewardsCollection?.applyTo(resourcesStorage)
                    rewardsCollection?.forEach { r ->
                        val item: BkScrollableRewardsView.RewardEntry = BkScrollableRewardsView.RewardEntry(r.icon, r.amount, premium && r.isRare)
                        entries.add(item)
                    }
                }
                val title = resolveFormattedText(taskReward.taskTitleLocKey, taskReward.taskTitleLocArgs)
                // toString() drops any styling the resolved title carried.
                val row: BkScrollableRewardsView.RewardRow = BkScrollableRewardsView.RewardRow(title.toString(), entries)
                rewards.add(row)
            }
        }
        // this.rewards is the view; the local list of the same name shadows it inside this method.
        this.rewards.setItems(rewards)
    }

    override fun getProductKey(): String? {
        val clientInfo: BkServerTrackableEventClientInfo? = event?.clientInfo
        // Null when there is no event or no client info.
        return clientInfo?.productIdentifier
    }

    private fun onLayoutTap(view: View) {
        // Consumes taps on the panel so they do not reach the dismissing root view
    }

    override fun onDetachedFromWindow() {
        // Removes the scroll lambda, which captures this dialog, before the nullable fields are
        // cleared and the base class runs.
        rewards.setScrollChangedListener(null)
        _binding = null
        _inflater = null
        super.onDetachedFromWindow()
    }
}
